/*
 * Contract for running order states against one mutable transaction. processFail is the entry
 * point for failure states; implementations may run them like process or skip them.
 */
package com.callalin.platform.ui.store.billing.order.process

import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction

internal interface NUIOrderStateHandler {
    val transaction: NUIStoreMutableTransaction
    suspend fun process(state: NUIOrderState)
    suspend fun processFail(state: NUIOrderState)
}
