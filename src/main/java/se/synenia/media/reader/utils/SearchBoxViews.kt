package se.synenia.media.reader.utils

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import se.synenia.domain.model.archive.ReplicaPageBox
import se.synenia.domain.model.archive.ReplicaPageBoxType
import se.synenia.media.reader.widget.MagicLayoutParams

/** The box in the units given: the page's width and height, or 1.0 for fractions of the page. */
fun ReplicaPageBox.getRectF(pageWidth: Double, pageHeight: Double): RectF = RectF(
    (left * pageWidth).toFloat(), (top * pageHeight).toFloat(),
    ((left + width) * pageWidth).toFloat(), ((top + height) * pageHeight).toFloat()
)

/** A highlight for a search hit, with layout params of the [MagicLayout][se.synenia.media.reader.widget.MagicLayout] it goes into. */
fun Context.createSearchBoxView(searchBox: ReplicaPageBox, layout: ViewGroup): View? =
    View(this).apply {
        // Alpha 90 of 255 leaves the page under the highlight visible.
        setBackgroundColor(Color.argb(90, 255, 214, 0))
        // Screen readers get the matched word; other box types leave no description.
        contentDescription = (searchBox.type as? ReplicaPageBoxType.SearchWord)?.word
        layoutParams = MagicLayoutParams(0, 0)
    }
