/*
 * Wraps the Samsung IAP SDK's listener-based calls into suspend functions that each return a
 * Kotlin Result. startServiceConnection must run first to set the lateinit IapHelper and its
 * operation mode; every other SDK call checks isReady and otherwise returns the shared
 * not-initialized error without suspending. Each suspend method builds a one-off listener, starts
 * the SDK call, and resumes the coroutine from the callback, turning any error code other than
 * IAP_ERROR_NONE into a failure through SamsungStoreErrorConverter. queryPurchases keeps only
 * consumable owned items, and getProductsDetailsAsync filters SDK results against the requested id
 * string.
 */
package com.callalin.platform.ui.store.vendor.samsung.client

import android.content.Context
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.samsung.android.sdk.iap.lib.constants.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * [iapHelper]를 직접적으로 접근하는 일은 없도록 Wrapper 레이어이다.
 */
internal class SamsungStoreIAPHelper {

    /**
     * Set only by startServiceConnection; isReady reads its lateinit state so no method touches it
     * before that call.
     */
    private lateinit var iapHelper: IapHelper
    /**
     * Passed to getOwnedList and shown in log messages; since it is fixed, owned-list queries only
     * ever ask for this one type.
     */
    private val productType = "item"

    /**
     * Logs the owned item, then acts as a filter: the item is returned only when isConsumable is
     * exactly true, while false or null yields null, which queryPurchases uses to drop the item.
     */
    private fun handlePurchase(purchase: OwnedProductVo): OwnedProductVo? {

        NUIStoreLog.d(
            Store.VENDOR, "Got a verified.",
            mapOf(NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to "$purchase")
        )

        return if (purchase.isConsumable == true) {
            purchase
        } else {
            null
        }
    }

    /**
     * 소모성 상품(pack 등)의 구매건을 소비 처리하고 그 결과를 반환하는 함수이다.
     */
    suspend fun consume(
        purchaseId: String
    ): Result<Unit> {
        // The early return skips the coroutine entirely, so an uninitialized helper fails at once
        // instead of suspending.
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->

            val listener = object : OnConsumePurchasedItemsListener {
                override fun onConsumePurchasedItems(
                    error: ErrorVo,
                    consumeList: ArrayList<ConsumeVo>
                ) {
                    // The error code is checked before the list, so a failed call is reported with
                    // the converted vendor error whatever the list holds.
                    if (error.errorCode != IapHelper.IAP_ERROR_NONE) {
                        NUIStoreLog.e(
                            Store.VENDOR, "Consume async got an error.",
                            mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.dump())
                        )

                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(error))
                        )
                    } else if (consumeList.isEmpty()) {
                        // An empty consume list with no error is treated as the purchase no longer
                        // being owned, for example consumed earlier, and is reported as a
                        // not-owned failure.
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "In consume, purchase object not exist. Already consumed."
                        )

