/*
 * Wraps the store's callback-based purchase client in suspending functions that each return a
 * Result, so callers can await setup, product lookups, purchase queries, purchase launches and
 * consumption. startServiceConnection must run first. It builds the client with this object as the
 * purchase listener and suspends until setup finishes. Until isReady holds, every other suspending
 * call returns the not-initialized failure. Most calls resume directly from their SDK listener. A
 * purchase flow's result arrives through onPurchasesUpdated instead, so launchPurchaseFlow parks
 * its continuation in a field, and invokePurchaseUpdated clears that field and resumes it. SDK
 * failures are mapped through OneStoreErrorConverter, and destroy drops any parked continuation
 * and ends the connection.
 */
package com.callalin.platform.ui.store.vendor.one.client

import android.app.Activity
import android.content.Context
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.PurchasesUpdatedListener
import com.gaa.sdk.iap.QueryPurchasesListener
import com.gaa.sdk.iap.StoreInfoListener
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

@Suppress("SameParameterValue")
internal class OneStorePurchaseClientHelper(private val licenseKey: String) : PurchasesUpdatedListener {
    /**
     * Sent with product detail queries, purchase queries and purchase flows, so all three work on
     * the same product kind.
     */
    private val productType = "inapp"

    /**
     * Shared failure that every suspending call except startServiceConnection returns while
     * isReady is false.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError("PurchaseClient is not ready. Try startServiceConnection().")

    /**
     * Assigned only in startServiceConnection; other members reach it only after an isInitialized
     * check, directly or through isReady.
     */
    private lateinit var purchaseClient: PurchaseClient
    /**
     * Holds the caller of launchPurchaseFlow until onPurchasesUpdated reports; only one is held,
     * and a later launch replaces the reference.
     */
    private var purchaseResponseContinuation: CancellableContinuation<Result<PurchaseData>>? = null

    init {
        NUIStoreLog.dd("Create OneStore Purchase Helper.")
    }

    /**
     * Returns the purchase unchanged when purchaseState is 0 and null for any other state; both
     * onPurchasesUpdated and queryPurchases use this as their filter.
     */
    private fun handlePurchase(purchase: PurchaseData): PurchaseData? {
        NUIStoreLog.d(
            Store.VENDOR,
            "Got a verified.",
            mapOf(NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to purchase.toString())
        )

        // Only the purchased state (0) is accepted.
        when(purchase.purchaseState) {
            0 -> { /* It is a valid state. */ }
            else -> return null
        }

        return purchase
    }

    /**
     * The field is cleared before resuming, so a second callback for the same flow, or one
     * arriving after destroy, finds null and returns without resuming anything.
     */
    private fun invokePurchaseUpdated(result: Result<PurchaseData>) {
        val continuation = purchaseResponseContinuation ?: return
        purchaseResponseContinuation = null
        continuation.safeResume(result)
    }

