/*
 * Pauses the order flow with a debug dialog before each state runs, and stops the order if the
 * tester declines. It wraps another handler and shares that handler's transaction, so a status set
 * here is seen by both. Before each state, the prompt suspends until a button is tapped. A "NO"
 * sets the status to Failed and throws. A "YES" passes the state on to the wrapped handler. Fail
 * states only get a "YES" button, so they cannot be stopped.
 */
package com.callalin.platform.ui.store.billing.order.process

import android.app.AlertDialog
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.billing.order.state.isFailState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class NUIOrderProxyStateHandler(private val handler: NUIOrderStateHandler) :
    NUIOrderStateHandler {

    override val transaction: NUIStoreMutableTransaction = handler.transaction


    /**
     * Returns true at once, with no dialog, when no debug activity is set; this is checked again
     * on each call. The dialog cannot be cancelled, so only a button tap resumes the continuation.
     */
    private suspend fun checkContinue(title: String, showNegativeButton: Boolean): Boolean {
        NUIStore.activityForDebug?.let {
            return suspendCancellableCoroutine { continuation ->
                AlertDialog.Builder(it).setTitle(title)
                    .setMessage("Continue?")
                    .setCancelable(false)
                    .also { builder ->
                        if (showNegativeButton) {
                            // The "NO" button is added only when asked for; without it "YES" is
                            // the only way to resume.
                            builder.setNegativeButton("NO") { _, _ ->
                                continuation.resume(false)
                            }
                        }
                    }.setPositiveButton("YES") { _, _ ->
                        continuation.resume(true)
                    }.show()
            }
        }
        return true
    }

    override suspend fun process(state: NUIOrderState) {
        var title = state.stateName
        val isFailState = state.isFailState

        // A fail state named "S" whose transaction error has code 3 gets the title "S(3)".
        if (isFailState) {
            transaction.error?.let {
                title += "(${it.code})"
            }
        }


        // Passing !isFailState means fail states cannot be aborted from the prompt.
        if (!checkContinue(title, !isFailState)) {
            // Marking the transaction Failed before throwing makes processFail skip any later fail
            // state for this transaction.
            transaction.status = NUIStoreTransactionStatus.Failed
            throw NUIStoreErrors.billingInvalidTransactionStateError("force stop in debug mode.")
        }

        return handler.process(state)
    }

    override suspend fun processFail(state: NUIOrderState) {
        // A fail state still goes through the prompt, unless the transaction has already failed.
        if (transaction.status != NUIStoreTransactionStatus.Failed) {
            this.process(state)
        }
    }
}
