/*
 * Imitates the Play Store's billing client in process: connecting succeeds at once, answers come
 * on the main looper, and sales live in the shared PlayStore list until reset clears it.
 */
package standin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.AlternativeBillingOnlyAvailabilityListener
import com.android.billingclient.api.AlternativeBillingOnlyInformationDialogListener
import com.android.billingclient.api.AlternativeBillingOnlyReportingDetailsListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfigResponseListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ExternalOfferAvailabilityListener
import com.android.billingclient.api.ExternalOfferInformationDialogListener
import com.android.billingclient.api.ExternalOfferReportingDetailsListener
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the Play Store's billing side (the store app on the device and its servers), which
 * is not here. The store answers unpaid: the user leaves every purchase flow without paying. Only a
 * test's own call ([answersPaid] = true) makes it sell what the flow asks for; the sale is then
 * known to the store's servers ([sold]), which the backend stand-in asks when it validates a
 * purchase.
 */
object PlayStore {
    @Volatile
    var answersPaid = false

    /** A sale: its token, product, product type and package, and whether the app acknowledged it. */
    class Sale(val token: String, val productId: String, val productType: String, val packageName: String) {
        @Volatile
        var acknowledged = false
        val time = System.currentTimeMillis()
    }

    val sales = CopyOnWriteArrayList<Sale>()

    /** Whether the store sold [productId] under [token]. */
    fun sold(token: String?, productId: String?) = sales.any { it.token == token && it.productId == productId }

    /** Back to a store that answers unpaid and has sold nothing. */
    fun reset() {
        answersPaid = false
        sales.clear()
    }
}

/**
 * The Play Billing client as the store stand-in answers it: it connects at once and sells any
 * product asked for (at one price). Billing 7.1.1 keeps the parameters' fields behind shrunk
 * accessors (zza()...), which the store reads.
 */
class PlayStoreBillingClient(private val context: Context, private val purchasesListener: PurchasesUpdatedListener) : BillingClient() {
    private var connected = false
    private val main = Handler(Looper.getMainLooper())

    private fun result(code: Int, message: String = "") = BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    /**
     * Always reports setup OK at once, whereas the real client binds to the Play Store service and
     * can report failures such as billing being unavailable.
     */
    override fun startConnection(listener: BillingClientStateListener) {
        connected = true
        main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun endConnection() {
        connected = false
    }

    override fun isReady() = connected

    override fun getConnectionState() = if (connected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED

    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.zza().map { (it as QueryProductDetailsParams.Product).let { product -> productDetails(product.zza(), product.zzb()) } }
        main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), details) }
    }

    /**
     * Shows no purchase screen and ignores the activity; in the real client the user's choice in
     * the store's UI decides the result, but here only PlayStore.answersPaid does.
     */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val details = params.zzh().map { (it as BillingFlowParams.ProductDetailsParams).zza() }
        main.post {
            if (!PlayStore.answersPaid) {
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user left without paying"), null)
            } else {
                val sales = details.map { PlayStore.Sale(UUID.randomUUID().toString(), it.productId, it.productType, context.packageName) }
                PlayStore.sales.addAll(sales)
                purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), sales.map(::purchase))
            }
        }
        return result(BillingResponseCode.OK)
    }

    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val purchases = PlayStore.sales.filter { it.productType == params.zza() && it.packageName == context.packageName }.map(::purchase)
        main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases) }
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val sale = PlayStore.sales.find { it.token == params.purchaseToken }
        sale?.acknowledged = true
        main.post { listener.onAcknowledgePurchaseResponse(result(if (sale != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }

    /**
     * The signature is fixed text, not the store's signature over the purchase JSON, so it will
     * not verify against the app's public key.
     */
    private fun purchase(sale: PlayStore.Sale) = Purchase(
        JSONObject().put("orderId", "GPA.${sale.token.take(8)}").put("packageName", sale.packageName).put("productId", sale.productId)
            .put("purchaseTime", sale.time).put("purchaseState", 0).put("purchaseToken", sale.token)
            .put("quantity", 1).put("acknowledged", sale.acknowledged).toString(),
        "stand-in"
    )

    /**
     * Builds details for any product id with one fixed price, whereas the real client returns only
     * products set up for the app and leaves unknown ids out.
     */
    private fun productDetails(id: String, type: String): ProductDetails {
        val price = JSONObject().put("priceAmountMicros", 49_000_000L).put("priceCurrencyCode", "SEK").put("formattedPrice", "49,00 kr")
        val json = JSONObject().put("productId", id).put("type", type).put("title", id).put("name", id).put("description", "")
            .put("packageName", context.packageName)
        if (type == ProductType.SUBS) {
            json.put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("basePlanId", "monthly").put("offerIdToken", "$id:monthly")
                .put("offerTags", JSONArray()).put("pricingPhases", JSONArray().put(price.put("billingPeriod", "P1M").put("recurrenceMode", 1)))))
        } else {
            json.put("oneTimePurchaseOfferDetails", price.put("offerIdToken", "$id:once"))
        }
        return ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json.toString())
    }

    private fun notOffered(): Nothing = throw UnsupportedOperationException("The store stand-in does not offer this")

    override fun isFeatureSupported(feature: String) = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener) = notOffered()
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener) = notOffered()
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener) = notOffered()
    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = notOffered()
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) = notOffered()
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) = notOffered()
    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) = notOffered()
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) = notOffered()
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) = notOffered()
    override fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, listener: PurchaseHistoryResponseListener) = notOffered()
    override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) = notOffered()
    override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) = notOffered()
    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = notOffered()
}
