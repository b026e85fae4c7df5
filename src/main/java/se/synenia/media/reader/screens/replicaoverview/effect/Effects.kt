package se.synenia.media.reader.screens.replicaoverview.effect

import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem

/**
 * The message may be null.
 */
data class ErrorMessageEffect(val message: String?)

/** Open the page [pageId] of the spread [spreadId] of the issue in the reader. */
data class OpenPageEffect(val issueIdentifier: IssueIdentifier, val spreadId: Int, val pageId: Int)

/**
 * Opens the interstitial ad of this item.
 */
data class OpenInterstitialAdEffect(val adItem: InterstitialAdItem)
