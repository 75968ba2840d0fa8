/*
 * Registers a subscription with the stamp server for the first product of a mutable transaction,
 * as one step in a sequence of order states. The process method builds a SubscriptionIssue request
 * from NUIStore-wide settings plus the transaction's user, product and payload fields. It sends
 * the request through a new NXPStampApiService and, on success, writes the returned subscription
 * id and encrypted user id back into the transaction. Failures surface as thrown errors, so the
 * caller gets either an updated transaction or an exception. The issue type sets the request's
 * issue value and, for Restore, a "Recover"-prefixed state name.
 */
package com.callalin.platform.ui.store.billing.order.state

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampIssueType
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

/**
 * issueType defaults to Normal, and Restore is the only value this class treats differently.
 */
internal class SubscriptionIssueState(
    override val transaction: NUIStoreMutableTransaction,
    private val issueType: NXPStampIssueType = NXPStampIssueType.Normal
) : NUIOrderState {
    override val status: NUIStoreTransactionStatus
        get() = NUIStoreTransactionStatus.Issued

    override val stateName: String
        get() = when (issueType) {
            // With Restore, the inherited state name gets a "Recover" prefix, and any other type
            // keeps it unchanged; the getter recomputes this on every read.
            NXPStampIssueType.Restore -> "Recover${super.stateName}"
            else -> super.stateName
        }

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to subscription issue at stamp. issueType:$issueType")

        // Only the first product is issued and any others are ignored; an empty list fails before
        // any network call.
        val product = transaction.products.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in SubscriptionIssueState, transaction.products is empty.")

        val sdkApi = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.SubscriptionIssue(
                NUIStore.ticket,
                NUIStore.clientId,
                NUIStore.packageName,
                transaction.userId,
                "toy",
                NUIStore.marketType,
                product.productId,
                issueType.rawValue,
                transaction.csMeta,
                transaction.servicePayload,
                transaction.stampPayload
            )
        )

        val apiService = NXPStampApiService()
        apiService.subscriptionIssue(sdkApi)
            .onSuccess { response ->
                NUIStoreLog.dd("[subscription issue - success] response:$response")

                // Throwing inside onSuccess propagates out of process, so an empty subscription id
                // leaves the transaction unchanged.
                if (response.subscriptionId.isEmpty()) {
                    throw NUIStoreErrors.serverResponseInvalidError()
                }

                transaction.stampId = response.subscriptionId
                transaction.encryptedUserId = response.encryptedUserId
            }
            .onFailure { error ->
                val nxpError = error as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[subscription issue - fail]",
                    mapOf(
                        NUIStoreLog.StoreFeatureKey.StoreError to nxpError.toJsonString().toString()
                    )
                )
                // The serialized error is logged first, then rethrown as a stamp error, so process
                // never returns normally after a failed call.
                throw NUIStoreErrors.stampError(nxpError)
            }
    }
}
