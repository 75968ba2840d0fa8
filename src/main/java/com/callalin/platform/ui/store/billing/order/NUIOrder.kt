/*
 * Runs one store transaction through an ordered list of order states via a handler built for its
 * request type, starting with a vendor check while the transaction is still Initialized. Any
 * exception stops the run, is recorded on the transaction if it is a store error, and sends
 * control to the handler's fail path.
 */
package com.callalin.platform.ui.store.billing.order

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandler
import com.callalin.platform.ui.store.billing.order.process.NUIOrderStateHandlerFactory
import com.callalin.platform.ui.store.billing.order.state.FailState
import com.callalin.platform.ui.store.billing.order.state.VendorCheckState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

internal class NUIOrder(
    private val transaction: NUIStoreMutableTransaction,
    requestAPIType: RequestAPIType
) {
    enum class RequestAPIType(val rawValue: String) {
        Purchase("purchase"),
        Restore("restore"),
        StampRestore("stamp_restore")
    }

    private val stateHandler: NUIOrderStateHandler = NUIOrderStateHandlerFactory.create(
        transaction = transaction,
        requestAPIType = requestAPIType.rawValue
    )

    /**
     * The lambda is called only after the vendor check, so a list that branches on
     * transaction.status sees the status as that check left it.
     */
    suspend fun process(stateList: () -> List<NUIOrderState>) {

        runCatching {
            if (transaction.status == NUIStoreTransactionStatus.Initialized) {
                stateHandler.process(VendorCheckState(transaction))
            }

            stateList().apply {
                // An empty list is treated as an unknown order state and goes to the fail path
                // instead of finishing quietly.
                if (this.isEmpty()) {
                    throw NUIStoreErrors.billingUnknownOrderStateError()
                } else {
                    forEach { stateHandler.process(it) }
                }
            }

        }.onFailure {
            // Throwables that are not store errors leave transaction.error untouched but still
            // reach processFail below.
            if (it is NUIStoreError) {
                transaction.apply {
                    this.error = it
                }
            } else {
                NUIStoreLog.e(Store.BILLING, "error is not store error. error:${it}")
            }

            stateHandler.processFail(
                FailState(
                    transaction = transaction
                )
            )
        }

        NUIStoreLog.dd("order completed.")
    }
}
