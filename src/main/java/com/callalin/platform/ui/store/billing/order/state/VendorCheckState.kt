/*
 * Confirms with the active vendor that the transaction's first product can be bought, and stores
 * the vendor's product details on the transaction. The process method trims and validates the
 * product id, then calls checkPurchasableProduct on NUIVendorHolder's vendor. It also copies the
 * vendor country code onto the transaction. A successful check stores the vendor product; a failed
 * check rethrows the vendor's error unchanged.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal class VendorCheckState(
    override val transaction: NUIStoreMutableTransaction,
    isRecover: Boolean = false
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.VendorChecked

    /**
     * The name is computed once at construction, unlike a getter; isRecover only adds the
     * "Recover" prefix.
     */
    override val stateName: String =
        if (isRecover) "Recover" + super.stateName else super.stateName

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to check product at vendor.")
        val product = transaction.products.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in VendorCheckState, transaction.products is empty.")

        // Surrounding whitespace is removed first, so an id such as "  " counts as empty and is
        // rejected.
        val vendorProductId = product.productId.trim()
        if (vendorProductId.isEmpty()) {
            throw NUIStoreErrors.billingParameterInvalidError("in VendorCheckState, ProductId is empty.")
        }

        val result = NUIVendorHolder.get.vendor.checkPurchasableProduct(vendorProductId)
        // The country code is recorded whether or not the check succeeded.
        transaction.vendorCountryCode = NUIVendorHolder.get.vendor.countryCode
        result
            .onSuccess { vendorProduct ->
                NUIStoreLog.dd("[checkPurchasableProduct - success] product:$product")
                transaction.vendorProduct = vendorProduct
            }
            .onFailure { error ->
                NUIStoreLog.dd("[checkPurchasableProduct - fail] error:$error")
                throw (error as NUIStoreError)
            }
    }
}
