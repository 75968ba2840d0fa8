/*
 * Implements the store client for the not-initialized state. Every suspending query, purchase,
 * restore and delivery call reports the single reasonError passed to the constructor, while the
 * management screens, the review request and observer registration do nothing.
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
import com.callalin.platform.ui.store.model.NUIStoreTransactionFinalStatus
import com.callalin.platform.ui.store.model.NUIVendorType

internal class NUIStoreNotInitializedImpl(private val reasonError: NUIStoreError) : NUIStoreClientInterface {

    /**
     * These defaults report that neither the store nor the vendor is initialized, with delivery
     * version 0, an empty market type and an UNKNOWN vendor type.
     */
    override var deliveryVersion: Int = 0
    override var storeInitialized: Boolean = false
    override var vendorInitialized: Boolean = false
    override var marketType: String = ""
    override var vendorType: NUIVendorType = NUIVendorType.UNKNOWN

    override suspend fun checkPurchasableItem(
        context: Context,
        productId: String
    ): Result<NUIStoreItem> {
        return Result.failure(reasonError)
    }

    override suspend fun deliverOoapEntitlement(context: Context, params: NUIDeliverOoapEntitlementParams): NUIStoreError {
        return reasonError
    }

    override suspend fun getOoapEntitlements(context: Context, params: NUIGetOoapEntitlementsParams): Result<List<NUIOoapEntitlement>> {
        return Result.failure(reasonError)
    }

    override suspend fun getProducts(
        context: Context,
        params: NUIProductsParams
    ): Result<List<NUIStoreProduct>> {
        return Result.failure(reasonError)
    }

    /**
     * No screen is opened in this state.
     */
    override fun openPaymentMethodsManagement(activity: Activity) {
    }

    override fun openSubscriptionManagement(activity: Activity, productId: String?) {
    }

    /**
     * Returns the error in two places: as the first element and inside a Failed transaction that
     * echoes the requested products, so callers reading either part see the failure.
     */
    override suspend fun purchase(activity: Activity, params: NUIPurchaseParams): Pair<NUIStoreError?, NUIStoreTransaction> {
        return Pair(reasonError, NUIStoreTransaction(NUIStoreTransactionFinalStatus.Failed, params.products, error = reasonError))
    }

    override fun requestStoreReview(activity: Activity) {
    }

    /**
     * No transactions are returned, only the error.
     */
    override suspend fun restore(activity: Activity?, params: NUIRestoreParams): Pair<NUIStoreError?, List<NUIStoreTransaction>> {
        return Pair(reasonError, emptyList())
    }

    /**
     * The callback is dropped and never called.
     */
    override suspend fun setOutOfAppPurchasesObserver(context: Context, callback: () -> Unit) {
    }
}
