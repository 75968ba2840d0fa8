/*
 * Chooses the handler for an order. It always builds the real handler, and wraps it in the debug
 * proxy only when a debug activity is set at creation time.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

internal class NUIOrderStateHandlerFactory {
    companion object {
        fun create(transaction: NUIStoreMutableTransaction, requestAPIType: String): NUIOrderStateHandler {
            // Read once here, so this choice is fixed for the handler's life. If the activity is
            // cleared later, the proxy's prompt simply passes through.
            val isDebugEnabled = NUIStore.activityForDebug != null
            val real = NUIOrderRealStateHandler(transaction, requestAPIType)

            return if (isDebugEnabled) {
                NUIOrderProxyStateHandler(real)
            } else {
                real
            }
        }
    }
}
