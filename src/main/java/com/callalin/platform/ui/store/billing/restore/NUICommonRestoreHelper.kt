/*
 * Drains a queue of transactions front to back, building an NUIOrder of type Restore for each and
 * processing it with its getRestoreList states before recursing on the rest.
 */
package com.callalin.platform.ui.store.billing.restore

import com.callalin.platform.ui.store.billing.order.NUIOrder
import com.callalin.platform.ui.store.billing.order.NUIOrderStateFactory
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

internal class NUICommonRestoreHelper {
    internal suspend fun resolveTransactions(
        queue: MutableList<NUIStoreMutableTransaction>
    ) {
        if (queue.isEmpty()) {
            return
        }

        // Mutates the caller's list, which is empty when this returns.
        val item = queue.removeAt(0)

        val order = NUIOrder(item, NUIOrder.RequestAPIType.Restore)
        order.process { NUIOrderStateFactory.getRestoreList(item) }

        // One recursive call per item; the next order starts only after this process call returns.
        resolveTransactions(queue)
    }
}
