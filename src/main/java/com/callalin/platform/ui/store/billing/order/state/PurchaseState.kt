/*
 * Sends a completed vendor purchase to the stamp service and stores the returned stamp token on
 * the shared mutable transaction. process() first checks stampId and purchaseData, then builds a
 * Purchase request from the store ticket, those two fields and the delivery type's raw value. Only
 * a success with a non-empty token lets process() return normally. An empty token or any failure
 * makes it throw. For certain stamp error codes, the vendor purchase is force-consumed before the
 * error is rethrown.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampDeliveryType
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.store.NXPStampErrorCodeConstants
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIForceConsumeState
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

internal class PurchaseState(override val transaction: NUIStoreMutableTransaction, private val deliveryType: NXPStampDeliveryType) : NUIOrderState, NUIForceConsumeState {
    override val status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.Purchased

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to purchase at stamp.")
        val stampId = transaction.stampId
        val purchaseData = transaction.purchaseData

        // Both values are required by the request, so an empty one fails the state before any
        // network call is made.
        if (stampId.isEmpty() || purchaseData.isEmpty())  {
            NUIStoreLog.e(Store.BILLING, "[purchase - failed] Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData", mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString()))
            throw NUIStoreErrors.billingParameterInvalidError("Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData")
        }

        val sdk = NXPStampApi.Sdk(NXPStampApi.SdkApi.Purchase(NUIStore.ticket, stampId, purchaseData, deliveryType.rawValue))
        val stampService = NXPStampApiService()

        val result = stampService.purchase(sdk)
        result.onSuccess { response: NXPStampPurchaseResponse ->
            NUIStoreLog.dd("[purchase - success] response:$response")
            // An empty token counts as an invalid server response. Throwing here escapes onSuccess
            // and process() itself, leaving stampToken unchanged.
            if (response.stampToken.isEmpty())  throw NUIStoreErrors.serverResponseInvalidError()
            transaction.stampToken = response.stampToken
        }.onFailure {
            val error = it as NXPError
            NUIStoreLog.e(Store.BILLING,
                "[purchase - fail]",
                mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
            )

            // Only these five codes trigger a force consume. Any other error code goes straight to
            // the throw below.
            when (error.errorCode) {
                NXPStampErrorCodeConstants.AlreadyConsumedReceipt.rawValue,
                NXPStampErrorCodeConstants.PurchaseCanceled.rawValue,
                NXPStampErrorCodeConstants.InvalidTransactionFlow.rawValue,
                NXPStampErrorCodeConstants.ExceedLimitPurchase.rawValue,
                NXPStampErrorCodeConstants.RefundCompleted.rawValue-> {
                    NUIStoreLog.e(Store.BILLING, "Receipt is invalid. force consume.", mapOf(NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString()))
                    // The force consume uses the transaction's vendor token. Execution then falls
                    // through to the same throw as every other failure.
                    handleForceConsume(transaction.vendorToken)
                }
            }

            // This is reached for every failure, including after a force consume, so a failed
            // stamp purchase never returns from process() normally.
            throw NUIStoreErrors.stampError(error)
        }
    }
}
