/*
 * Restores purchases for the logged-in user by checking session and context, initializing the
 * store client, and fetching transactions through the billing handler. The transactions are then
 * reduced to one result error. It reads and updates state on the shared NUIStoreClientImpl and
 * logs the result before returning it.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.store.billing.NUIBillingHandler
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionFinalStatus
import kotlinx.coroutines.CoroutineScope

/**
 * 복원 처리 블록
 * NUIStoreClientImpl의 restore 함수에서 사용하는 로직을 분리
 *
 */
internal class RestoreBlock(
    private val activity: Activity?,
    private val impl: NUIStoreClientImpl,
    private val params: NUIRestoreParams
) {
    /**
     * The error slot is null only under delivery version 1; otherwise it always holds a
     * classification, success included.
     */
    suspend fun CoroutineScope.restore(

    ): Pair<NUIStoreError?, List<NUIStoreTransaction>> {
        val context = activity?.applicationContext ?: NXPApplicationManager.applicationContext
        val loginManager = NXToySessionManager.getInstance()
        val session = loginManager.validSession
        // The session is checked before the context, so a missing session is reported even when
        // the context is also null.
        if (session == null) {
            val error = NUIStoreLocalizedErrors(context).invalidUser("not logged in user.")
            return Pair(error, emptyList())
        }

        if (context == null) {
            val error = NUIStoreLocalizedErrors(null).billingInvalidParameter("context is null.")
            return Pair(error, emptyList())
        }

        val result = impl.initialize(context)
        val errorOnInitialize = result.exceptionOrNull()
        // An initialization failure is not returned itself: restore continues with an empty list,
        // later reported as empty transactions.
        val isRestoreError = errorOnInitialize != null
        val transactions: List<NUIStoreTransaction> = if (! isRestoreError) {

            val handler = NUIBillingHandler()
            val userId = session.userId
            // 로그인 유저 ID 와 시스템 타입으로 복원 파라미터를 채움
            val restoreParams = params.copy(userId, impl.systemType)

            handler.restore(activity, restoreParams).also {
                impl.needRestore = false
            }

        } else {
            emptyList()
        }

        if (impl.deliveryVersion == 1) {
            return Pair(null, transactions)
        }

        // Only subscriptions with PaymentCompleted and purchases with Finished count as delivered;
        // any other pairing counts as failed.
        val failedTransactions = transactions.filter {
            val key = Pair(it.type, it.status)
            when (key) {
                Pair(NUIBillingTransactionType.Subscription, NUIStoreTransactionFinalStatus.PaymentCompleted),
                Pair(NUIBillingTransactionType.Purchase, NUIStoreTransactionFinalStatus.Finished) -> false
                else -> true
            }
        }
        val failureCount = failedTransactions.size
        val totalCount = transactions.size
        val message = "total transaction count:${totalCount}, failed count:$failureCount"

        // With 3 transactions, 3 failures give a delivery error, 1 a partial error and 0 success;
        // an empty list is checked first, so it is never treated as all failed.
        val error = when {
            totalCount == 0 -> {
                NUIStoreLocalizedErrors(context).billingRestoreEmptyTransactions(
                    message
                )
            }
            failureCount == transactions.size -> {
                NUIStoreLocalizedErrors(context).billingRestoreDeliveryError(
                    message
                )
            }
            failureCount != 0 -> {
                NUIStoreLocalizedErrors(context).billingRestorePartialDeliveryError(
                    message
                )
            }
            else -> {
                NUIStoreLocalizedErrors(context).billingDeliverySuccess()
            }
        }
        impl.sendNXLogForResult(
            "restore_result",
            error,
        )
        return Pair(error, transactions)
    }
}
