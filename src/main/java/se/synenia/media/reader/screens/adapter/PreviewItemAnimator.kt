package se.synenia.media.reader.screens.adapter

import androidx.recyclerview.widget.DefaultItemAnimator

/** Animates preview cards coming and going, but redraws a changed card in place (no cross-fade when its flags change). */
class PreviewItemAnimator : DefaultItemAnimator() {
    init {
        // Off, so a changed card is rebound in place instead of cross-faded.
        supportsChangeAnimations = false
    }
}
