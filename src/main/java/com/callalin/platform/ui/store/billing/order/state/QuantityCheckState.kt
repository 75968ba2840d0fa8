/*
 * Decides whether a quantity dialog is shown at this step of the order. For one vendor, it also
 * writes the chosen quantity back to the transaction. process() dispatches on the current vendor
 * type: GOOGLE may show a caution dialog, and ONE may show a selection dialog. Both paths look
 * only at the first product and throw a parameter error when there is none. A dialog failure is
 * rethrown as NUIStoreError. The two getters hold the show/skip rules.
 */
package com.callalin.platform.ui.store.billing.order.state

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.order.state.interfaces.NUIOrderState
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.model.NUIVendorType
import com.callalin.platform.ui.store.vendor.NUIVendorHolder

internal class QuantityCheckState(override val transaction: NUIStoreMutableTransaction, private val activity: Activity, private val viewDelegate: NUIStoreViewDelegate): NUIOrderState {
    override val status: NUIStoreTransactionStatus = NUIStoreTransactionStatus.QuantityChecked

    /**
     * This is true only when the first product has multiQuantityEnabled and restricted set and
     * availableQuantity is in 1..9. For example, 9 shows the dialog, while 0 or 10 skips it.
     */
    private val showMultiQuantityPaymentCautionDialog: Boolean
        get() {
            val target = transaction.products.firstOrNull()?: return false
            if (!target.multiQuantityEnabled) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. multiQuantityEnabled(transaction): ${target.multiQuantityEnabled}")
                return false
            }

            if (!target.restricted) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. restricted(transaction): ${target.restricted}")
                return false
            }

            // The caution dialog is only shown for an available quantity of 1 to 9
            if (target.availableQuantity !in 1..9) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. availableQuantity(transaction): ${target.availableQuantity}")
                return false
            }
            return true
        }

    /**
     * This is true only when the first product allows multiple quantities, the transaction's
     * quantityDialogFlag is set, and more than one unit is available. For example, an
     * availableQuantity of 1 skips the dialog.
     */
    private val showMultiQuantitySelectionDialog: Boolean
        get() {
            val target = transaction.products.firstOrNull()?: return false
            if (!target.multiQuantityEnabled) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. multiQuantityEnabled(transaction): ${target.multiQuantityEnabled}")
                return false
            }

            if (!transaction.quantityDialogFlag) {
                NUIStoreLog.dd("no action for multi quantity payment selection dialog. quantityDialogFlag(transaction): ${transaction.quantityDialogFlag}")
                return false
            }

            if (target.availableQuantity <= 1) {
                NUIStoreLog.dd("no action for multi quantity payment caution dialog. availableQuantity(transaction): ${target.availableQuantity}")
                return false
            }
            return true
        }

    private suspend fun processForGoogle() {
        val target = transaction.products.firstOrNull()
        if (target == null) {
            throw NUIStoreErrors.billingParameterInvalidError("in QuantityCheckState, transaction.products is empty.")
        }

        // The caution dialog only informs the user. Its success value is ignored, and the product
        // quantity is left unchanged.
        if (!showMultiQuantityPaymentCautionDialog) return
        viewDelegate.showMultiQuantityPaymentCautionDialog(activity, target.availableQuantity).onFailure {
            throw it as NUIStoreError
        }

    }

    private suspend fun processForOne() {
        val target = transaction.products.firstOrNull()
        if (target == null) {
            throw NUIStoreErrors.billingParameterInvalidError("in QuantityCheckState, transaction.products is empty.")
        }

        if (!showMultiQuantitySelectionDialog) return
        viewDelegate.showMultiQuantitySelectionDialog(activity, target.availableQuantity).onSuccess {
            // The chosen value is clamped to at least 1. A selection of 0 becomes 1, while 3 stays
            // 3.
            target.quantity = it.coerceAtLeast(1)
        }.onFailure {
            // On failure, onSuccess has not run, so the quantity keeps its previous value when the
            // error leaves process().
            throw it as NUIStoreError
        }
    }

    override suspend fun process() {
        NUIStoreLog.dd("[Billing] Attempt to check quantity.")
        // Only GOOGLE and ONE have a check here. Every other vendor type passes through this state
        // with no dialog and no change.
        when(NUIVendorHolder.get.type) {
            NUIVendorType.GOOGLE -> processForGoogle()
            NUIVendorType.ONE -> processForOne()
            else -> {}
        }
    }
}
