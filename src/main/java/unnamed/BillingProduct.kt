package unnamed

/** A product of the store: its id and its type (BillingClient.ProductType: "inapp" or "subs"). */
data class BillingProduct(val productId: String, val productType: String)
