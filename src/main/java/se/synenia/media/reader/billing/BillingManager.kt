/*
 * Runs the store side of buying. connect lazily creates one BillingClient and connects it, and
 * productDetails and purchases wrap the client's async queries as Singles. initiatePurchaseFlow
 * chains these to launch the store's purchase screen. The store's answer arrives in
 * onPurchasesUpdated, which finds the waiting flow through pendingPurchase, has validate check the
 * purchase with the backend on an I/O thread, and then completes the flow.
 * processOutstandingPurchases feeds purchases that were never acknowledged through the same
 * validate step, and all of these share the fields client and pendingPurchase.
 */
package se.synenia.media.reader.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.java.KoinJavaComponent
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.PurchaseValidationParams
import se.synenia.media.reader.billing.exception.BillingResponseException
import se.synenia.media.reader.billing.exception.PurchaseValidationException
import se.synenia.media.reader.billing.model.PurchaseResult
import se.synenia.media.reader.utils.RepositoryFactory
import timber.log.Timber
import unnamed.BillingProduct

/**
 * Buys the store's products through a Play Billing client ([newClient] makes it, with this manager
 * hearing the purchases). A purchase only counts once the backend has validated it; then it is
 * acknowledged to the store.
 */
class BillingManager(
    private val context: Context,
    private val newClient: (Context, PurchasesUpdatedListener) -> BillingClient
) : PurchasesUpdatedListener {

    /**
     * Created on the first connect and reused while ready; release, and a disconnect of this same
     * client, set it back to null.
     */
    private var client: BillingClient? = null

    /** The purchase flow that waits for the store's answer, and the issue it was started for. */
    private var pendingPurchase: Pair<SingleEmitter<PurchaseResult>, IssueIdentifier>? = null

    /**
     * Has the store sell [product]: the user pays in the store's flow, then the backend validates
     * the purchase for the issue. A subscription offer tagged with [purchaseArgument] is chosen
     * before the base plan.
     */
    fun initiatePurchaseFlow(activity: Activity, issueIdentifier: IssueIdentifier, product: BillingProduct, purchaseArgument: String?): Single<PurchaseResult> =
        connect().flatMap { client -> productDetails(client, product).map { client to it } }
            .flatMap { (client, details) ->
                Single.create { emitter ->
                    val offer = details.subscriptionOfferDetails?.let { offers -> offers.firstOrNull { purchaseArgument in it.offerTags } ?: offers.first() }
                    // Example: offers [base, tagged "promo"] with purchaseArgument "promo" picks
                    // the promo offer, and with null picks base. In-app products have no offer
                    // details, so no offer token is set.
                    val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
                        .apply { offer?.let { setOfferToken(it.offerToken) } }.build()
                    // Set before launching because the store answers through onPurchasesUpdated.
                    // Only one flow is awaited at a time, so a second launch replaces the first's
                    // emitter.
                    pendingPurchase = emitter to issueIdentifier
                    val result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
                    // A launch the store refuses fails at once and clears the pending flow, so a
                    // later answer is not taken for it.
                    if (result.responseCode != BillingResponseCode.OK) {
                        pendingPurchase = null
                        emitter.tryOnError(BillingResponseException(result.responseCode, result.debugMessage))
                    }
                }
            }

    /** The store's answer to a purchase flow; purchases made elsewhere wait for the next start. */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // With no flow waiting, the answer is ignored; such purchases are handled by
        // processOutstandingPurchases.
        val (emitter, issueIdentifier) = pendingPurchase ?: return
        pendingPurchase = null
        // Purchases still pending payment do not count, and a cancelled flow fails with the
        // store's code.
        val purchase = purchases?.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        if (result.responseCode != BillingResponseCode.OK || purchase == null) {
            emitter.tryOnError(BillingResponseException(result.responseCode, result.debugMessage))
            return
        }
        // validate makes a blocking backend call, so it runs on the I/O scheduler. The flow
        // succeeds only after the backend has accepted the purchase, and a rejection becomes the
        // flow's error.
        Completable.fromAction { validate(purchase, issueIdentifier.issueId) }
            .subscribeOn(Schedulers.io())
            .subscribe({ emitter.onSuccess(PurchaseResult(issueIdentifier, purchase)) }, emitter::tryOnError)
    }

    /** Validates and acknowledges the purchases that the store holds but that were never acknowledged. */
    fun processOutstandingPurchases(): Completable = connect().flatMapCompletable { client ->
        Observable.just(ProductType.INAPP, ProductType.SUBS)
            .concatMapSingle { type -> purchases(client, type) }
            .concatMapIterable { it }
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
            .concatMapCompletable { purchase -> Completable.fromAction { validate(purchase, null) }.subscribeOn(Schedulers.io()) }
    }

    /** Disconnects from the store; the next call connects again. */
    fun release() {
        client?.endConnection()
        client = null
    }

    /**
     * Blocking; resourceId is the issue id for a purchase flow and null for outstanding purchases.
     * Acknowledging follows acceptance only, and its outcome is just logged, so a failed
     * acknowledgment does not fail validation.
     */
    private fun validate(purchase: Purchase, resourceId: String?) {
        val response = RepositoryFactory.obtainRepo().validatePurchase(
            PurchaseValidationParams(purchase.packageName, purchase.products, purchase.purchaseToken, resourceId)
        )
        if (!response.indicatesSuccess()) throw PurchaseValidationException(response.error)
        client?.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) {
            Timber.i("Purchase acknowledged: %d", it.responseCode)
        }
    }

    private fun connect(): Single<BillingClient> = Single.create { emitter ->
        val client = client ?: newClient(context, this).also { client = it }
        // A ready client is handed out at once without reconnecting.
        if (client.isReady) {
            emitter.onSuccess(client)
            return@create
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingResponseCode.OK) emitter.onSuccess(client)
                else emitter.tryOnError(BillingResponseException(result.responseCode, result.debugMessage))
            }

            override fun onBillingServiceDisconnected() {
                // Compares identity so that a disconnect of a client already replaced after
                // release does not drop the newer one.
                if (this@BillingManager.client === client) this@BillingManager.client = null
            }
        })
    }

    private fun productDetails(client: BillingClient, product: BillingProduct): Single<ProductDetails> = Single.create { emitter ->
        val query = QueryProductDetailsParams.Product.newBuilder().setProductId(product.productId).setProductType(product.productType).build()
        client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(listOf(query)).build()) { result, details ->
            val found = details.firstOrNull { it.productId == product.productId }
            // An empty answer, or one without the requested id, fails with the store's response
            // code.
            if (found != null) emitter.onSuccess(found)
            else emitter.tryOnError(BillingResponseException(result.responseCode, "No product ${product.productId}: ${result.debugMessage}"))
        }
    }

    /**
     * processOutstandingPurchases calls this for in-app products and then for subscriptions, one
     * after the other.
     */
    private fun purchases(client: BillingClient, type: String): Single<List<Purchase>> = Single.create { emitter ->
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, purchases ->
            if (result.responseCode == BillingResponseCode.OK) emitter.onSuccess(purchases)
            else emitter.tryOnError(BillingResponseException(result.responseCode, result.debugMessage))
        }
    }

    companion object {
        /** The manager that the app's module (AppModule) defines. */
        @JvmStatic
        fun getInstance(): BillingManager = KoinJavaComponent.get(BillingManager::class.java)
    }
}
