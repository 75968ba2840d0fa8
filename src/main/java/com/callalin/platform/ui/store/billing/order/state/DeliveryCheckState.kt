/*
 * Runs the delivery-check step of an order: it checks that the transaction has a stampId, asks an
 * NUIBillingDeliveryTracker for that stamp's status, and records the status on the shared
 * transaction. It then returns normally or throws, depending on the status. A preset forceError is
 * thrown before any of this happens. The stampId must already be on the transaction; IssueState
 * writes it there when an issue succeeds.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.delivery.NUIBillingDeliveryTracker
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

internal class DeliveryCheckState(
    override val transaction: NUIStoreMutableTransaction,
    val forceError: NUIStoreError? = null,
) : NUIOrderState {
    override val status = NUIStoreTransactionStatus.Finished

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to check delivery status at stamp.")
        // Throwing here skips the tracker call entirely, so deliveryStatus on the transaction
        // stays as it was.
        forceError?.let { throw it }

        val stampId = transaction.stampId
        // An empty id cannot be tracked, so it is reported as an invalid parameter rather than as
        // a failed delivery.
        if (stampId.isEmpty()) {
            NUIStoreLog.e(
                Store.BILLING,
                "[delivery check - failed] Parameter is invalid. stampId:$stampId",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString()))
            throw NUIStoreErrors.billingParameterInvalidError("Parameter is invalid. stampId:$stampId")
        }

        val tracker = NUIBillingDeliveryTracker(stampId)
        val deliveryCheck: Pair<NXPStampStatus, NUIStoreError?> = tracker.start()
        val stampStatus = deliveryCheck.first
        val stampError = deliveryCheck.second

        // The status is stored before the branch below, so it stays on the transaction even when
        // this step then throws.
        transaction.deliveryStatus = stampStatus

        // Only Finished lets process return normally; Refund and every other status throw.
        when(stampStatus){
            NXPStampStatus.Finished ->
                NUIStoreLog.dd("finished transaction.")
            NXPStampStatus.Refund -> {
                NUIStoreLog.dd("refunded transaction.")
                throw NUIStoreErrors.unknownError(internalDesc = "Refunded transaction. stampStatus:$stampStatus")
            }
            else -> {
                NUIStoreLog.dd("failed transaction.")
                // The tracker's own error is preferred; if it is null, an unknown error carrying
                // the status is thrown instead.
                throw stampError ?: NUIStoreErrors.unknownError(internalDesc = "Unable to check error. stampStatus:$stampStatus")
            }
        }
    }
}
