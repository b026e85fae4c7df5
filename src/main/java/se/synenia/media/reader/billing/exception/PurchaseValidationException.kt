package se.synenia.media.reader.billing.exception

/** The backend did not accept a purchase that the store made. */
class PurchaseValidationException(cause: Throwable?) : Exception("The backend did not accept the purchase", cause)

/** The store ended a billing call without success; [responseCode] is its BillingResponseCode. */
class BillingResponseException(val responseCode: Int, message: String?) : Exception("Store answered $responseCode: $message")
