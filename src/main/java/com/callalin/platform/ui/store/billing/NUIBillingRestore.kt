package com.callalin.platform.ui.store.billing

import com.callalin.platform.ui.store.billing.restore.NUICommonRestoreHelper
import com.callalin.platform.ui.store.billing.restore.NUIPurchaseRestoreHelper
import com.callalin.platform.ui.store.billing.restore.NUISubscriptionRestoreHelper
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.vendor.NUIVendorHolder
import com.callalin.platform.ui.store.vendor.common.NUISubscriptionVendor

/**
 * Restores purchases, then subscriptions. The returned list keeps that order.
 */
internal class NUIBillingRestore(val params: NUIRestoreParams) {

    /**
     * 조회된 구매 영수증을 페이백 처리합니다.
     *
     * @return 복구된 트랜잭션 리스트
     */
    private suspend fun restorePurchaseTransactions(): List<NUIStoreMutableTransaction> {
        val purchaseRestoreHelper = NUIPurchaseRestoreHelper(params)
        // resolveTransactions below receives a new list from toMutableList, so changing that
        // list's membership does not change thirdTransactions.
        val commonRestoreHelper = NUICommonRestoreHelper()

        // 3rd 에서 조회된 트랜잭션 리스트
        val thirdTransactions = purchaseRestoreHelper.createTransactions()

        // 3rd 에서 조회된 트랜잭션을 정리한다.
        commonRestoreHelper.resolveTransactions(thirdTransactions.toMutableList())

        // 페이백 처리한다.
        val deliveryTransactions = purchaseRestoreHelper.delivery()

        // 페이백 결과를 정리하고 반환한다.
        return purchaseRestoreHelper.deliveryCompletion(deliveryTransactions)
    }

    /**
     * 조회된 구독 영수증을 복구 처리합니다.
     *
     * @return 복구된 트랜잭션 리스트
     */
    private suspend fun restoreSubscriptionTransactions(): List<NUIStoreMutableTransaction> {
        val subscriptionRestoreHelper = NUISubscriptionRestoreHelper(params)
        // As with purchases, deliveryCompletion gets the original thirdTransactions list, not the
        // copy given to resolveTransactions.
        val commonRestoreHelper = NUICommonRestoreHelper()

        // 3rd 에서 조회된 트랜잭션 리스트
        val thirdTransactions = subscriptionRestoreHelper.createTransactions()

        // 이미 활성화된 구독은 연동을 건너뛴다.
        subscriptionRestoreHelper.skipSubscriptionLinkWhenActivated(thirdTransactions)

        // 3rd 에서 조회된 트랜잭션을 정리한다.
        commonRestoreHelper.resolveTransactions(thirdTransactions.toMutableList())

        // 구독 결제 관련 프로비저닝을 진행한다.
        return subscriptionRestoreHelper.deliveryCompletion(thirdTransactions)
    }

    internal suspend fun restoreAll(): List<NUIStoreMutableTransaction> {
        val restoredTransactions = mutableListOf<NUIStoreMutableTransaction>()
        // The vendor is read once, so the subscription check uses the vendor held at the start of
        // the restore.
        val vendor = NUIVendorHolder.get.vendor

        // 페이백 전용 복구 처리
        restoredTransactions.addAll(restorePurchaseTransactions())

        // 구독이 설치된 경우 구독 복구 처리한다.
        if (vendor is NUISubscriptionVendor) {
            // The subscription restore runs only after the purchase restore has finished, and only
            // for vendors implementing NUISubscriptionVendor.
            restoredTransactions.addAll(restoreSubscriptionTransactions())
        }

        return restoredTransactions
    }
}
