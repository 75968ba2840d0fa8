/*
 * Settles a completed vendor payment for the transaction's first product. Non-consumable and
 * auto-renewable products are acknowledged through a subscription-capable vendor, consumables are
 * consumed, and any other type fails. Each call that reaches the vendor then copies the vendor's
 * country code onto the transaction. A failed Result is rethrown as the store error, so process
 * either returns normally or throws.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor

internal class VendorConsumeState(
    override val transaction: NUIStoreMutableTransaction
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.PaymentCompleted

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to consume at vendor.")
        // Only the first product is settled, and an empty product list throws a parameter error
        // instead.
        transaction.products.firstOrNull()?.run {
            val result = when (productType) {
                NUIProductType.NonConsumable,
                NUIProductType.AutoRenewable ->
                    acknowledgePurchase()

                NUIProductType.Consumable ->
                    consumePurchase()

                else -> Result.failure(
                    NUIStoreErrors.unknownError("Not supported ProductType.")
                )
            }
            result.onSuccess {
                NUIStoreLog.dd("[consumePurchase - success]")
            }.onFailure {
                val error = it as NUIStoreError
                NUIStoreLog.dd("[consumePurchase - fail] error:$error")
                // Rethrowing turns the failed Result into an exception, so the caller of process
                // sees the failure rather than a return value.
                throw error
            }
        } ?: throw NUIStoreErrors.billingParameterInvalidError(
            "in VendorConsumeState, transaction.products is empty."
        )
    }

    private suspend fun acknowledgePurchase(): Result<Unit> {
        val vendor = NUIVendorHolder.get.vendor
        // Acknowledging needs the NUISubscriptionVendor capability. A vendor without it yields a
        // failure result, and the country code is then left unchanged.
        return if (vendor is NUISubscriptionVendor) {
            val result = vendor.acknowledgePurchase(transaction.vendorToken)
            transaction.vendorCountryCode = vendor.countryCode
            result
        } else {
            Result.failure(
                NUIStoreErrors.unknownError("Not implements NUISubscriptionVendor.")
            )
        }
    }

    private suspend fun consumePurchase(): Result<Unit> {
        val result = NUIVendorHolder.get.vendor.consumePurchase(transaction.vendorToken)
        // The country code is read after the call no matter how it ended, so it is recorded even
        // when consumption fails.
        transaction.vendorCountryCode = NUIVendorHolder.get.vendor.countryCode
        return result
    }
}
