/*
 * Asks the stamp service to issue a stamp for the transaction's first product. On success it
 * stores the returned stampId and encryptedUserId on the shared transaction, where later steps
 * such as the delivery check read them. The request combines store-wide values from NUIStore with
 * per-transaction and per-product fields. A Restore issue type gives this state a name prefixed
 * with "Recover" so it can be told apart from ordinary issues. Every failure path throws a store
 * error: an empty product list, a success response without a stampId, or a failed call.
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

internal class IssueState(
    override val transaction: NUIStoreMutableTransaction,
    private val issueType: NXPStampIssueType
) : NUIOrderState {

    override val status = NUIStoreTransactionStatus.Issued

    /**
     * For Restore the inherited name gets the "Recover" prefix; every other issue type keeps the
     * inherited name unchanged.
     */
    override val stateName: String =
        when(issueType){
            NXPStampIssueType.Restore -> "Recover${super.stateName}"
            else -> super.stateName
        }

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to issue at stamp. issueType:$issueType")
        // Only the first product is sent to the service, and any further entries in products are
        // ignored.
        val product = transaction.products.firstOrNull()
            ?: throw NUIStoreErrors.billingParameterInvalidError("in IssueState, transaction.products is empty.")

        val issue = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Issue(
                ticket = NUIStore.ticket,
                clientId = NUIStore.clientId,
                packageId = NUIStore.packageName,
                userId = transaction.userId,
                userLocale = "toy",
                market = NUIStore.marketType,
                productId = product.productId,
                issueType = issueType.rawValue,
                name = product.name,
                price = product.price,
                meta = product.meta,
                csMeta = transaction.csMeta,
                servicePayload = transaction.servicePayload,
                stampPayload = transaction.stampPayload,
                presentFlag = transaction.presentFlag,
                presentMeta = transaction.presentMeta,
                inflowPath = transaction.inflowPath,
                quantity = product.quantity,
                cartId = transaction.cartId
            )
        )

        val service = NXPStampApiService()
        val response = service.issue(issue)
        response
            .onSuccess { result ->
                NUIStoreLog.dd("[issue - success] response:${result}")

                // A null stampId and an empty one are both rejected even though the call
                // succeeded, and the transaction is then left unchanged.
                if (result.stampId.isNullOrEmpty()) { // stampId is essential value.
                    throw NUIStoreErrors.serverResponseInvalidError()
                }

                transaction.stampId = result.stampId
                transaction.encryptedUserId = result.encryptedUserId
            }
            .onFailure {
                // The failure is treated as an NXPError so that its JSON form can be logged and
                // wrapped into a stamp error.
                val error = it as NXPError
                NUIStoreLog.e(
                    Store.BILLING,
                    "[issue - fail]",
                    mapOf(NUIStoreLog.StoreFeatureKey.StoreError to error.toJsonString().toString())
                )
                // Throwing inside onFailure propagates out of process, so the caller sees the
                // wrapped stamp error.
                throw NUIStoreErrors.stampError(error)
            }
    }
}
