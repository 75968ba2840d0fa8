/*
 * Fetches products, runs purchases and restores transactions by handing each request to the vendor
 * in NUIVendorHolder or to the order and restore helpers. For product requests, vendor results are
 * mapped to store products, and failures are passed on as NUIStoreError. A purchase builds a
 * mutable transaction and fills it with the params and the vendor country code. It then runs an
 * NUIOrder over a list of payment states, with delivery states added when required. Restores are
 * handed to NUIBillingRestore, and every transaction it returns is converted with get().
 */
package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.NUIBillingRestore
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.extensions.toStoreProduct

internal class NUIBillingUniversalSystem : NUIBillingSystem {
    override suspend fun getProducts(productIds: List<String>): Result<List<NUIStoreProduct>> {
        val vendor = NUIVendorHolder.get.vendor
        return vendor.requestProducts(productIds).let {
            // The failure branch casts to NUIStoreError, so the vendor is expected to fail only
            // with that type; any other throwable ends in a ClassCastException.
            it.fold(
                onSuccess = { productDetailsList ->
                    NUIStoreLog.dd("[requestProducts - success] product:$productDetailsList")
                    val products = productDetailsList.map { product -> product.toStoreProduct() }
                    Result.success(products)
                },
                onFailure = { error ->
                    val throwError = error as NUIStoreError
                    NUIStoreLog.dd("[requestProducts - fail] error:$throwError")
                    Result.failure(throwError)
                }
            )
        }
    }

    override suspend fun purchase(
        activity: Activity,
        params: NUIPurchaseParams,
        delegate: NUIStoreViewDelegate
    ): NUIStoreTransaction {
        // The transaction starts as Initialized, and the order states run by process move it on
        // from there.
        val transaction = NUIStoreMutableTransaction(NUIStoreTransactionStatus.Initialized)
        transaction.purchaseParams = params
        transaction.vendorCountryCode = NUIVendorHolder.get.vendor.countryCode
        // The lambda builds the list of order states that process runs for this purchase.
        NUIOrder(transaction, NUIOrder.RequestAPIType.Purchase).process {
            val payment =
                NUIOrderStateFactory.getPaymentList(activity, transaction, delegate)
            // Delivery checks are only appended for delivery version 2
            if (NUIStore.deliveryVersion == 2 && transaction.needToCheckDelivery) {
                // Delivery states are appended after the payment states, so payment always comes
                // first in the list.
                payment + NUIOrderStateFactory.getDeliveryList(transaction)
            } else {
                payment
            }
        }
        // This is read only after process returns, so it reflects whatever the states wrote into
        // the transaction.
        return transaction.get()
    }

    override suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> {
        val billingRestore = NUIBillingRestore(params)
        val storeTransactionList = billingRestore.restoreAll()
        // Each mutable transaction is converted with get(); an empty restore yields an empty list.
        val userRestoredTransactionList = storeTransactionList.map {
            it.get()
        }
        return userRestoredTransactionList
    }
}
