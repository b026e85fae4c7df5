/*
 * Decides when to hide or show the audio player from scroll positions reported by both the article
 * pager and the start page, since it implements both of their callback interfaces. It compares
 * each new position with the last position that crossed the threshold.
 */
package se.synenia.media.reader.audio

import android.util.TypedValue

import se.synenia.media.reader.adapter.ReaderPagerAdapter
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter

import kotlin.math.abs

// Hides the audio player when the scroll position grows by more than the threshold and shows it again when it shrinks

class AudioPlayerHostScrollListener(private val audioPlayerView: AudioPlayerView):
    ReaderPagerAdapter.OnArticleScrolled,
    StartPageAdapter.OnStartPageFragmentContentScrolled {

    private var previousScrollPosition = 0
    private val HIDE_THRESHOLD = 20f
    /**
     * Lazy because converting 20 dp to pixels needs the view's display metrics; at density 2.0
     * this gives 40 px.
     */
    private val hideThresholdPx: Int by lazy {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            HIDE_THRESHOLD,
            audioPlayerView.resources.displayMetrics
        ).toInt()
    }

    override fun onScrolled(scrollPosition: Int) {
        val difference = abs(scrollPosition - previousScrollPosition)
        if (difference > hideThresholdPx) {
            if (scrollPosition > previousScrollPosition && !audioPlayerView.isHiddenByAnimation()) {
                audioPlayerView.animateHide()
            } else if (scrollPosition != 0 && scrollPosition < previousScrollPosition && audioPlayerView.isHiddenByAnimation()) {
                audioPlayerView.animateAppear()
            }
            // Only updated once the threshold is crossed, so small moves add up: 0, 10, 25 hides
            // at 25 with a 20 px threshold.
            previousScrollPosition = scrollPosition
        }
    }
}
