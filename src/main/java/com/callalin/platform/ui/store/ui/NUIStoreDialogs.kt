/*
 * Provides the store's UI pieces: a full-screen loading overlay added to an activity's content,
 * and two dialogs the user cannot dismiss by back or outside taps. The dialogs report the user's
 * choice only through callbacks stored in plain fields. Callers therefore set the callbacks on the
 * instance returned by newInstance before showing it.
 */
package com.callalin.platform.ui.store.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.callalin.platform.ui.common.NUIDialogFragment
import com.callalin.platform.ui.common.NUIProgressBar

/**
 * The loading layer shown over the activity while the store works.
 */
internal class NUILoadingProgressBar {
    private var view: NUIProgressBar? = null

    fun show(activity: Activity?) {
        // With no activity nothing is shown, and any earlier view reference is kept.
        activity ?: return
        // MATCH_PARENT on both axes makes the overlay cover the whole content area.
        view = NUIProgressBar(activity).also {
            activity.addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun hide() {
        // Removes the overlay from whatever parent holds it; does nothing when nothing is shown.
        view?.let { (it.parent as? ViewGroup)?.removeView(it) }
        view = null
    }
}

/**
 * Asks how many of a product to buy, from 1 to the quantity the user may buy.
 */
internal class NUIStoreMultiQuantitySelectionDialog : NUIDialogFragment() {
    /**
     * Set only by newInstance; stays 1 otherwise.
     */
    private var maxQuantity = 1
    private var purchase: ((Int) -> Unit)? = null
    private var cancel: (() -> Unit)? = null

    companion object {
        fun newInstance(activity: Activity, maxQuantity: Int) = NUIStoreMultiQuantitySelectionDialog().also { it.maxQuantity = maxQuantity }
    }

    fun setPurchaseButtonCallback(callback: (Int) -> Unit) {
        purchase = callback
    }

    fun setCancelButtonCallback(callback: () -> Unit) {
        cancel = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps cannot dismiss the dialog, so it ends only through OK or Cancel,
        // and the matching callback runs if one is set.
        isCancelable = false
        val picker = NumberPicker(activity).apply {
            minValue = 1
            // A max of 0 or less still gives a picker holding the single value 1.
            maxValue = maxQuantity.coerceAtLeast(1)
        }
        return AlertDialog.Builder(activity)
            .setView(FrameLayout(activity).apply { addView(picker) })
            .setPositiveButton(android.R.string.ok) { _, _ -> purchase?.invoke(picker.value) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> cancel?.invoke() }
            .create()
    }
}

/**
 * Warns that the product can be bought only a few more times, and asks whether to buy it.
 */
internal class NUIStoreMultiQuantityPaymentCautionDialog : NUIDialogFragment() {
    private var purchase: (() -> Unit)? = null
    private var cancel: (() -> Unit)? = null

    companion object {
        fun newInstance(activity: Activity) = NUIStoreMultiQuantityPaymentCautionDialog()
    }

    fun setPurchaseButtonCallback(callback: () -> Unit) {
        purchase = callback
    }

    fun setCancelButtonCallback(callback: () -> Unit) {
        cancel = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(activity)
            .setMessage("This product can be purchased a limited number of times.")
            .setPositiveButton(android.R.string.ok) { _, _ -> purchase?.invoke() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> cancel?.invoke() }
            .create()
    }
}
