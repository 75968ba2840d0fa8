/*
 * Declares the store client contract: initialization state, vendor identity, product lookup,
 * purchase, restore, out-of-app entitlement fetching and delivery, and store management screens.
 * Suspending calls report outcomes either as Result or as a nullable error paired with
 * transactions, so callers must check the error half as well.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.model.NUIDeliverOoapEntitlementParams
import com.callalin.platform.ui.store.model.NUIGetOoapEntitlementsParams
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIOoapEntitlement
import com.callalin.platform.ui.store.model.NUIStoreItem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIVendorType

internal interface NUIStoreClientInterface {
    /**
     * RestoreBlock skips result classification and logging and returns a null error when this
     * equals 1.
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

    suspend fun getProducts(context: Context, params: NUIProductsParams): Result<List<NUIStoreProduct>>

    suspend fun checkPurchasableItem(context: Context, itemCode: String): Result<NUIStoreItem>

    /**
     * The transaction half is non-null, so a transaction value comes back even when an error is
     * set.
     */
    suspend fun purchase(
        activity: Activity,
        params: NUIPurchaseParams,
    ): Pair<NUIStoreError?, NUIStoreTransaction>

    suspend fun restore(
        activity: Activity?,
        params: NUIRestoreParams
    ): Pair<NUIStoreError?, List<NUIStoreTransaction>>

    suspend fun getOoapEntitlements(context: Context, params: NUIGetOoapEntitlementsParams): Result<List<NUIOoapEntitlement>>

    /**
     * The return type is non-null, so success is also expressed as an NUIStoreError value, as
     * RestoreBlock does with billingDeliverySuccess.
     */
    suspend fun deliverOoapEntitlement(context: Context, params: NUIDeliverOoapEntitlementParams): NUIStoreError

    fun openSubscriptionManagement(activity: Activity, productId: String?)

    fun openPaymentMethodsManagement(activity: Activity)

    fun requestStoreReview(activity: Activity)

}
