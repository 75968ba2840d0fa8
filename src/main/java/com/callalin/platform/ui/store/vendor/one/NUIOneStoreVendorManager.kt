/*
 * Adapts the OneStore billing client, held in a lateinit OneStorePurchaseClientHelper, to the
 * shared NUIVendor and NUITestSupportVendor contracts. initialize() must succeed first: it reads
 * the license key, builds the helper and starts its connection, and every other operation checks
 * isReadyVendor() before touching the helper. Each operation calls one or more helper methods,
 * unwraps their Result and returns early on the first failure. Raw vendor products and purchases
 * are wrapped as NUIOneStoreProduct, NUIOneStorePurchase or NUIVendorInvalidProduct. dispose()
 * destroys the helper but leaves the field assigned, so readiness afterwards comes from the
 * helper's own isReady().
 */
package com.callalin.platform.ui.store.vendor.one

import android.app.Activity
import android.content.Context
import android.util.Log

import com.gaa.sdk.base.Logger
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.store.NXPStorePreference
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.model.NUIMarketType
import com.callalin.platform.ui.store.model.NUIProduct
import com.callalin.platform.ui.store.model.NUIPurchase
import com.callalin.platform.ui.store.vendor.common.NUITestSupportVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendor
import com.callalin.platform.ui.store.vendor.common.NUIVendorInvalidProduct
import com.callalin.platform.ui.store.vendor.one.client.OneStorePurchaseClientHelper

internal class NUIOneStoreVendorManager : NUIVendor, NUITestSupportVendor {
    override val marketType: String
        get() = NUIMarketType.One.rawValue

    override val name: String
        get() = "OneStore"

    // 국가 코드 반환, 일부 벤더에만 사용하는 변수이므로 공백으로 처리함
    override val countryCode: String
        get() = ""

    /**
     * The map's toString() renders as "{vendorIAPVersion=21.04.00}". The same version literal is
     * logged separately in initialize, so both places must change together.
     */
    override val internalInfo: String
        get() = mapOf(
            "vendorIAPVersion" to "21.04.00"
        ).toString()

    private val notInitializedFailureReason = "OneStorePurchaseClientHelper is not ready. Try initialize()."
    /**
     * The error is built once when the manager is constructed. Every not-ready failure in this
     * class returns this same instance.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError(notInitializedFailureReason)

    /**
     * One Store In-App Payments SDK 의 PurchaseClient 관리 Helper 클래스
     */
    private lateinit var purchaseClientHelper: OneStorePurchaseClientHelper

    /**
     * In-App Payments PurchaseClient 와의 Connect 가 정상인지 여부를 나타낸다.
     */
    override fun isReadyVendor(): Boolean {
        // isInitialized is checked first because reading an unassigned lateinit property throws
        // UninitializedPropertyAccessException. && short-circuits before isReady() can be reached.
        return ::purchaseClientHelper.isInitialized && purchaseClientHelper.isReady()
    }

    /**
     * In-App Payments PurchaseClient 이 초기화되지 않음을 나타낸다.
     */
    override fun isNotReadyVendor(): Boolean {
        return !isReadyVendor()
    }

