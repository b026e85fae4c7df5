package se.synenia.media.reader.utils

import android.content.Context
import androidx.annotation.StringRes

/** Texts the backend's custom strings may replace (fetched with the app's start-up data). */
object CustomContentCollectionUtil {

    /** The custom string stored under [key], else the app's own [fallback] string. */
    fun getString(context: Context, key: String, @StringRes fallback: Int): String =
        RepositoryCacheProvider.getCustomStrings()?.get(key) ?: context.getString(fallback)
}