                        continuation.resume(
                            Result.failure(
                                NUIStoreErrors.vendorItemNotOwnedError("_consumeList is null or empty")
                            )
                        )
                    } else {
                        NUIStoreLog.dd("Consume async successful.")

                        continuation.resume(Result.success(Unit))
                    }
                }
            }

            // The SDK call starts inside the suspend block after the listener exists, so the
            // callback's resume always has a waiting continuation to wake.
            iapHelper.consumePurchasedItems(purchaseId, listener)
        }
    }

    /**
     * 클라이언트 해제 로그를 남긴다.
     */
    fun destroy() {
        // Only logs; iapHelper stays set, so isReady still returns true after this call.
        NUIStoreLog.dd("Destroying the IAP Client.")
    }

    /*
     상품 정보를 조회하고, 요청한 productIds에 포함된 상품만 결과로 돌려준다.
     */
    suspend fun getProductsDetailsAsync(productIds: String): Result<List<ProductVo>> {
        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->

            val listener = object : OnGetProductsDetailsListener {
                override fun onGetProducts(error: ErrorVo, productList: ArrayList<ProductVo>) {
                    if (error.errorCode != IapHelper.IAP_ERROR_NONE) {
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "Get ProductDetails Response($productType) - Got an error",
                            mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.dump())
                        )

                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(error))
                        )
                    } else {

                        NUIStoreLog.dd("Response from Get ProductDetails($productType). productList: ${productList.map { "ProductVo(${it.dump()})" }}")

                        // The check is String.contains on the raw productIds text, so an item
                        // "pack1" is kept when productIds is "pack1,pack2"; items whose id does
                        // not occur in that text are discarded.
                        val filteredList = productList.filter {
                            productIds.contains(it.itemId)
                        }

                        continuation.resume(Result.success(filteredList))
                    }
                }
            }

            // The same productIds string goes to the SDK unchanged and is reused by the filter in
            // the callback.
            iapHelper.getProductsDetails(productIds, listener)
        }
    }

    fun isReady(): Boolean {

        // Lateinit check through the property reference; it becomes true after the first
        // startServiceConnection and never returns to false.
        return ::iapHelper.isInitialized
    }

    /**
     * 유효한 결제건을 조회하는 함수
     */
    suspend fun queryPurchases(): Result<List<OwnedProductVo>> {

        if (!isReady()) return Result.failure(notInitializedError)

        return suspendCancellableCoroutine { continuation ->

            val listener = object : OnGetOwnedListListener {
                override fun onGetOwnedProducts(
                    error: ErrorVo,
                    ownedList: ArrayList<OwnedProductVo>
                ) {

                    if (error.errorCode != IapHelper.IAP_ERROR_NONE) {
                        NUIStoreLog.e(
                            Store.VENDOR,
                            "Querying purchases($productType) got an error.",
                            mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.dump())
                        )

                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(error))
                        )
                    } else {
                        NUIStoreLog.dd("Querying purchases successful.")

                        // A new list is built so only items passing handlePurchase are returned;
                        // an empty ownedList gives a successful empty list rather than a failure.
                        val list = arrayListOf<OwnedProductVo>()

                        ownedList.forEach { ownedProduct ->
                            handlePurchase(ownedProduct)?.let {
                                list.add(ownedProduct)
                            }
                        }

                        continuation.resume(Result.success(list))
                    }
                }
            }

            // Asks only for owned products of productType, so other types never reach
            // handlePurchase.
            iapHelper.getOwnedList(productType, listener)
        }
    }

    /**
     * 실제 결제를 요청하는 부분
     * [startServiceConnection]가 성공적으로 완료 되어야 사용할 수 있다.
     */
    suspend fun startPaymentFlow(
        productId: String,
        obfuscatedAccountId: String,
        obfuscatedProfileId: String
    ): Result<PurchaseVo> {
        if (!isReady()) return Result.failure(notInitializedError)


        return suspendCancellableCoroutine { continuation ->

            val listener = object : OnPaymentListener {

                // purchase is nullable even when no error is reported, so both the error code and
                // the null case are handled before success is returned.
                override fun onPayment(error: ErrorVo, purchase: PurchaseVo?) {

                    if (error.errorCode != IapHelper.IAP_ERROR_NONE) {
                        if (error.errorCode == 1) {//User Canceled
                            NUIStoreLog.v("Start Payment Response - User canceled the purchase.")
                        } else {
                            NUIStoreLog.e(
                                Store.VENDOR, "Start Payment Response - Got an error.",
                                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.dump())
                            )
                        }

                        continuation.resume(
                            Result.failure(SamsungStoreErrorConverter.convertCode(error))
                        )
                    } else {
                        NUIStoreLog.d(
                            Store.VENDOR, "Response from Get Start Payment.",
                            mapOf(
                                NUIStoreLog.StoreFeatureKey.StoreVendorTransaction to (purchase?.dump()
                                    ?: "null")
                            )
                        )

                        // A success code without a purchase object is reported as a user-cancel
                        // error, so callers never receive a null PurchaseVo inside a success.
                        if (purchase == null) {
                            continuation.resume(
                                Result.failure(
                                    NUIStoreErrors.vendorPurchaseUserCancelError("_purchaseVo is null.")
                                )
                            )
                        } else {
                            NUIStoreLog.v("Start Payment Response - Successful purchase.")

                            continuation.resume(Result.success(purchase))
                        }
                    }
                }
            }

            // The account and profile ids are forwarded to startPayment exactly as given, with no
            // checks in this method.
            iapHelper.startPayment(productId, obfuscatedAccountId, obfuscatedProfileId, listener)
        }
    }

    /**
     * Samsung IAP Mode 설정.
     * 개발, 운영 등.
     */
    private val IAP_MODE: HelperDefine.OperationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION

    /**
     * Samsung IAP Helper를 초기화 하는 함수.
     */
    fun startServiceConnection(context: Context): Result<Unit> {
        /**
         * Create instance
         */
        iapHelper = IapHelper.getInstance(context)

        /**
         * Set IAP Mode
         */
        iapHelper.setOperationMode(IAP_MODE)

        // Always succeeds; calling it again replaces iapHelper with whatever getInstance returns
        // for the new context and reapplies the mode.
        return Result.success(Unit)
    }

    /**
     * Built once while the object is constructed; the same instance is returned by every not-ready
     * guard in the class.
     */
    private val notInitializedError = NUIStoreErrors.vendorNotInitializedError("IAPHelper is not ready. Try startServiceConnection().")

    /**
     * Runs after the property initializers declared above it, including notInitializedError,
     * because Kotlin runs initializers and init blocks in declaration order.
     */
    init {
        NUIStoreLog.dd("Create SamsungStore IAP Helper.")
    }

}
