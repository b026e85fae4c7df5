package se.synenia.media.reader.base.ui.contract

import android.content.Context
import android.graphics.Typeface

/**
 * style is the Typeface style constant passed to Typeface.create.
 */
enum class FontWeight(val style: Int) {
    REGULAR(Typeface.NORMAL),
    BOLD(Typeface.BOLD),
}

/** The app's fonts; a family the device lacks falls back to the system font. */
enum class Font(private val familyName: String) {
    LATO("lato");

    fun getTypeface(context: Context, weight: FontWeight): Typeface = Typeface.create(familyName, weight.style)
}