    override suspend fun initialize(context: Context): Result<Unit> {
        // A repeated call on a live connection returns success without building a new helper or
        // reconnecting.
        if (isReadyVendor()) {
            // 최초 Initialize() 완료 이후 호출되는 Initialize() 인 경우 성공을 반환
            return Result.success(Unit)
        }

        // Reaching here means a helper exists but is not ready. Any connection state other than
        // the ones tested below falls through to building a new helper without dispose().
        if (::purchaseClientHelper.isInitialized) {
            val connectionState = purchaseClientHelper.getConnectionState()
            // 1: connecting
            if (connectionState == 1) {
                // 다른 Task 의 Connect 작업이 진행 중이므로, 완료를 대기하지 않고 오류를 반환한다.
                NUIStoreLog.dd("In initialize, Failed to PurchaseClient setup Connecting.")
                return Result.failure(NUIStoreErrors.vendorAnotherInProgressError())
            }
            // 0: disconnected, 3: closed
            if (connectionState == 0 || connectionState == 3) {
                // 연결 상태가 오류인 상태이므로, 책임소재에 대한 정보를 로그로 남기고 리소스 정리를 수행 후 다시 연결을 시도한다.
                NUIStoreLog.dd("In initialize, Failed to BillingClient setup Close or Disconnected(.$connectionState)")
                // The old helper is destroyed before the field is overwritten further down, so the
                // replaced client is not left connected.
                dispose()
            }
        }

        NUIStoreLog.dd("one-store iap sdk version: [21.04.00]")
        NUIStoreLog.dd("[initialize] Process initialize, context:${context}")

        // 로그 레벨 설정
        Logger.setLogLevel(Log.VERBOSE)

        // The key is read from preferences on every initialize attempt, so a key stored after an
        // earlier failure is picked up on retry.
        val licenseKey = NXPStorePreference.licenseKeyForOneStore
        if (licenseKey.isEmpty()) {
            // 초기화 과정에서 조회한 licenseKey 가 비어있을 경우 Initialize 실패로 간주한다.
            val oneStoreLicenseErrorMessage = "Unknown licenseKey."
            NUIStoreLog.e(Store.VENDOR, "$oneStoreLicenseErrorMessage licenseKey is empty.")
            return Result.failure(NUIStoreErrors.storeInitializeFailError(oneStoreLicenseErrorMessage))
        }

        // The helper is assigned before the connection result is known. After a failed connection,
        // the next initialize still finds an initialized helper and inspects its connection state.
        purchaseClientHelper = OneStorePurchaseClientHelper(licenseKey)

        return purchaseClientHelper.startServiceConnection(context)
    }

    override fun dispose() {
        NUIStoreLog.dd("[dispose] NUIOneStoreVendorManager")
        // The guard avoids touching the lateinit field before initialize has assigned it. The
        // field is not cleared, so a later initialize sees the destroyed helper's connection
        // state.
        if (::purchaseClientHelper.isInitialized) {
            purchaseClientHelper.destroy()
        }
    }

    override suspend fun requestProducts(productIds: List<String>): Result<List<NUIProduct>> {
        NUIStoreLog.dd("[requestProducts] productIds:${productIds}")

        // Readiness is checked before the list is validated, so an empty list on an unready vendor
        // reports the not-initialized error.
        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        if (productIds.isEmpty()) {
            val oneStoreProductSkuErrorMessage = "productIds is empty."
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(oneStoreProductSkuErrorMessage))
        }

        val skuDetailsParamsResult = purchaseClientHelper.queryProductDetails(productIds)

        // The return inside getOrElse is a non-local return from requestProducts, because
        // getOrElse is inline. It forwards the helper's failure unchanged.
        val skuDetailsList = skuDetailsParamsResult.getOrElse { return Result.failure(it) }
        NUIStoreLog.dd("In requestProducts, Finished queryProductDetailsAsync(count:${productIds.size}). ProductDetails result list count:${skuDetailsList.size}")

        // Example: requesting [a, b, c] with details returned for c and a yields [product c,
        // product a, invalid b]. Found products keep the vendor's order, and the missing IDs
        // follow in request order. removeAll drops every duplicate of a found ID.
        val tempProductIdList = productIds.toMutableList()
        val skuDetails = mutableListOf<NUIProduct>()
        skuDetailsList.forEach { productSkuDetail ->
            tempProductIdList.removeAll {
                it == productSkuDetail.productId
            }
            skuDetails.add(NUIOneStoreProduct(productSkuDetail))
        }

        tempProductIdList.forEach { tempProductId ->
            skuDetails.add(NUIVendorInvalidProduct(tempProductId))
        }

