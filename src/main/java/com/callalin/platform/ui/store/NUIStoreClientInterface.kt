package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIVendorType

/**
 * Purchase and restore return an error plus transactions pair instead of Result, so partial
 * results survive an error.
 */
internal interface NUIStoreClientInterface {
    /**
     * With version 1, restore skips delivery checks and returns a null error.
     */
    var deliveryVersion: Int
    var storeInitialized: Boolean
    val vendorInitialized: Boolean
    val marketType: String
    val vendorType: NUIVendorType

    /**
     * 아웃 앱 구매
     * param : context
     * param : observer -> 아웃 앱 구매 완료 시 콜백
     * */
    suspend fun setOutOfAppPurchasesObserver(context: Context, observer: () -> Unit)

    /**
     * The success value is untyped Any?.
     */
    suspend fun getProducts(context: Context, param: NUIProductsParams): Result<Any?>

    suspend fun checkPurchasableItem(context: Context, productKey: String): Result<Any?>

    suspend fun purchase(
        activity: Activity?,
        param: NUIPurchaseParams,
    ): Pair<NUIStoreError?, List<NUIStoreTransaction>>

    suspend fun restore(
        activity: Activity?,
        param: NUIRestoreParams
    ): Pair<NUIStoreError?, List<NUIStoreTransaction>>

    suspend fun getOoapEntitlements(context: Context, param: NUIGetOoapEntitlementsParams): Result<Any?>

    /**
     * Returns the error object directly rather than a Result.
     */
    suspend fun deliverOoapEntitlement(context: Context, param: NUIDeliverOoapEntitlementParams): NUIStoreError

    fun openSubscriptionManagement(activity: Activity?, productId: String)

    fun openPaymentMethodsManagement(activity: Activity?)

    fun requestStoreReview(activity: Activity?)

}
