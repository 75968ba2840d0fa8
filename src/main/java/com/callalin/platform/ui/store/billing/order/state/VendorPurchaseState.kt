/*
 * Starts the vendor purchase for the transaction's first product, passing the activity, trimmed
 * product id, quantity, stamp id and encrypted user id to the current vendor. After the call the
 * vendor's country code is stored on the transaction. On success the returned purchase is saved as
 * vendorPurchase, and on failure the store error is thrown.
 */
package com.callalin.platform.ui.store.billing.order.state

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal class VendorPurchaseState(
    override val transaction: NUIStoreMutableTransaction,
    val activity: Activity
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.VendorPurchased

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to purchase at vendor.")
        // Only the first product is bought, and an empty product list throws a parameter error.
        transaction.products.firstOrNull()?.let {
            // Trimming means an id of only whitespace, such as "  ", counts as empty and is
            // rejected before reaching the vendor.
            val productId = it.productId.trim()

            if (productId.isEmpty()) {
                throw NUIStoreErrors.billingParameterInvalidError(
                    "in VendorPurchaseState, ProductId is empty."
                )
            }

            NUIVendorHolder.get.vendor.purchaseProduct(
                activity,
                productId,
                it.quantity,
                transaction.stampId,
                transaction.encryptedUserId
            ).also {
                // This runs before onSuccess and onFailure, so the country code is recorded even
                // when the purchase fails and the error is rethrown.
                transaction.vendorCountryCode = NUIVendorHolder.get.vendor.countryCode
            }.onSuccess {
                NUIStoreLog.dd("[purchaseProduct - success] purchase:$it")
                transaction.vendorPurchase = it
            }.onFailure {
                val error = it as NUIStoreError
                NUIStoreLog.dd("[purchaseProduct - fail] error:$error")
                throw error
            }
        } ?: throw NUIStoreErrors.billingParameterInvalidError(
            "in VendorPurchaseState, transaction.products is empty."
        )
    }
}
