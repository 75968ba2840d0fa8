/*
 * Wraps the Play Billing client in suspend functions that connect, query products and purchases,
 * consume or acknowledge purchases, and run the purchase flow. startServiceConnection must succeed
 * first, because each public operation checks isReady() and otherwise returns notInitializedError.
 * A purchase suspends on one stored continuation. onPurchasesUpdated later resumes it through
 * updatePurchases, handlePurchasesError and invokePurchaseUpdated. Purchase updates that don't
 * match the pending request go to the out-of-app callback instead. Most operations refresh
 * billingConfig first, and getCountryCode reads its country code.
 */
package com.callalin.platform.ui.store.vendor.google.client

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryPurchasesAsync
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.Companion.d
import com.callalin.platform.ui.store.NUIStoreLog.Companion.dd
import com.callalin.platform.ui.store.NUIStoreLog.Companion.e
import com.callalin.platform.ui.store.NUIStoreLog.Companion.i
import com.callalin.platform.ui.store.NUIStoreLog.Companion.v
import java.util.LinkedList
import java.util.Queue
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Registered as the client's purchases listener in startServiceConnection, so results of
 * launchBillingFlow and purchases made outside the app both arrive in onPurchasesUpdated.
 */
class GoogleStoreBillingClientHelper : PurchasesUpdatedListener {

    /**
     * Null until startServiceConnection runs; each call to it replaces this with a newly built
     * client.
     */
    private var billingClient: BillingClient? = null
    /**
     * Holds the last config fetched with an OK result. A failed refresh leaves it unchanged and
     * destroy clears it, so getCountryCode then falls back to its default.
     */
    private var billingConfig: BillingConfig? = null

    /**
     * Non-null while an initiatePurchaseFlow caller is waiting. invokePurchaseUpdated nulls it
     * before resuming, so one flow is resumed at most once, and isOutOfAppPurchases treats null as
     * "no request pending".
     */
    private var purchaseResponseContinuation: CancellableContinuation<GoogleStorePurchaseResult>? = null

    /**
     * Product id of the pending flow, matched against the first product of an incoming purchase.
     * It is cleared when the result is delivered.
     */
    private var requestProductId: String? = null
    /**
     * Set only when a non-empty profile id is passed to initiatePurchaseFlow. It is compared with
     * the profile id carried by the incoming purchase.
     */
    private var requestStampId: String? = null
    /**
     * Set on every flow from the product type. When true, handlePurchasesError fails at once
     * instead of looking up owned one-time items.
     */
    private var isSubscriptionPurchases = false

    /**
     * Gets purchased items that arrive without a matching pending flow; when unset, such updates
     * are only logged.
     */
    private var outOfAppPurchasesCallback: OutOfAppPurchasesCallback? = null

    private val notInitializedError: NUIStoreError =
        NUIStoreErrors.vendorNotInitializedError("BillingClient is not ready. Try startServiceConnection().")

    init {
        dd("Create Google Billing Helper.")
    }

    /**
     * Builds a new client with this helper as listener and pending purchases enabled for one-time
     * products, then suspends until setup reports back. On OK it resumes with success and starts
     * the config refresh in a separate IO coroutine, so the caller does not wait for it. On any
     * other code it resumes with the converted error and calls destroy, which ends the connection
     * and fails any outstanding purchase flow.
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> {
        dd("Creating Billing Client.")
        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()

        return suspendCancellableCoroutine { continuation ->
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        dd("Setup successful.")
                        continuation.safeResume(Result.success(Unit))
                        CoroutineScope(Dispatchers.IO).launch {
                            updateBillingConfig()
                        }
                    } else {
                        dd("Setup finished. billingResult: $billingResult")
                        continuation.safeResume(Result.failure(GoogleStoreErrorConverter.convertCode(billingResult)))
                        destroy()
                    }
                }

                // Only logs; nothing here reconnects, so isReady() afterwards follows whatever
                // state the client reports until startServiceConnection is called again.
                override fun onBillingServiceDisconnected() {
                    dd("Service disconnected.")
                }
            })
        }
    }

    /**
     * Fails a suspended purchase flow with a generic error before ending the connection, so an
     * initiatePurchaseFlow caller resumes instead of waiting forever. Clearing billingConfig makes
     * getCountryCode return its fallback afterwards.
     */
    fun destroy() {
        dd("Destroying the Billing Client.")

        if (purchaseResponseContinuation != null) {
            val resultError = NUIStoreErrors.googleStoreError(
                NUIGoogleStoreErrorCodeConstants.Error,
                "In destroy, finished abnormally."
            )
            invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(resultError))
        }

