/*
 * Carries a store purchase to validate: its package, product ids and token.
 */
package se.synenia.domain.model

class PurchaseValidationParams(
    val packageName: String,
    val productIds: List<String>,
    val purchaseToken: String,
    val resourceId: String?,
)
