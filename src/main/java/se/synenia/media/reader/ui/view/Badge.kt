/*
 * Builds small Material 3 badges. PremiumBadge gets a label from CustomContentCollectionUtil,
 * using the key label_podcast_premium and R.string.premium, upper-cases it and passes it to
 * PrenlyBadge. PrenlyBadge wraps the text in a Badge.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import se.synenia.media.reader.base.R
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.utils.CustomContentCollectionUtil

@Composable
fun PremiumBadge(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // The label is upper-cased here, so PrenlyBadge shows any other caller's text exactly as
    // given.
    val premiumLabel = CustomContentCollectionUtil.getString(context, "label_podcast_premium", R.string.premium).uppercase()
    PrenlyBadge(modifier = modifier, text = premiumLabel)
}

@Composable
fun PrenlyBadge(modifier: Modifier = Modifier, text: String) {
    // The same xsmall padding is used on both axes, so the text has equal space on every side
    // inside the badge.
    Badge(
        modifier = modifier,
        content = {
            Text(
                text = text,
                modifier = Modifier.padding(
                    horizontal = Dimensions.Padding.xsmall,
                    vertical = Dimensions.Padding.xsmall
                )
            )
        }
    )
}