        billingClient?.endConnection()
        billingConfig = null
    }

    fun getConnectionState(): Int {
        // Reports DISCONNECTED when no client has been built yet.
        return billingClient?.connectionState ?: BillingClient.ConnectionState.DISCONNECTED
    }

    fun isReady(): Boolean {
        // True only when a client exists, reports itself ready and is in the CONNECTED state; a
        // null client gives false.
        return billingClient?.isReady?.let { it && (getConnectionState() == BillingClient.ConnectionState.CONNECTED) } ?: false
    }

    /**
     * Walks a fresh queue of supported product types with the private overload. It sends every id
     * once per type and merges the details. For ids [a, b] with subscriptions supported, there are
     * two queries, first for a and b as INAPP and then as SUBS.
     */
    suspend fun queryProductDetails(productIds: List<String>): Result<List<ProductDetails>> {
        val queue = getSupportedProductType()
        val productDetailsList = mutableListOf<ProductDetails>()
        return queryProductDetails(queue, productIds, productDetailsList)
    }

    // call`Is an asynchronous request`. Must Check Response on PurchasesUpdatedListener on GoogleStoreBillingClientHelper.
    suspend fun initiatePurchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        obfuscatedAccountId: String?,
        obfuscatedProfileId: String?,
    ): GoogleStorePurchaseResult {
        // Returns a failure without launching anything when the client is not connected.
        if (!isReady()) {
            return GoogleStorePurchaseResult.Failure(notInitializedError)
        }
        updateBillingConfig()

        dd("Launching in-app purchase flow.")

        // The product type decides whether an offer token is needed and how handlePurchasesError
        // reacts later.
        isSubscriptionPurchases = (BillingClient.ProductType.SUBS == productDetails.productType)

        val productDetailsParams = if (isSubscriptionPurchases) {
            val offerDetails = productDetails.subscriptionOfferDetails
            // A subscription cannot be launched without an offer token, so a missing or empty
            // offer list returns the dedicated result instead.
            if (offerDetails.isNullOrEmpty()) {
                e(Store.VENDOR, "unknown problem. can't request purchase flow.")
                return GoogleStorePurchaseResult.NotAvailableSubscriptionOffer
            }
            // Always the first offer; any other offers on the product are not used.
            val offerToken = offerDetails[0].offerToken
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build()
        } else {
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        }

        val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productDetailsParams))
            .setIsOfferPersonalized(true)

        // Account and profile ids are only added to the flow when non-empty.
        if (!obfuscatedAccountId.isNullOrEmpty()) {
            billingFlowParamsBuilder.setObfuscatedAccountId(obfuscatedAccountId)
        }
        if (!obfuscatedProfileId.isNullOrEmpty()) {
            billingFlowParamsBuilder.setObfuscatedProfileId(obfuscatedProfileId)
            // Kept so isOutOfAppPurchases can tell this flow's purchase from one carrying another
            // profile id.
            requestStampId = obfuscatedProfileId
        }
        // Recorded before launch, because the listener compares the incoming purchase against it.
        requestProductId = productDetails.productId

        // Launch the billing flow
        // The results are received via the listener callback.
        return suspendCancellableCoroutine {
            // The continuation is stored before the launch call so an early listener callback
            // finds it. The launch call's own result is not examined. The caller resumes only
            // through invokePurchaseUpdated, from onPurchasesUpdated, handlePurchasesError or
            // destroy.
            purchaseResponseContinuation = it
            billingClient!!.launchBillingFlow(activity, billingFlowParamsBuilder.build())
        }
    }

    /**
     * Walks INAPP and then SUBS when supported, keeping only PURCHASED items. The first failing
     * type fails the whole call and discards items already collected.
     */
    suspend fun queryPurchases(): Result<List<Purchase>> {
        val purchases = mutableListOf<Purchase>()
        val queue = getSupportedProductType()
        return queryPurchases(queue, purchases)
    }

    /**
     * Uses the library's suspending consumePurchase on the IO dispatcher. On success it returns
     * the token reported in the result, or the given token when the result carries none.
     */
    suspend fun consume(purchaseToken: String): Result<String> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }
        updateBillingConfig()
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        val billingResult = withContext(Dispatchers.IO) {
            billingClient!!.consumePurchase(consumeParams)
        }

        val token = billingResult.purchaseToken ?: purchaseToken

        if (billingResult.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            e(Store.VENDOR, "Consume async got an error.",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreError to billingResult.billingResult.toString(),
                )
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult.billingResult))
        }

        dd("Consume async successful.")
        return Result.success(token)
    }

    /**
     * Acknowledges on the IO dispatcher. A non-OK response code is converted to a store error; any
     * OK result succeeds with Unit.
     */
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }
        updateBillingConfig()
        val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        val billingResult = withContext(Dispatchers.IO) {
            billingClient!!.acknowledgePurchase(acknowledgeParams)
        }

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            e(Store.VENDOR, "Acknowledge async got an error.",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString(),
                )
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        dd("Acknowledge async successful.")
        return Result.success(Unit)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Refresh the billing config in the background while the purchases are dispatched.
        CoroutineScope(Dispatchers.IO).launch {
            updateBillingConfig()
        }
        updatePurchases(billingResult, purchases)
    }

    fun getCountryCode(): String {
        // Reflects only the last successful config refresh.
        return billingConfig?.countryCode ?: ""
    }

    /**
     * On OK, isOutOfAppPurchases first decides whether the update belongs to the pending flow. It
     * returns true for null or empty lists, so the matched branch below always gets at least one
     * purchase. For a matched update, the first purchase's state picks Success, Pending or
     * Unhandled. USER_CANCELED and all other codes go through handlePurchasesError.
     */
    private fun updatePurchases(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (isOutOfAppPurchases(purchases, purchaseResponseContinuation)) {
                    d(Store.VENDOR, "onPurchasesUpdated() - Out Of App Purchases.")
                    // Only PURCHASED items reach the callback; pending ones are dropped here. An
                    // OK update with no purchases delivers an empty list.
                    outOfAppPurchasesCallback?.onPurchaseUpdated(filterGrantEntitlementOnPurchases(purchases ?: listOf()))
                    return
                }
                dd("purchases item size:${purchases?.size}")
                purchases?.let { purchaseItems ->
                    if (purchaseItems.isNotEmpty()) {
                        // Only the first purchase decides the result; any further items in the
                        // same update are not reported to the caller.
                        val purchase = purchaseItems[0]
                        when (purchase.purchaseState) {
                            Purchase.PurchaseState.PURCHASED -> {
                                // dispatch event.
                                v("onPurchasesUpdated() - Successful purchase.")
                                invokePurchaseUpdated(GoogleStorePurchaseResult.Success(purchase))
                            }
                            Purchase.PurchaseState.PENDING -> {
                                v("onPurchasesUpdated() - the purchase is in a PENDING state.")
                                invokePurchaseUpdated(GoogleStorePurchaseResult.Pending(purchase))
                            }
                            else -> {
                                i(Store.VENDOR, "onPurchasesUpdated() - the purchase is in a unhandled state. state:${purchase.purchaseState}")
                                invokePurchaseUpdated(GoogleStorePurchaseResult.Unhandled(purchase))
                            }
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                v("onPurchasesUpdated() - User canceled the purchase.")
                handlePurchasesError(billingResult)
            }
            else -> {
                e(Store.VENDOR, "onPurchasesUpdated() - Got an error.",
                    mapOf(
                        NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString(),
                    )
                )
                handlePurchasesError(billingResult)
            }
        }
    }

    /**
     * Subscriptions and user cancellations fail at once with the converted code. For a one-time
     * product, the error may hide an item that is already owned or still pending. So it lists
     * INAPP purchases and looks for one whose first product equals requestProductId. Example:
     * requesting "gem_100" while it is PENDING yields Pending; if it is in any other state,
     * AlreadyOwned; with no match, Failure. This runs in a new IO coroutine, so the method returns
     * before the result is delivered.
     */
    private fun handlePurchasesError(originalBillingResult: BillingResult) {
        val responseCode = originalBillingResult.responseCode
        if (isSubscriptionPurchases || responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // filterGranted is false so PENDING items stay in the list and can be reported as
            // Pending instead of being filtered away.
            val queryPurchasesResult = queryPurchases(BillingClient.ProductType.INAPP, false)
            if (queryPurchasesResult.isSuccess) {
                val pendingOrAlreadyItem = queryPurchasesResult.getOrThrow().firstOrNull { purchase ->
                    requestProductId == purchase.products[0]
                }

                if (pendingOrAlreadyItem == null) {
                    invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
                } else {
                    if (pendingOrAlreadyItem.purchaseState == Purchase.PurchaseState.PENDING) {
                        invokePurchaseUpdated(GoogleStorePurchaseResult.Pending(pendingOrAlreadyItem))
                    } else {
                        invokePurchaseUpdated(GoogleStorePurchaseResult.AlreadyOwned(pendingOrAlreadyItem))
                    }
                }
            }
            // A failed lookup is logged, but the caller gets the original purchase error rather
            // than the lookup's error.
            queryPurchasesResult.exceptionOrNull()?.let {
                e(Store.VENDOR, "Failed dispatchPendingStateItemAlreadyOwned(queryPurchases()).",
                    mapOf(
                        NUIStoreLog.StoreFeatureKey.StoreError to (it as NUIStoreError).toString(),
                    )
                )
                invokePurchaseUpdated(GoogleStorePurchaseResult.Failure(GoogleStoreErrorConverter.convertCode(originalBillingResult)))
            }
        }
    }

    private fun invokePurchaseUpdated(result: GoogleStorePurchaseResult) {
        // No-op when no flow is pending, so late or repeated results, such as destroy after a
        // result was already delivered, are dropped.
        if (purchaseResponseContinuation == null) {
            return
        }
        // The field and request ids are cleared before resuming, so the same continuation cannot
        // be resumed twice.
        val tempContinuation = purchaseResponseContinuation
        purchaseResponseContinuation = null

        requestProductId = null
        requestStampId = null

        tempContinuation?.safeResume(result)
    }

    /**
     * Compares only the first purchase and its first product. A profile mismatch counts only when
     * the purchase carries a non-empty profile id. Example: pending request "a" with stamp "s1"
     * and an incoming "a" with profile "s2" gives true, while an incoming "a" with no profile id
     * gives false.
     */
    private fun isOutOfAppPurchases(purchases: List<Purchase>?, continuation: CancellableContinuation<GoogleStorePurchaseResult>?): Boolean {
        // 현재 대기 중인 응답(GoogleStorePurchaseResult)에 전파 요청한 product id와 stamp id가 일치하지 않다면 무조건 out of app purchases
        if (continuation == null) {
            val purchasesItem = purchases ?: listOf()
            i(Store.VENDOR, "isOutOfAppPurchases:true, continuation:null, purchases:${purchasesItem}")
            return true
        }

        if (!purchases.isNullOrEmpty()) {
            val recentlyPurchase = purchases[0]
            val productId = recentlyPurchase.products[0]
            val profileId = recentlyPurchase.accountIdentifiers?.obfuscatedProfileId
            if (productId != requestProductId) {
                i(Store.VENDOR, "isOutOfAppPurchases:true, pid not equals. requestProductId:$requestProductId, productId:$productId")
                return true
            }
            if (!profileId.isNullOrEmpty() && profileId != requestStampId) {
                i(Store.VENDOR, "isOutOfAppPurchases:true, stampId not equals. requestStampId:$requestStampId, profileId:$profileId")
                return true
            }
        } else {
            i(Store.VENDOR, "isOutOfAppPurchases:true, purchases:null or empty")
            return true
        }
        return false
    }

    // Queries the product details for each product type in the queue and accumulates them.
    private suspend fun queryProductDetails(queue: Queue<String>, productIds: List<String>, productDetailsList: MutableList<ProductDetails>): Result<List<ProductDetails>> {
        // Readiness and the config refresh are repeated on every recursion step, once per product
        // type.
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }
        updateBillingConfig()

        // An empty queue ends the recursion with everything collected so far.
        if (queue.isEmpty()) {
            return Result.success(productDetailsList)
        }

        val productType: String = queue.poll() ?: return Result.success(productDetailsList)

        val productList: MutableList<QueryProductDetailsParams.Product> = arrayListOf()
        // Every requested id is sent under the current type, once per type in the queue.
        productIds.forEach { productId ->
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build()
            )
        }
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

        val productDetailsResult = withContext(Dispatchers.IO) {
            billingClient!!.queryProductDetailsAsyncCompat(queryProductDetailsParams, productIds)
        }

        val billingResult = productDetailsResult.billingResult
        val responseProductDetailList = productDetailsResult.productDetailsList
        val unfetchedProductList = productDetailsResult.unfetchedProductList

        // An error for any type fails the whole query and discards details collected for earlier
        // types.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            e(Store.VENDOR, "ProductDetailsResponse($productType) - Got an error.",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString(),
                ))
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        dd("Response from Query ProductDetails($productType). productDetailsList: ${responseProductDetailList}")
        dd("Response from Query ProductDetails($productType). unfetchedProductList: ${unfetchedProductList}")

        productDetailsList.addAll(responseProductDetailList)

        // The queue was shortened by poll, so recursion depth equals the number of types: at most
        // two.
        return queryProductDetails(queue, productIds, productDetailsList)
    }

    /**
     * Returns a new queue on each call because the recursive walkers consume it with poll. INAPP
     * always comes first; SUBS is added only when the feature check passes.
     */
    private fun getSupportedProductType(): Queue<String> {
        return if (areSubscriptionsSupported()) {
            LinkedList(
                listOf(
                    BillingClient.ProductType.INAPP,
                    BillingClient.ProductType.SUBS
                )
            )
        } else {
            LinkedList(
                setOf(
                    BillingClient.ProductType.INAPP,
                )
            )
        }
    }

    private fun areSubscriptionsSupported(): Boolean {
        // When not connected, subscriptions count as unsupported. The walk then queues only INAPP
        // and fails on its own readiness check.
        if (!isReady()) {
            return false
        }
        val result = billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            e(Store.VENDOR, "areSubscriptionsSupported() got an error.",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreError to result.toString(),
                ))
        }
        return result.responseCode == BillingClient.BillingResponseCode.OK
    }

    // Queries the purchased items for each product type in the queue and accumulates them.
    private suspend fun queryPurchases(queue: Queue<String>, purchases: MutableList<Purchase>): Result<List<Purchase>> {
        if (queue.isEmpty()) {
            return Result.success(purchases)
        }
        val productType: String = queue.poll() ?: return Result.success(purchases)

        // filterGranted is true, so only PURCHASED items from each type are collected.
        val queryPurchaseResult = queryPurchases(productType, true)
        // The first failing type stops the walk and returns that type's error.
        queryPurchaseResult.exceptionOrNull()?.let {
            dd("Failed response from Query Purchases($productType)")
            return Result.failure(it)
        }

        val successfulPurchases = queryPurchaseResult.getOrThrow()
        dd("Success response from Query Purchases($productType). purchases: $successfulPurchases")
        if (successfulPurchases.isNotEmpty()) {
            purchases.addAll(successfulPurchases)
        }

        return queryPurchases(queue, purchases)
    }

    /**
     * Serves both the type walk (filtered) and handlePurchasesError (unfiltered, so pending items
     * stay visible). A non-OK code becomes a converted store error.
     */
    suspend fun queryPurchases(productType: String, filterGranted: Boolean): Result<List<Purchase>> {
        if (!isReady()) {
            return Result.failure(notInitializedError)
        }
        updateBillingConfig()

        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build()

        val purchasesResult = withContext(Dispatchers.IO) {
            billingClient!!.queryPurchasesAsync(queryPurchasesParams)
        }

        dd("Response from Query Purchases form ProductType($productType)")
        val billingResult = purchasesResult.billingResult
        val purchasesList = purchasesResult.purchasesList

        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            e(Store.VENDOR, "Querying purchases($productType) got an error.",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreError to billingResult.toString(),
                )
            )
            return Result.failure(GoogleStoreErrorConverter.convertCode(billingResult))
        }

        dd("Querying purchases successful.")
        if (filterGranted) {
            return Result.success(filterGrantEntitlementOnPurchases(purchasesList))
        }

        return Result.success(purchasesList)
    }

    /**
     * Suspends until the library's config callback fires, resuming with Unit whether or not the
     * fetch succeeded. Only an OK result with a non-null config replaces billingConfig, so a
     * failed refresh keeps the previous value. It dereferences billingClient, so a client must
     * have been built.
     */
    suspend fun updateBillingConfig() {
        return suspendCancellableCoroutine { continuation ->
            val params = GetBillingConfigParams.newBuilder().build()
            billingClient!!.getBillingConfigAsync(params) { billingResult, config ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && config != null) {
                    billingConfig = config
                }
                continuation.resume(Unit)
            }
        }
    }

    /**
     * Keeps only items that handlePurchase returns, which means PURCHASED ones; null or empty
     * input gives an empty list.
     */
    private fun filterGrantEntitlementOnPurchases(purchases: List<Purchase>?): List<Purchase> {
        if (purchases.isNullOrEmpty()) {
            return listOf()
        } else {
            return purchases.filter { it ->
                handlePurchase(it) != null
            }
        }
    }

    /**
     * Logs every purchase it sees and returns it only when PURCHASED; PENDING, UNSPECIFIED_STATE
     * and any other state map to null.
     */
    private fun handlePurchase(purchase: Purchase): Purchase? {
        d(Store.VENDOR, "Got a verified.",
            mapOf(
                NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString(),
            )
        )

        return if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            purchase
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            null
        } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            null
        } else {
            null
        }
    }

    /**
     * Replaces any earlier callback; only one receiver is kept.
     */
    fun setOutOfAppPurchasesCallback(outOfAppPurchasesCallback: OutOfAppPurchasesCallback) {
        this.outOfAppPurchasesCallback = outOfAppPurchasesCallback
    }

    /**
     * Implementations receive only PURCHASED items, and the list may be empty.
     */
    interface OutOfAppPurchasesCallback {
        fun onPurchaseUpdated(purchases: List<Purchase>)
    }
}