        return Result.success(skuDetails)
    }

    override suspend fun checkPurchasableProduct(productId: String): Result<NUIProduct> {
        NUIStoreLog.dd("[checkPurchasableProduct] productId:${productId}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        // The trimmed value is only used for the emptiness check. The query below sends the
        // original productId, so " x " is looked up with its spaces.
        val trimmedProductId = productId.trim()
        if (trimmedProductId.isEmpty()) {
            val productIdParameterInvalidMessage = "In checkPurchasableProduct, productId parameter is invalid. productId:${productId}"
            NUIStoreLog.e(Store.VENDOR, productIdParameterInvalidMessage)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(productIdParameterInvalidMessage))
        }

        val skuDetailsParamsResult = purchaseClientHelper.queryProductDetails(listOf(productId))

        val skuDetailList = skuDetailsParamsResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In checkPurchasableProduct, Finished queryProductDetails.")

        // Matching is by exact ID. An empty detail list and a list without this ID both end as an
        // unregistered-product failure.
        val matchedProduct = skuDetailList.firstOrNull { it.productId == productId }
        return if (matchedProduct != null) {
            /// success purchasable
            Result.success(NUIOneStoreProduct(matchedProduct))
        } else {
            /// failed unregistered
            Result.failure(NUIStoreErrors.vendorUnregisteredProductError())
        }
    }

    override suspend fun purchaseProduct(
        activity: Activity,
        productId: String,
        quantity: Int,
        payload: String,
        encryptedUserId: String
    ): Result<NUIPurchase> {
        NUIStoreLog.dd("[purchaseProduct] productId:${productId} quantity:${quantity} payload:${payload} activity:${activity}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        val trimmedProductId = productId.trim()
        if (trimmedProductId.isEmpty()) {
            val productIdParameterInvalidMessage = "In purchaseProduct, productId parameter is invalid. productId:${productId}"
            NUIStoreLog.e(Store.VENDOR, productIdParameterInvalidMessage)
            return Result.failure(NUIStoreErrors.vendorEmptyProductIdentifiersError(productIdParameterInvalidMessage))
        }

        // OneStore 의 스토어 코드를 가져온다. (국가코드로 사용되어 별칭으로 여긴다.)
        val storeCodeResult = purchaseClientHelper.getStoreInfo()
        // If the result holds neither a value nor an exception, the unhandled-vendor error is
        // returned instead. The store code is resolved before the purchase flow starts, so a
        // lookup failure never launches the purchase UI.
        val storeCode = storeCodeResult.getOrNull()
            ?: return Result.failure(
                storeCodeResult.exceptionOrNull()
                    ?: NUIStoreErrors.vendorUnhandledError("Unexpected one store information failure results.")
            )

        // OneStore launchPurchaseFlow Call.
        val purchaseResult =
            purchaseClientHelper.launchPurchaseFlow(activity, productId, quantity, payload, encryptedUserId)

        // Purchase failures, including user cancellation as reported by the helper, are passed
        // through unchanged.
        val purchaseSuccessData = purchaseResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In purchaseProduct, PurchasesUpdated(Vendor Purchase) successful.")

        // The store code fetched above is attached to the purchase and serves as its country
        // alias.
        return Result.success(NUIOneStorePurchase(purchaseSuccessData, storeCode))
    }

    override suspend fun consumePurchase(consumeToken: String): Result<Unit> {
        NUIStoreLog.dd("[consumePurchase] consumeToken:${consumeToken}")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        // Only an empty token is rejected here. Unlike product IDs, the token is not trimmed.
        if (consumeToken.isEmpty()) {
            val message = "In consumePurchase, consumeToken parameter is invalid."
            NUIStoreLog.e(Store.VENDOR, message)
            return Result.failure(NUIStoreErrors.vendorParameterInvalidError(message))
        }

        // 컨텐츠 소비가 되지 않은 소모성 상품 조회 요청
        val purchasesResult = purchaseClientHelper.queryPurchases()

        // A failed query is reported as item-not-owned, with the query's exception attached as the
        // cause.
        val unhandledPurchaseList = purchasesResult.getOrNull()
            ?: return Result.failure(
                NUIStoreErrors.vendorItemNotOwnedError(
                    "Failed queryPurchases()",
                    purchasesResult.exceptionOrNull()
                )
            )

        // The token must belong to a purchase returned by queryPurchases(). Reaching this point
        // means the query succeeded, so the failure below carries a null cause.
        val vendorPurchase = unhandledPurchaseList.firstOrNull { vendorPurchase ->
            vendorPurchase.purchaseToken == consumeToken
        }
        if (vendorPurchase == null) return Result.failure(
            NUIStoreErrors.vendorItemNotOwnedError("Failed queryPurchases()", purchasesResult.exceptionOrNull())
        )

        val consumeResult = purchaseClientHelper.consume(vendorPurchase)

        // The consume result's value is discarded, and only its failure is propagated.
        consumeResult.getOrElse { return Result.failure(it) }

        NUIStoreLog.dd("In consumePurchase, Finished consume.")

        return Result.success(Unit)
    }

    override suspend fun queryPurchases(): Result<List<NUIPurchase>> {
        NUIStoreLog.dd("[queryPurchases]")

        if (isNotReadyVendor()) {
            return Result.failure(notInitializedError)
        }

        // OneStore 의 스토어 코드를 가져온다. (국가코드로 사용되어 별칭으로 여긴다.)
        val storeCodeResult = purchaseClientHelper.getStoreInfo()
        // A store-info failure fails the whole call, while a later query failure still returns
        // success. Callers therefore cannot tell an empty purchase history from a failed query.
        val storeCode = storeCodeResult.getOrNull()
            ?: return Result.failure(
                storeCodeResult.exceptionOrNull()
                    ?: NUIStoreErrors.vendorUnhandledError("Unexpected one store information failure results.")
            )

        // 전송 대기중인 보상을 포함하여 사용자의 구매 정보 또는 구독 정보를 모두 조회한다.
        // 소모성 상품의 경우 소비처리가 이루어지지 않은 건 또한 대상에 포함된다.
        val purchasesResult = purchaseClientHelper.queryPurchases()
        // 조회 실패 시 빈 목록을 반환한다.
        val purchaseList = purchasesResult.getOrElse { return Result.success(listOf()) }

        NUIStoreLog.dd("In queryPurchases, Query purchases was successful.")

        // 소모성 상품의 경우 소비처리가 이루어지지 않은 건 또한 대상에 포함된다.
        val oneStorePurchases = purchaseList.map { vendorPurchase ->
            NUIOneStorePurchase(vendorPurchase, storeCode)
        }
        return Result.success(oneStorePurchases)
    }

    // region TestSupport

    override suspend fun clearTransactions() {
        NUIStoreLog.dd("[TestSupport] call clearTransactions().")
        // The test-support methods return no Result. When the vendor is not ready, the reason is
        // only logged.
        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In clearTransactions, Failed clearTransactions. $notInitializedFailureReason")
            return
        }

        // 소비되지 않고 남은 구매 조회 API 호출
        val purchaseQueryResult = purchaseClientHelper.queryPurchases()

        // A query failure ends the method silently, without logging.
        val purchasesList = purchaseQueryResult.getOrNull() ?: return
        NUIStoreLog.dd("[TestSupport] In clearTransactions, Consuming ${purchasesList.size} order.")
        // Purchases are consumed one at a time in list order. A failed consume is neither logged
        // nor retried, and it does not stop the loop.
        purchasesList.forEach { purchase ->
            val consumeResult = purchaseClientHelper.consume(purchase)
            if (consumeResult.isSuccess) {
                NUIStoreLog.dd("[TestSupport] In clearTransactions, Consumed. purchase: $purchase")
            }
        }
    }

    /**
     * Returns false on every path. The readiness check only decides whether an error is logged
     * first.
     */
    override suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, asSuccess: Boolean): Boolean {
        /// OneStore는 현재 미지원
        NUIStoreLog.dd("[TestSupport] call simulateOutOfAppPayment().")
        if (isNotReadyVendor()) {
            NUIStoreLog.e(Store.VENDOR, "[TestSupport] In simulateOutOfAppPayment, Failed simulateOutOfAppPayment. $notInitializedFailureReason")
            return false
        }
        return false
    }

    // endregion
}
