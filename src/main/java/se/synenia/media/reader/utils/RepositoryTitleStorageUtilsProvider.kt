/*
 * Implements FavoritesStorage for the repository by passing the favourite title ids straight to
 * Preferences.setFavoriteTitles.
 */
package se.synenia.media.reader.utils

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import se.synenia.media.reader.activity.SyneniaReaderApplication
import unnamed.FavoritesStorage

object RepositoryTitleStorageUtilsProvider : FavoritesStorage {
    private const val PREFERENCES_NAME = "favorite_titles"

    private var preferences: SharedPreferences? =
        SyneniaReaderApplication.context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)

    override fun setLocalFavorites(titleIds: List<Int>) {
        Preferences.setFavoriteTitles(titleIds)
    }
}
