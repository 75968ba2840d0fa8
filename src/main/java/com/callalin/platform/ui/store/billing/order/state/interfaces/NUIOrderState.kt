/*
 * Defines one step of an order: its status, the transaction it works on, and a suspending process
 * call.
 */
package com.callalin.platform.ui.store.billing.order.state.interfaces

import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus

internal interface NUIOrderState {
    val status: NUIStoreTransactionStatus
    val transaction: NUIStoreMutableTransaction
    /**
     * Defaults to the runtime class's simple name, so each implementation reports its own name.
     */
    val stateName: String get() = this::class.java.simpleName
    suspend fun process()
}
