package se.synenia.media.reader.utils

import android.view.Window

/** Gives the status bar the configured top bar colour, so it matches the screen's top bar. */
fun Window.updateStatusBarColor() {
    // Sets the alpha byte to FF so the status bar is opaque, e.g. 0x80336699 becomes 0xFF336699.
    statusBarColor = 0xFF000000.toInt() or Preferences.getTopbarColor()
}
