package se.synenia.media.reader.base.generic.extension

import android.view.KeyEvent
import androidx.viewpager2.widget.ViewPager2

/** Turns the pager's page on the arrow and page keys; true when the key was one of them. */
fun ViewPager2.handleKeyNavigation(keyCode: Int, event: KeyEvent): Boolean {
    val step = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_PAGE_DOWN -> 1
        KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_PAGE_UP -> -1
        else -> return false
    }
    // Only key-down turns the page. The key-up of the same key is still reported as handled.
    if (event.action == KeyEvent.ACTION_DOWN) setCurrentItem(currentItem + step, true)
    return true
}
