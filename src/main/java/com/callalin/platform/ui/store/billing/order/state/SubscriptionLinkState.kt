/*
 * Links an already issued stamp subscription to the vendor purchase data held on the transaction.
 * The process method needs a non-empty stampId, which SubscriptionIssueState stores on success,
 * and non-empty purchaseData; if either is missing it logs and throws a parameter error. Otherwise
 * it sends a SubscriptionLink request carrying the store ticket. On success it overwrites the
 * transaction's userId and stampId with the server's values. Call failures are logged and rethrown
 * as stamp errors.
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

internal class SubscriptionLinkState(
    override val transaction: NUIStoreMutableTransaction
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.Purchased

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to subscription link at stamp.")

        val stampId = transaction.stampId
        val purchaseData = transaction.purchaseData

        // This check runs before any network call, and the log records the whole transaction text
        // for diagnosis.
        if (stampId.isEmpty() || purchaseData.isEmpty()) {
            NUIStoreLog.e(
                Store.BILLING, "[purchase - failed] Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData",
                mapOf(
                    NUIStoreLog.StoreFeatureKey.StoreTransaction to transaction.toString()
                )
            )
            throw NUIStoreErrors.billingParameterInvalidError("Parameter is invalid. stampId:$stampId, purchaseData:$purchaseData")
        }

        val sdkApi = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.SubscriptionLink(
                NUIStore.ticket,
                stampId,
                purchaseData
            )
        )

        val apiService = NXPStampApiService()
        apiService.subscriptionLink(sdkApi)
            .onSuccess { response ->
                NUIStoreLog.dd("[subscription link - success] response:$response")

                // Both ids are checked before either is written, so a response missing one of them
                // never leaves the transaction half-updated.
                if (response.userId.isEmpty() || response.subscriptionId.isEmpty()) {
                    throw NUIStoreErrors.serverResponseInvalidError()
                }

                transaction.userId = response.userId
                // The subscription id returned by the server replaces the one that was sent in the
                // request.
                transaction.stampId = response.subscriptionId
            }
            .onFailure { error ->
                val nxpError = error as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[subscription link - fail]",
                    mapOf(
                        NUIStoreLog.StoreFeatureKey.StoreError to nxpError.toJsonString().toString()
                    )
                )
                throw NUIStoreErrors.stampError(nxpError)
            }
    }
}