    /**
     * Suspends until the consume listener reports; success carries the purchaseData the listener
     * hands back, and failure carries the converted IapResult.
     */
    suspend fun consume(purchase: PurchaseData): Result<PurchaseData> {
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->
            val params = ConsumeParams.newBuilder()
                .setPurchaseData(purchase)
                .build()

            purchaseClient.consumeAsync(params, ConsumeListener { result, purchaseData ->
                if (result.isSuccess) {
                    NUIStoreLog.dd("Consume async successful.")
                    continuation.resume(Result.success(purchaseData))
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "Consume async got an error.",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString())
                    )
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(result)))
                }
            })
        }
    }

    /**
     * Dropping the parked continuation first means a late onPurchasesUpdated resumes nothing;
     * endConnection runs only if a client was ever built.
     */
    fun destroy() {
        NUIStoreLog.dd("Destroying the Purchase Client.")

        purchaseResponseContinuation = null

        if (this::purchaseClient.isInitialized) {
            purchaseClient.endConnection()
        }
    }

    /**
     * Reports DISCONNECTED before startServiceConnection has built a client, which keeps callers
     * away from the unassigned lateinit property.
     */
    fun getConnectionState(): Int {
        return if (!this::purchaseClient.isInitialized) {
            PurchaseClient.ConnectionState.DISCONNECTED
        } else {
            purchaseClient.connectionState
        }
    }

    suspend fun getStoreInfo(): Result<String> {
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->
            purchaseClient.getStoreInfoAsync(StoreInfoListener { result, storeInfo ->
                if (result.isSuccess) {
                    NUIStoreLog.dd("Get StoreInfo successful.")
                    continuation.resume(Result.success(storeInfo))
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "Get StoreInfo got an error.",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString())
                    )
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(result)))
                }
            })
        }
    }

    /**
     * The isInitialized check comes first because the && short-circuit keeps the next two checks,
     * which read purchaseClient, from running on an unassigned property.
     */
    fun isReady(): Boolean {
        return this::purchaseClient.isInitialized && purchaseClient.isReady && getConnectionState() == PurchaseClient.ConnectionState.CONNECTED
    }

    /**
     * The result does not come from the SDK call here; it comes from onPurchasesUpdated. Payload
     * and game user id are set only when non-null and non-empty. Quantity is set only above 1, so
     * 1, 0 or a negative value leaves the builder's own default.
     */
    suspend fun launchPurchaseFlow(activity: Activity, productId: String, quantity: Int, developerPayload: String?, gameUserId: String?): Result<PurchaseData> {
        if (!isReady()) return Result.failure(notInitializedError)

        val purchaseFlowParams = PurchaseFlowParams.newBuilder().apply {
            setProductId(productId)
            setProductName("")
            setProductType(productType)
            setPromotionApplicable(true)

            if (developerPayload?.isEmpty() == false)
                setDeveloperPayload(developerPayload)

            if (gameUserId?.isEmpty() == false)
                setGameUserId(gameUserId)

            if (quantity > 1)
                setQuantity(quantity)
        }

        // The continuation is stored before the flow is launched, so a purchase callback that
        // arrives at any point after launch finds it waiting.
        return suspendCancellableCoroutine { continuation ->
            purchaseResponseContinuation = continuation
            purchaseClient.launchPurchaseFlow(activity, purchaseFlowParams.build())
        }
    }

    /**
     * Only the first entry of a successful, non-empty list is examined. For example, state 0
     * resumes the caller with success, while state 2 resumes it with an unhandled-state failure. A
     * success with a null or empty list falls to the else branch.
     */
    override fun onPurchasesUpdated(iapResult: IapResult, purchaseDataList: MutableList<PurchaseData>?) {
        if (iapResult.isSuccess && !purchaseDataList.isNullOrEmpty()) {
            NUIStoreLog.v("onPurchasesUpdated() - Successful purchase.")

            val purchase = purchaseDataList[0]

            handlePurchase(purchase)?.let {
                invokePurchaseUpdated(Result.success(it))
            } ?: run {
                invokePurchaseUpdated(Result.failure(NUIStoreErrors.vendorUnhandledError("the purchase is in a unhandled state(${purchase.purchaseState}).")))
            }

        } else {
            // Response code 1: the user canceled the purchase.
            if (iapResult.responseCode == 1) {
                NUIStoreLog.v("onPurchasesUpdated() - User canceled the purchase.")
            } else {
                NUIStoreLog.e(
                    Store.VENDOR,
                    "onPurchasesUpdated() - Got an error",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to iapResult.toString())
                )
            }

            // Both the cancel case (code 1) and every other error reach this line, so the waiting
            // caller always gets a converted failure; only the logging differs.
            invokePurchaseUpdated(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
        }
    }

    /**
     * Looks up the given ids as the shared product type and passes the SDK's list through
     * unchanged on success.
     */
    suspend fun queryProductDetails(productIdList: List<String>): Result<List<ProductDetail>> {
        if (!isReady()) return Result.failure(notInitializedError)

        val productDetailsParams = ProductDetailsParams.newBuilder()
            .setProductIdList(productIdList)
            .setProductType(productType)
            .build()
        return suspendCancellableCoroutine { continuation ->
            purchaseClient.queryProductDetailsAsync(productDetailsParams, ProductDetailsListener { result, productDetails ->
                if (result.isSuccess) {
                    NUIStoreLog.dd("Response from Query ProductDetails($productType). productDetails: $productDetails")
                    continuation.resume(Result.success(productDetails))
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "ProductDetailsResponse($productType) - Got an error.",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString())
                    )
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(result)))
                }
            })
        }
    }

    suspend fun queryPurchases(): Result<List<PurchaseData>> {
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->
            purchaseClient.queryPurchasesAsync(productType, QueryPurchasesListener { result, purchages ->
                if (result.isSuccess) {
                    NUIStoreLog.dd("Querying purchases successful.")

                    // Purchases whose state is not 0 are dropped. For example, three returned
                    // purchases with one in another state yield a success list of two, and an
                    // empty SDK list yields an empty success list.
                    continuation.resume(Result.success(mutableListOf<PurchaseData>().apply {
                        purchages.forEach { purchaseData ->
                            handlePurchase(purchaseData)?.also { data ->
                                add(data)
                            }
                        }
                    }))
                } else {
                    NUIStoreLog.e(
                        Store.VENDOR,
                        "Querying purchases($productType) got an error.",
                        mapOf(NUIStoreLog.StoreFeatureKey.StoreError to result.toString())
                    )
                    continuation.resume(Result.failure(OneStoreErrorConverter.convertCode(result)))
                }
            })
        }
    }

    /**
     * Builds a new client on every call, registering this helper as the purchase listener and
     * licenseKey as the public key, then suspends until setup reports.
     */
    suspend fun startServiceConnection(context: Context): Result<Unit> {
        NUIStoreLog.dd("Creating Purchase Client.")
        purchaseClient = PurchaseClient.newBuilder(context)
            .setListener(this)
            .setBase64PublicKey(licenseKey)
            .build()

        return suspendCancellableCoroutine { continuation ->
            purchaseClient.startConnection(object : PurchaseClientStateListener {
                // A disconnect only logs; it resumes and clears nothing, and later calls notice it
                // through the connection state that isReady checks.
                override fun onServiceDisconnected() {
                    NUIStoreLog.dd("Service disconnected.")
                }

                override fun onSetupFinished(iapResult: IapResult) {
                    if (iapResult.isSuccess) {
                        NUIStoreLog.dd("Setup successful.")
                        // safeResume is used because the listener object outlives this
                        // continuation, and setup may report more than once.
                        continuation.safeResume(Result.success(Unit))
                    } else {
                        NUIStoreLog.dd("Setup finished. iapResult: $iapResult")
                        continuation.safeResume(Result.failure(OneStoreErrorConverter.convertCode(iapResult)))
                        // destroy runs after the caller has been resumed, ending the connection.
                        // purchaseClient stays assigned, so isReady then depends on the client's
                        // own ready flag and state.
                        destroy()
                    }
                }
            })
        }
    }
}
