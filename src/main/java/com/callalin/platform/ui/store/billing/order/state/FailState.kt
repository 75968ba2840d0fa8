/*
 * Handles a failed order by making sure the transaction carries an error and by logging that
 * error. If no earlier step stored one, a billing invalid-fail-state error is assigned, so a
 * failed transaction never ends this step with a null error.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIVendorErrorCodeConstants
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * Order state for a failed transaction
 */
internal class FailState(
    override val transaction: NUIStoreMutableTransaction
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.Failed

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Failure during processing.")

        if(transaction.error == null) {
            NUIStoreLog.dd("[Billing] in FailState, unknown issue.")
            transaction.error = NUIStoreErrors.billingInvalidFailStateError()
        }

        transaction.error?.let {
            // A user cancellation is matched by its raw code value and is not logged as an error;
            // any other code is logged together with the full transaction.
            if(it.code != NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue) {
                NUIStoreLog.e(
                    Store.BILLING,
                    "Failure during processing. code:${it.code}, message:${it.errorDescription}",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString())
                )
            }
        }
    }
}
