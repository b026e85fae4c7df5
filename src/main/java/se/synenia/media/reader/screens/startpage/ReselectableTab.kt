package se.synenia.media.reader.screens.startpage

/** A tab page that reacts when its tab is tapped again while shown. */
interface ReselectableTab {
    /**
     * Runs on a repeated tap of the tab that is already shown, not on its first selection.
     */
    fun onReselected()
}
