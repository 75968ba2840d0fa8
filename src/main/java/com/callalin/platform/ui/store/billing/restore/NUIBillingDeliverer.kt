package com.callalin.platform.ui.store.billing.restore

import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampStatus
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import java.util.LinkedList

/**
 * Processes pending store transaction deliveries for a list of unhandled purchases.
 *
 * This class iterates through a list of store transactions that are pending delivery,
 * processes each one and checks its resulting delivery status.
 * If a transaction ends in any status other than refunded or finished, it halts further processing
 * and processes the remaining transactions with a force-stop error.
 */
internal class NUIBillingDeliverer(
    private val untreatedTransactions: LinkedList<NUIStoreMutableTransaction>
) {
    private val resultTransactions = mutableListOf<NUIStoreMutableTransaction>()

    /**
     * Starts the deliverer and processes all transactions in the queue.
     *
     * @return List of processed transactions with their resulting statuses.
     */
    suspend fun start(): List<NUIStoreMutableTransaction> {
        return run()
    }

    /**
     * Core logic for delivering each untreated transaction.
     * Processes the transaction through its order state list, and evaluates the delivery status.
     * On any status other than refunded or finished, halts further executions and collects the remaining transactions.
     */
    suspend fun run(): List<NUIStoreMutableTransaction> {
        // The recursion ends here and returns everything gathered so far; an empty queue on the
        // first call yields an empty list.
        if (untreatedTransactions.isEmpty()) return resultTransactions

        // Removes the head, so transactions are delivered in queue order and each is taken once.
        val currentTransaction = untreatedTransactions.pop()

        val currentOrder = NUIOrder(currentTransaction, NUIOrder.RequestAPIType.StampRestore)
        currentOrder.process { NUIOrderStateFactory.getDeliveryList(currentTransaction) }

        when (currentTransaction.deliveryStatus) {
            // Refunded transactions are left out of the result, and delivery continues.
            NXPStampStatus.Refund -> {
                return run()
            }

            NXPStampStatus.Finished -> {
                resultTransactions.add(currentTransaction)
                return run()
            }

            else -> {
                // The failing transaction stays in the result, and each later one is processed
                // with a force-stop error that wraps its error.
                resultTransactions.add(currentTransaction)
                for (item in untreatedTransactions) {
                    val untreatedOrder = NUIOrder(item, NUIOrder.RequestAPIType.StampRestore)
                    val trackerError = NUIStoreErrors.innerCheckDeliveryForceStopError(
                        "Tracker deactivated. please try again later.",
                        currentTransaction.error,
                    )

                    untreatedOrder.process { NUIOrderStateFactory.getDeliveryList(item, trackerError) }
                }

                // Iterating does not remove items, so the queue still holds these after they are
                // added here.
                resultTransactions.addAll(untreatedTransactions)
                return resultTransactions
            }
        }
    }
}
