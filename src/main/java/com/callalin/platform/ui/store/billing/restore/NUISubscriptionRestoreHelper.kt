/*
 * Builds and reconciles subscription-restore transactions for the current store vendor.
 * createTransactions turns each subscription purchase reported by the vendor into a mutable
 * transaction: VendorPurchased when the purchase is not a promotion and its restore token matches
 * the stamp-id pattern, RecoverInitialized otherwise. skipSubscriptionLinkWhenActivated asks the
 * stamp server for the subscriptions of params.userId and marks matching transactions Purchased.
 * deliveryCompletion keeps only PaymentCompleted transactions owned by that same user. The
 * NUIRestoreParams given at construction is the shared state that links these steps.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.log.model.Store
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreError
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreTransaction
import com.callalin.platform.ui.store.NUIStoreLog.StoreFeatureKey.StoreVendorPurchase
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUIPromotionVendor
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor

/**
 * params supplies the user id used for matching and the restore parameters attached to
 * unrecognized purchases.
 */
class NUISubscriptionRestoreHelper(private val params: NUIRestoreParams) {

    companion object {
        /**
         * Matches the whole token: "s", 13 digits, a colon, 32 ASCII letters or digits, a colon,
         * then NUIStore.marketType; marketType is read once, when the companion object is
         * initialized.
         */
        val regex = Regex("^s[0-9]{13}:[0-9a-zA-Z]{32}:${NUIStore.marketType}\$")
    }

    internal suspend fun createTransactions(): List<NUIStoreMutableTransaction> {
        // Only subscription-capable vendors can restore; any other vendor yields an empty list.
        val vendor = NUIVendorHolder.get.vendor as? NUISubscriptionVendor ?: return emptyList()

        // The return inside getOrElse leaves the whole function, so a failed query also yields an
        // empty list; the log is written only when there are purchases.
        return vendor.querySubscriptions().getOrElse { return emptyList() }.also {
            if (it.isNotEmpty())
                NUIStoreLog.i(Store.RESTORE, message = "callback querySubscriptions.", args = mapOf(StoreVendorPurchase to it.toString()))
        }.map { vendorPurchase ->
            val restoreToken = vendorPurchase.restoreToken

            // 프로모션이 아니고 restoreToken 이 stamp id 형식이면 VendorPurchased 로, 아니면 RecoverInitialized 로 복구한다.
            if ((vendor as? NUIPromotionVendor)?.getPromotionType(vendorPurchase) == null &&
                restoreToken.isNotEmpty() &&
                regex.matches(restoreToken)
            ) {
                // A recognized token is stored as the stampId and ownership is taken from
                // params.userId.
                NUIStoreMutableTransaction(NUIStoreTransactionStatus.VendorPurchased).also {
                    it.userId = params.userId
                    it.stampId = restoreToken
                    it.vendorPurchase = vendorPurchase
                    it.vendorCountryCode = NUIVendorHolder.get.vendor.countryCode

                    NUIStoreLog.i(Store.RESTORE, message = "in createTransaction, Vendor Restore(subscriptionId).", args = mapOf(StoreTransaction to it.toString()))
                }
            } else {
                // Without a usable stamp id, the transaction carries no userId or stampId; the
                // restore params travel with it instead.
                NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized).also {
                    it.restoreParams = params
                    it.vendorPurchase = vendorPurchase
                    it.vendorCountryCode = NUIVendorHolder.get.vendor.countryCode

                    NUIStoreLog.i(Store.RESTORE, message = "in createTransaction, Vendor Restore(unknown).", args = mapOf(StoreTransaction to it.toString()))
                }
            }
        }
    }

    /**
     * NUIStoreTransactionStatus.PaymentCompleted 상태이고 userId 가 params 의 userId 와 같은 transaction 들만 추려서 반환한다.
     *
     * @param transactions 복구 과정을 수행중인 트랜잭션들이다.
     * @return List of [NUIStoreMutableTransaction]
     */
    internal fun deliveryCompletion(transactions: List<NUIStoreMutableTransaction>): List<NUIStoreMutableTransaction> {
        val resultList = mutableListOf<NUIStoreMutableTransaction>()
        // The input order is preserved, and an empty input gives an empty new list.
        transactions.forEach {
            if (it.status == NUIStoreTransactionStatus.PaymentCompleted &&
                it.userId ==params.userId
            ) {
                resultList.add(it)
            }
        }

        return resultList
    }

    /**
     * 매개 변수로 들어온 list 에 존재하는 정기구독 구매 건을 서버에서 구독 현황 조회를 해본다.
     * 여기서 조회된 서버의 구독 현황에 포함된 구독 건은 client 에서 구독 구매 건의 상태를 Purchased 로 만들어준다.
     *
     * @param transactions List of [NUIStoreMutableTransaction]
     */
    internal suspend fun skipSubscriptionLinkWhenActivated(transactions: List<NUIStoreMutableTransaction>) {
        // Returns early so that no server request is made when there is nothing to reconcile.
        if (transactions.isEmpty()) return

        val api = NXPStampApi.Sdk(
            NXPStampApi.SdkApi.Subscriptions(
                ticket = NUIStore.ticket,
                memberNo = params.userId
            )
        )
        // On success, each server subscription is checked against the transactions; on failure,
        // only an error is logged and the transactions are left unchanged.
        NXPStampApiService().subscriptions(api).onSuccess { stampSubscriptions ->
            NUIStoreLog.dd("[get subscriptions - success] response:$stampSubscriptions")
            // A match is the first transaction with a non-empty originalId where the subscription
            // key ends with "packageName:originalId". For example, with originalId "A1" and
            // package "p", the key "x:p:A1" matches.
            stampSubscriptions.subscriptions.forEach { stampSubscription ->
                transactions.find { it.originalId?.isNotEmpty() == true && stampSubscription.subscriptionKey.endsWith("${NUIStore.packageName}:${it.originalId}") }
                    ?.let {
                        // The user id and service payload are taken from the server record,
                        // replacing the client values.
                        it.userId = stampSubscription.userId
                        it.status = NUIStoreTransactionStatus.Purchased
                        it.servicePayload = stampSubscription.servicePayload

                        NUIStoreLog.i(
                            Store.RESTORE,
                            "in skipSubscriptionLinkWhenActivatedWithUserId, update vendor subscription.",
                            args = mapOf(
                                StoreTransaction to it.toString()
                            )
                        )
                    } ?: return
            }
        }.onFailure {
            NUIStoreLog.e(
                Store.RESTORE,
                message = "[subscriptions - fail]",
                args = mapOf(StoreError to (it as NXPError).toJsonString().toString())
            )
        }
    }
}
