package se.synenia.media.reader.billing.model

import com.android.billingclient.api.Purchase
import se.synenia.domain.model.IssueIdentifier

/** A purchase that the backend has accepted, made to open [issueIdentifier]. */
class PurchaseResult(val issueIdentifier: IssueIdentifier, val purchase: Purchase)
