/*
 * Connects a Google Play Billing client helper to the store's vendor interfaces, covering one-time
 * and subscription products, purchases, acknowledgement, consumption, promotion classification,
 * review prompts, account-page links and test helpers. Each billing call first checks that
 * initialize has produced a ready helper, and returns a shared not-initialized failure without
 * touching the billing client when it has not. checkPurchasableProduct stores the ProductDetails
 * it finds in a small LRU cache, and purchaseProduct only accepts ids found there, so a check must
 * come before a purchase. Helper results are folded into Result values carrying NUIStoreErrors,
 * and purchases made outside the app are reported to NUIStoreOutOfAppPurchasesProcessor through a
 * callback registered when the helper is created.
 */
package com.callalin.platform.ui.store.vendor.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.LruCache

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreOutOfAppPurchasesProcessor
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUIReviewVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.PromotionType
import com.callalin.platform.ui.store.vendor.google.client.GoogleStoreBillingClientHelper
import com.callalin.platform.ui.store.vendor.google.review.GoogleStoreReviewManager

/**
 * Implements five vendor interfaces on one object; every billing operation goes through the single
 * billingClientHelper field, so they all share its connection state.
 */
internal class NUIGoogleStoreVendorManager :
    NUIVendor,
    NUISubscriptionVendor,
    NUIPromotionVendor,
    NUIReviewVendor,
    NUITestSupportVendor {

    /**
     * Null until initialize runs; each initialize that gets past its early returns replaces it
     * with a new helper.
     */
    private var billingClientHelper: GoogleStoreBillingClientHelper? = null
    /**
     * Holds at most 20 ProductDetails keyed by product id and evicts the least recently used
     * first. Only checkPurchasableProduct fills it and only purchaseProduct reads it, so if 21 ids
     * are checked before buying, the least recently used one is dropped and its purchase fails as
     * not available.
     */
    private val purchasableProductDetailsCache = LruCache<String, ProductDetails>(20)

    override val name: String = "GoogleStore"
    override val marketType: String = NUIMarketType.Google.rawValue
    /**
     * Empty string when there is no helper or the helper returns null.
     */
    override val countryCode: String get() = billingClientHelper?.getCountryCode() ?: ""

    private val notInitializedFailureReason: String = "GoogleStoreBillingClientHelper is not ready. Try initialize()."
    /**
     * Built once and returned as the failure by every billing call made while the vendor is not
     * ready.
     */
    private val notInitializedError: NUIStoreError = NUIStoreErrors.vendorNotInitializedError(
        notInitializedFailureReason
    )

    /**
     * True only when a helper exists and reports ready; a null helper gives null == true, which is
     * false.
     */
    override fun isReadyVendor(): Boolean = billingClientHelper?.isReady() == true
    override fun isNotReadyVendor(): Boolean = !isReadyVendor()

    /**
     * Returns success at once when already ready. A helper that is still connecting makes the call
     * fail with an in-progress error instead of starting a second connection. A closed or
     * disconnected helper is disposed and then replaced below. Any other state falls through to
     * creating a new helper.
     */
    override suspend fun initialize(context: Context): Result<Unit> {
        if (isReadyVendor()) return Result.success(Unit)

        billingClientHelper?.let { helper ->
            when (val connectionState = helper.getConnectionState()) {
                BillingClient.ConnectionState.CONNECTING -> {
                    NUIStoreLog.dd("In initialize, Failed to BillingClient setup Connecting.")
                    return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
                }

                BillingClient.ConnectionState.CLOSED, BillingClient.ConnectionState.DISCONNECTED -> {
                    NUIStoreLog.dd("In initialize, Failed to BillingClient setup Close or Disconnected(.$connectionState)")
                    dispose()
                }

                else -> {}
            }
        }

        NUIStoreLog.dd("google-store iap sdk version: [8.3.0]")
        NUIStoreLog.dd("[initialize] Process initialize, context:$context")

        // The callback is registered before the connection starts, so purchase updates from
        // outside the app reach the processor from the start; only a signal is forwarded, not the
        // purchase list.
        billingClientHelper = GoogleStoreBillingClientHelper().apply {
            setOutOfAppPurchasesCallback(object : GoogleStoreBillingClientHelper.OutOfAppPurchasesCallback {
                override fun onPurchaseUpdated(purchases: List<Purchase>) {
                    NUIStoreLog.dd("In OutOfAppPurchaseCallback, Query outside app purchases were successful.")
                    NUIStoreOutOfAppPurchasesProcessor.onUpdated()
                }
            })
        }

        // The result of the connection attempt is returned as the result of initialize.
        return billingClientHelper!!.startServiceConnection(context)
    }

    /**
     * Destroys the current helper if there is one; the field keeps its reference until initialize
     * assigns a new helper.
     */
    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIGoogleStoreVendorManager")
        billingClientHelper?.destroy()
    }

    /**
     * Needs a ready vendor, a non-blank productId and ProductDetails cached by an earlier
     * checkPurchasableProduct. Each failed check returns its own error before any purchase UI is
     * launched.
     */
    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String,
        encryptedUserId: String
    ): Result<NUIVendorPurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:$productId quantity:$quantity payload:$payload activity:$activity")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)

        // Trimming makes a whitespace-only id such as "  " count as empty.
        if (productId.trim().isEmpty()) {
            val msg = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, msg)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(msg))
        }

        // A miss means the id was never checked, the check found no details, or the entry was
        // evicted.
        val ownedProductDetails = purchasableProductDetailsCache[productId]
        if (ownedProductDetails == null) {
            NUIStoreLog.e(Store.VENDOR, "In purchaseProduct, ProductDetails is invalid.")
            return Result.failure(NUIStoreErrors.vendorNotAvailableToPurchaseError())
        }

        // Read before the flow so that the resulting purchase can be wrapped together with its
        // product type.
        val productType = ownedProductDetails.productType
        // The helper's fold gives one branch per flow outcome. Success wraps the purchase.
        // Pending, already-owned, unspecified-state and unknown outcomes each map to a different
        // store error, and any other error is passed through unchanged.
        return billingClientHelper!!.initiatePurchaseFlow(
            activity,
            ownedProductDetails,
            encryptedUserId,
            payload
        ).fold(
            onSuccess = { purchase ->
                NUIStoreLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful.")
                Result.success(NUIGoogleStorePurchase(productType, purchase))
            },
            onPendingTransactionOccurred = {
                NUIStoreLog.v("In purchaseProduct, the purchase is in a PENDING state.")
                Result.failure(
                    NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction)
                )
            },
            onItemAlreadyOwnedError = {
                NUIStoreLog.v("In purchaseProduct, the purchase is already owned.")
                Result.failure(NUIStoreErrors.vendorItemNotConsumedError())
            },
            onStateUnspecifiedOccurred = {
                NUIStoreLog.v("In purchaseProduct, the purchase is in a unhandled state.")
                Result.failure(NUIStoreErrors.vendorUnhandledError("the purchase is in a unhandled state."))
            },
            onUnknown = {
                NUIStoreLog.v("In purchaseProduct, Failed Purchases. unknown problem. can't request purchase flow.")
                Result.failure(NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.ItemUnavailable, "unknown problem. can't request purchase flow."))
            },
            onError = {
                Result.failure(it)
            },
        )
    }

    /**
     * Queries details for a single id and accepts only a returned entry whose productId equals the
     * request. A missing match gives an unregistered-product error. A match is cached for
     * purchaseProduct and wrapped as a subscription product for SUBS, or as a plain product
     * otherwise.
     */
    override suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:$productId")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)

        if (productId.trim().isEmpty()) {
            val msg = "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, msg)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(msg))
        }

        return billingClientHelper!!.queryProductDetails(listOf(productId)).fold(
            onSuccess = { r ->
                NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")

                val productDetails = r.firstOrNull {
                    it.productId == productId
                }

                if (productDetails == null) {
                    Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
                } else {
                    val product = if (productDetails.productType == BillingClient.ProductType.SUBS) {
                        NUIGoogleStoreSubscriptionProduct(productDetails)
                    } else {
                        NUIGoogleStoreProduct(productDetails)
                    }
                    // This put is what lets a later purchaseProduct for the same id get past its
                    // cache check.
                    purchasableProductDetailsCache.put(productId, productDetails)
                    Result.success(product)
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Queries all ids in one call. Unlike checkPurchasableProduct, it leaves the purchase cache
     * untouched, so these results alone do not make ids purchasable.
     */
    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:$productIds")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        if (productIds.isEmpty()) return Result.failure(
            NUIStoreErrors.vendorEmptyProductIdentifiersError(
                "productIds is empty."
            )
        )

        return billingClientHelper!!.queryProductDetails(productIds).fold(
            onSuccess = { r ->
                NUIStoreLog.dd("In requestProductDetails, Finished queryProductDetailsAsync(count:${productIds.size}). ProductDetails result list count:${r.size}")

                val requestProductIds = productIds.toMutableList()
                val productItems = r.map { pd ->
                    requestProductIds.removeAll { it == pd.productId }

                    if (pd.productType == BillingClient.ProductType.SUBS) {
                        NUIGoogleStoreSubscriptionProduct(pd)
                    } else {
                        NUIGoogleStoreProduct(pd)
                    }
                }
                val invalidItems = requestProductIds.map {
                    NUIVendorInvalidProduct(it)
                }

                Result.success(productItems + invalidItems)
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Only an empty token is rejected here. A token made only of spaces is passed to the helper,
     * whereas consumePurchase trims before checking.
     */
    override suspend fun acknowledgePurchase(acknowledgeToken: String): Result<Unit> {
        NUIStoreLog.dd("[acknowledgePurchase] acknowledgeToken:$acknowledgeToken")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        if (acknowledgeToken.isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "In acknowledgePurchase, consumeToken parameter is invalid.")
            return Result.failure(
                NUIStoreErrors.vendorParameterInvalidError("In acknowledgePurchase, consumeToken parameter is invalid.")
            )
        }

        return billingClientHelper!!.acknowledgePurchase(acknowledgeToken).fold(
            onSuccess = {
                NUIStoreLog.dd("In acknowledgePurchase, Finished acknowledge.")
                Result.success(Unit)
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Blank tokens are rejected after trimming, so " " fails here without reaching the helper.
     */
    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:$consumeToken")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)
        if (consumeToken.trim().isEmpty()) {
            NUIStoreLog.e(Store.VENDOR, "In consumePurchase, consumeToken parameter is invalid.")
            return Result.failure(
                NUIStoreErrors.vendorParameterInvalidError("In consumePurchase, consumeToken parameter is invalid.")
            )
        }

        return billingClientHelper!!.consume(consumeToken).fold(
            onSuccess = {
                NUIStoreLog.dd("In consumePurchase, Finished consume.")
                Result.success(Unit)
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Lists one-time (INAPP) purchases from the helper and wraps each one with the INAPP type,
     * whatever its acknowledgement state.
     */
    override suspend fun queryPurchases(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)

        return billingClientHelper!!.queryPurchases(BillingClient.ProductType.INAPP, true).fold(
            onSuccess = { p ->
                NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
                Result.success(
                    p.map { purchase ->
                        NUIGoogleStorePurchase(BillingClient.ProductType.INAPP, purchase)
                    }
                )
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Lists subscription purchases, but keeps only those not yet acknowledged, so acknowledged
     * subscriptions never appear in the result.
     */
    override suspend fun querySubscriptions(): Result<List<NUIVendorPurchase>> {
        NUIStoreLog.dd("[querySubscriptionPurchase]")
        if (isNotReadyVendor()) return Result.failure(notInitializedError)

        return billingClientHelper!!.queryPurchases(BillingClient.ProductType.SUBS, true).fold(
            onSuccess = { p ->
                NUIStoreLog.dd("In querySubscriptionPurchase, Query subscription purchases was successful.")

                val unAcknowledgedOnlyList = p.filter { !it.isAcknowledged }

                Result.success(
                    unAcknowledgedOnlyList.map { purchase ->
                        NUIGoogleStorePurchase(BillingClient.ProductType.SUBS, purchase)
                    }
                )
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

    /**
     * Rebuilt on each read. The map's toString produces text in the form {vendorIAPVersion=…,
     * vendorCountryCode=…}, with an empty country code while no helper exists.
     */
    override val internalInfo: String get() {
        return buildMap {
            put("vendorIAPVersion", "8.3.0")
            put("vendorCountryCode", countryCode)
        }.toString()
    }

    /**
     * Delegates straight to GoogleStoreReviewManager; no readiness check is made here.
     */
    override fun requestStoreReview(activity: Activity) =
        GoogleStoreReviewManager.requestStoreReview(activity)

    /**
     * Checks fields in a fixed order and returns the first match: no order id gives Promo, no
     * account id gives PlayPoint, an account id equal to a fixed constant gives SimulatePromo, and
     * no profile id gives Unknown. Otherwise it returns null, meaning an ordinary purchase. A
     * purchase that is not an NUIGoogleStorePurchase has a null order id, so it is classified as
     * Promo.
     */
    override fun getPromotionType(purchase: NUIVendorPurchase): PromotionType? {
        val googlePurchase = (purchase as? NUIGoogleStorePurchase)
        val orderId = googlePurchase?.orderId
        val accountId = googlePurchase?.obfuscatedAccountId
        val profileId = googlePurchase?.obfuscatedProfileId
        NUIStoreLog.dd("In isPromotionPurchase, parsed orderId:$orderId, accountId:$accountId")

        if (orderId.isNullOrEmpty()) {
            // No orderId: promotion purchase.
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, promotion purchase type!!!")
            return PromotionType.Promo
        }

        if (accountId.isNullOrEmpty()) {
            // No accountId: out-of-app purchase.
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, out of app(google play point) purchase type!!!")
            return PromotionType.PlayPoint
        }

        // An exact, case-sensitive string comparison. The promotion path of
        // simulateOutOfAppPayment passes a hex-encoded encrypted value as the account id of its
        // purchase.
        if ("0EC2AE2A79026AA7038BA8319B9AE9C5DDFAC1926378DF3A93BB04F139B06C63" == accountId) {
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, simulate purchase type!!!")
            return PromotionType.SimulatePromo
        }

        if (profileId.isNullOrEmpty()) {
            NUIStoreLog.i(Store.VENDOR, "In isPromotionPurchase, unknown purchase type!!! profileId:$profileId")
            return PromotionType.Unknown
        }

        return null
    }

    /**
     * Without a productId this opens the general subscriptions page. With one, productId and
     * NUIStore.packageName fill the sku and package query parameters. The URL is opened through an
     * ACTION_VIEW intent, so whichever installed app handles it is shown.
     */
    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
        val url = if (productId.isNullOrEmpty()) {
            "https://play.google.com/store/account/subscriptions"
        } else {
            "https://play.google.com/store/account/subscriptions?sku=%s&package=%s".format(
                productId,
                NUIStore.packageName
            )
        }

        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        activity.startActivity(intent)
    }

    /**
     * Opens the payment-methods page through an ACTION_VIEW intent; no billing connection is
     * needed.
     */
    override fun openPaymentMethodsManagement(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/paymentmethods")
        }
        activity.startActivity(intent)
    }

    /**
     * Test support: consumes each purchase returned by the helper's default queryPurchases. When
     * that query fails, the function returns silently. Consumes run one after another; failures
     * are ignored and only successes are logged.
     */
    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")
        if (isNotReadyVendor()) {
            NUIStoreLog.e(
                Store.VENDOR,
                "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason"
            )
            return
        }

        val purchases = billingClientHelper!!.queryPurchases().getOrNull() ?: return
        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${purchases.size} order.")

        for (purchase in purchases) {
            billingClientHelper!!.consume(purchase.purchaseToken).onSuccess {
                NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase:$purchase")
            }
        }
    }

    /**
     * Test support: runs a real purchase flow for productId. It fetches the details directly
     * instead of using the purchase cache. It returns true only when the flow succeeds, so
     * pending, already-owned and error outcomes all give false.
     */
    override suspend fun simulateOutOfAppPayment(
        activity: Activity,
        productId: String,
        isPromotion: Boolean
    ): Boolean {
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")
        if (isNotReadyVendor()) {
            NUIStoreLog.e(
                Store.VENDOR,
                "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason"
            )
            return false
        }

        NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, productId:$productId isPromotion:$isPromotion activity:$activity")

        val products = billingClientHelper!!.queryProductDetails(listOf(productId)).getOrNull()
            ?: return false.also {
                NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, Failed queryProductDetails.")
            }

        // When no returned details match the id, it returns false without logging.
        val product = products.firstOrNull { it.productId == productId } ?: return false

        NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, Purchasing.")
        val purchaseResult = billingClientHelper!!.initiatePurchaseFlow(
            activity,
            product,
            if (isPromotion) {
                // Encrypts a fixed byte string with the COMMON crypto type and 0L, then
                // hex-encodes it. The result is passed as the account id, and the non-promotion
                // path passes null instead.
                val simulatePromoAccountId =
                    NXCrypto().encrypt(
                        "store.billing.simulate.promo".toByteArray(),
                        NXToyCryptoType.COMMON,
                        0L
                    ).toHexString()
                simulatePromoAccountId
            } else {
                null
            },
            null
        )
        // The purchase is only logged. It is neither acknowledged nor consumed here.
        if (purchaseResult.isSuccess) {
            val purchase = purchaseResult.getOrNull()
            NUIStoreLog.dd("[TestSupport] In simulateOutOfAppPayment, PurchasesUpdated(Vendor Purchase) successful. purchase:$purchase")
            return true
        }
        return false
    }
}
