/*
 * Tells whether an order state is a FailState by checking its runtime type.
 */
@file:JvmName("FailStateKt")

package com.callalin.platform.ui.store.billing.order.state

import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState

internal val NUIOrderState.isFailState: Boolean
    get() = this is FailState
