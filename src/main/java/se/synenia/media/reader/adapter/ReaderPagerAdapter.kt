package se.synenia.media.reader.adapter

/** The article reader's pager; it tells a listener how far the shown article is scrolled. */
class ReaderPagerAdapter {
    /**
     * Called each time the shown article's scroll position changes.
     */
    interface OnArticleScrolled {
        fun onScrolled(scrollPosition: Int)
    }
}
