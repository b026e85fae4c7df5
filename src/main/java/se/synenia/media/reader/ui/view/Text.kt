/*
 * Wraps Material 3 Text in named composables, each pairing one typography slot of MaterialTheme
 * with one colour of prenlyColors, so callers choose a kind of text instead of a style. All of
 * them read the theme at composition. The variants taking maxLines either ellipsize or use the
 * overflow the caller passes.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import se.synenia.media.reader.ui.theme.prenlyColors

// The text kinds of the podcast screens: each is one style of the theme and one of its colours.

@Composable
fun TitleText(text: String) =
    Text(text = text, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.prenlyColors.labelTextColor)

/**
 * A muted label in labelLarge, which brings medium weight and 1sp letter spacing from the
 * typography.
 */
@Composable
fun LabelText(text: String) =
    Text(text = text, style = MaterialTheme.typography.labelLarge, color = MaterialTheme.prenlyColors.muteTextColor)

/**
 * Same style and colour as ItemBodyText but with no line limit, so long text wraps freely.
 */
@Composable
fun SmallBodyText(text: String) =
    Text(text = text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.prenlyColors.neutralTextColor)

/**
 * Cut at maxLines with an ellipsis; same item label colour as SmallItemLabelText but in the
 * smaller labelSmall style.
 */
@Composable
fun SmallLabelText(text: String, maxLines: Int) =
    Text(text = text, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.prenlyColors.itemLabelTextColor,
        maxLines = maxLines, overflow = TextOverflow.Ellipsis)

/**
 * The only wrapper here that accepts a null text; null is shown as an empty string.
 */
@Composable
fun SmallTitleText(text: String?, maxLines: Int) =
    Text(text = text.orEmpty(), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.prenlyColors.labelTextColor,
        maxLines = maxLines, overflow = TextOverflow.Ellipsis)

@Composable
fun SmallText(text: String, maxLines: Int) =
    Text(text = text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.prenlyColors.neutralTextColor,
        maxLines = maxLines, overflow = TextOverflow.Ellipsis)

/**
 * The caller picks the overflow, e.g. TextOverflow.Clip cuts the last line instead of ending it
 * with an ellipsis.
 */
@Composable
fun ItemHeaderText(text: String, maxLines: Int, overflow: TextOverflow) =
    Text(text = text, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.prenlyColors.labelTextColor,
        maxLines = maxLines, overflow = overflow)

@Composable
fun SmallItemLabelText(text: String, maxLines: Int, overflow: TextOverflow) =
    Text(text = text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.prenlyColors.itemLabelTextColor,
        maxLines = maxLines, overflow = overflow)

@Composable
fun ItemBodyText(text: String, maxLines: Int, overflow: TextOverflow) =
    Text(text = text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.prenlyColors.neutralTextColor,
        maxLines = maxLines, overflow = overflow)
