/*
 * Asks the stamp service about the transaction's first product and writes the returned
 * availableQuantity, multiQuantityEnabled and restricted values back onto that product object. The
 * request carries only the ticket, the market type and the productId. An empty product list fails
 * before any request is made. A failed call is logged and rethrown as a stamp error.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

internal class ProductInfoCheckState(
    override val transaction: NUIStoreMutableTransaction
) : NUIOrderState {

    override val status = NUIStoreTransactionStatus.ProductInfoChecked

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to check product at stamp.")

        // As in IssueState, only the first product is checked.
        val product = transaction.products.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in ProductInfoCheckState, transaction.products is empty.")

        val info = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Product(
                ticket = NUIStore.ticket,
                market = NUIStore.marketType,
                productId = product.productId,
            )
        )

        val service = NXPStampApiService()
        val serviceResponse = service.product(info)
        serviceResponse
            .onSuccess { result ->
                NUIStoreLog.dd("[product info - success] response:${result}")
                // The product is changed in place, so later states that read transaction.products
                // see these values.
                product.availableQuantity  = result.availableQuantity
                product.multiQuantityEnabled = result.multiQuantityEnabled
                product.restricted = result.restricted
            }
            .onFailure {
                // The failure is treated as an NXPError so that its JSON form can be logged and
                // wrapped before it is thrown out of process.
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[product info - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
                throw NUIStoreErrors.stampError(error)
            }
    }

}
