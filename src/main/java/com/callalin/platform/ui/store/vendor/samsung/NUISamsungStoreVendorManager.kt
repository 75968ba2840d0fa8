/*
 * Adapts a Samsung in-app purchase helper to the shared vendor interface. initialize creates the
 * helper and opens its service connection. Each later call first checks that the helper exists and
 * reports ready, then validates its input and delegates to the helper. It maps the helper's
 * results into the vendor's product, purchase and owned-purchase wrappers inside a Result. The
 * single lateinit helper is the state that all methods share, so initialize must succeed before
 * any other call does real work, and dispose tears it down. The test-support methods reuse the
 * same helper to consume every owned purchase.
 */
package com.callalin.platform.ui.store.vendor.samsung

import android.app.Activity
import android.content.Context

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.samsung.client.SamsungStoreIAPHelper
import com.samsung.android.sdk.iap.lib.constants.HelperConstants

/**
 * Samsung Galaxy Store결제 Vendor 객체
 */
internal class NUISamsungStoreVendorManager : NUIVendor, NUITestSupportVendor {

    /**
     * The same reason text feeds the error object and the test-support log lines, so both report
     * one cause.
     */
    private val notInitializedFailureReason = "SamsungStoreIAPHelper is not ready. Try initialize()."
    /**
     * This is built once per instance, and every guarded call returns this same error object when
     * the helper is missing or not ready.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    /**
     * 결제 서비스 init에 사용하는 helper
     */
    private lateinit var iapClientHelper: SamsungStoreIAPHelper

    override val marketType: String = NUIMarketType.Samsung.rawValue

    override val name: String = "Samsung(Galaxy)Store"

    override val countryCode: String
        get() = ""

    override val internalInfo: String
        get() = mapOf(
            "vendorIAPVersion" to HelperConstants.HELPER_VERSION
        ).toString()

    /**
     * If the helper already exists and is ready, this returns success at once. Otherwise it
     * assigns a fresh helper and returns that helper's connection result.
     */
    override suspend fun initialize(context: Context): Result<Unit> {
        if (isReadyVendor()) {
            return Result.success(Unit)
        }
        NUIStoreLog.dd("samsung-store iap sdk version: [${HelperConstants.HELPER_VERSION}]")
        NUIStoreLog.dd("[initialize] Process initialize, context:${context}")

        iapClientHelper = SamsungStoreIAPHelper()
        return iapClientHelper.startServiceConnection(context = context)
    }

    override fun isNotReadyVendor(): Boolean {
        return !isReadyVendor()
    }

    /**
     * The isInitialized check must come first, because reading a lateinit property before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    override fun isReadyVendor(): Boolean {
        return if (::iapClientHelper.isInitialized) {
            iapClientHelper.isReady()
        } else {
            false
        }
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:${productIds}")
        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }
        if (productIds.isEmpty()) {
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError("productIds is empty."))
        }
        // The helper takes one comma-joined string, so ["a","b"] is sent as "a,b". Any helper
        // failure is returned unchanged.
        val result = iapClientHelper.getProductsDetailsAsync(productIds = productIds.joinToString(",")).getOrElse {
            return Result.failure(it)
        }
        NUIStoreLog.dd("In requestProducts, Finished getProductsDetails(count:${productIds.size}). ProductDetails result list count:${result.size}")

        // This mutable copy tracks ids that are still unmatched. Each returned detail removes
        // every occurrence of its itemId, so a duplicated requested id is cleared all at once.
        val productIdsToSearch = productIds.toMutableList()
        val mappedProducts = result.map {
            productIdsToSearch.removeAll { productId -> productId == it.itemId }
            NUISamsungStoreProduct(it)
        }
        // For example, a request for ["a","b","c"] that returns details for a and c yields
        // products a and c, followed by an invalid entry for b. Found products keep the helper's
        // order, and unmatched ids keep the request order.
        val invalidProducts = productIdsToSearch.map {
            NUIVendorInvalidProduct(productIdentifiers = it)
        }
        return Result.success(mappedProducts + invalidProducts)
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUISamsungStoreProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:${productId}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }
        // The trimmed value is used only to reject blank ids such as "  ". The untrimmed productId
        // is what gets queried and matched below.
        val safeProductId = productId.trim()
        if (safeProductId.isEmpty()) {
            val reason = "In checkPurchasableProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason))
        }

        val result = iapClientHelper.getProductsDetailsAsync(productIds = productId).getOrElse {
            return Result.failure(it)
        }
        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")
        // Matching is by exact itemId, so details returned for other ids still lead to the
        // unregistered-product error.
        val vo = result.firstOrNull { it.itemId == productId } ?: return Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
        return Result.success(NUISamsungStoreProduct(vo))
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String,
        encryptedUserId: String
    ): Result<NUISamsungStorePurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:${productId} quantity:${quantity} payload:${payload} activity:${activity}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }
        val safeProductId = productId.trim()
        if (safeProductId.isEmpty()) {
            val reason = "In purchaseProduct, productId parameter is invalid. productId:$productId"
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(reason))
        }

        // Only the product id, encrypted user id and payload go to the helper. Its result is
        // wrapped in NUISamsungStorePurchase, and a failure propagates as is.
        val result = iapClientHelper.startPaymentFlow(
            productId,
            encryptedUserId,
            payload,
        ).getOrElse {
            return Result.failure(it)
        }
        NUIStoreLog.dd("In purchaseProduct, onPayment(Vendor Purchase) successful.")
        return Result.success(value = NUISamsungStorePurchase(result))
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:${consumeToken}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }
        // Only an empty token is rejected here, and it is not trimmed the way product ids are.
        if (consumeToken.isEmpty()) {
            val reason = "In consumePurchase, consumeToken parameter is invalid."
            NUIStoreLog.e(Store.VENDOR, reason)
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError(reason))
        }

        val result = iapClientHelper.consume(purchaseId = consumeToken)
        // fold turns the helper's success value into Unit and passes any failure through
        // unchanged.
        return result.fold(
            onSuccess = {
                NUIStoreLog.dd("In consumePurchase, Finished consume.")
                Result.success(Unit)
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")

        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
            return
        }

        // If the query fails, the method ends silently without consuming anything.
        val purchasesResult = iapClientHelper.queryPurchases().getOrNull() ?: return

        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${purchasesResult.size} order.")
        // Purchases are consumed one at a time, in the order returned. A failed consume is not
        // logged and does not stop the loop.
        purchasesResult.forEach { purchase ->
            val result = iapClientHelper.consume(purchaseId = purchase.purchaseId)
            result.let {
                if (it.isSuccess) {
                    NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
                }
            }
        }
    }

    override suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, success: Boolean): Boolean {
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")

        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR,"[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason")
            return false
        }
        return false
    }

    override suspend fun queryPurchases(): Result<List<NUISamsungStoreOwnedPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        // Unlike the other methods, a query failure here becomes a successful empty list, which
        // looks the same to callers as having no purchases.
        val result = iapClientHelper.queryPurchases().getOrElse {
            return Result.success(emptyList())
        }
        NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")
        return Result.success(value = result.map { NUISamsungStoreOwnedPurchase(it) })
    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUISamsungStoreVendorManager")
        // This guard lets dispose run before initialize without throwing. The helper is not
        // reassigned afterwards, so isReadyVendor then depends on what the destroyed helper's
        // isReady returns.
        if (::iapClientHelper.isInitialized) {
            iapClientHelper.destroy()
        }
    }
}
