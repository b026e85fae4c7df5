/*
 * Turns each colour configured by the start page's podcast component into a colour int through
 * ColorUtils.parseColor. A missing or unreadable value falls back to the default written beside
 * it.
 */
package se.synenia.media.reader.utils

import android.graphics.Color
import androidx.annotation.ColorInt
import se.synenia.domain.model.startpage.PodcastStartPageComponentParams

// The podcast strip's configured colours, each with the colour it has when the configuration sets none.

@ColorInt fun parsedBackgroundColor(params: PodcastStartPageComponentParams) = ColorUtils.parseColor(params.backgroundColor, Color.WHITE)

@ColorInt fun parsedHeaderTextColor(params: PodcastStartPageComponentParams) = ColorUtils.parseColor(params.headerTextColor, Color.BLACK)

/**
 * Color.rgb makes opaque colours, so fallbacks have no transparency, though a configured
 * "#AARRGGBB" value may.
 */
@ColorInt fun parsedPodcastEpisodeBackgroundColor(params: PodcastStartPageComponentParams) =
    ColorUtils.parseColor(params.podcastEpisodeBackgroundColor, Color.rgb(0xF2, 0xF2, 0xF2))

@ColorInt fun parsedPodcastImageBackgroundColor(params: PodcastStartPageComponentParams) =
    ColorUtils.parseColor(params.podcastImageBackgroundColor, Color.rgb(0xA9, 0xA5, 0xA5))

@ColorInt fun parsedTextLabelColor(params: PodcastStartPageComponentParams) = ColorUtils.parseColor(params.textLabelColor, Color.rgb(0x79, 0x79, 0x79))

@ColorInt fun parsedDescriptionTextColor(params: PodcastStartPageComponentParams) =
    ColorUtils.parseColor(params.descriptionTextColor, Color.rgb(0x40, 0x40, 0x40))

/**
 * Play and queue icons both fall back to black, the same as the header text.
 */
@ColorInt fun parsedPlayIconColor(params: PodcastStartPageComponentParams) = ColorUtils.parseColor(params.playIconColor, Color.BLACK)

@ColorInt fun parsedQueueIconColor(params: PodcastStartPageComponentParams) = ColorUtils.parseColor(params.queueIconColor, Color.BLACK)
