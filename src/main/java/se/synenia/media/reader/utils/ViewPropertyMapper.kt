/*
 * Converts internalSpacing from dp to pixels with ViewUtils.dpToPx on every read, under the JSON
 * name internal_spacing.
 */
package se.synenia.media.reader.utils

import com.fasterxml.jackson.annotation.JsonProperty
import se.synenia.domain.model.startpage.TitleGroupStartPageComponentParams

@get:JsonProperty("internal_spacing")
val TitleGroupStartPageComponentParams.internalSpacingPx: Int
    get() = ViewUtils.dpToPx(internalSpacing)
