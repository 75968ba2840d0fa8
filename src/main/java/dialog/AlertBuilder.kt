/*
 * Collects an alert's title, body, button texts and button blocks through chained setters, each
 * returning the builder, and builds and shows an android.app.AlertDialog only when showWithContext
 * is called. Setters can run in any order and more than once; the last value wins. A cancel or
 * third button whose text is null is left out.
 */
package dialog

import android.app.AlertDialog
import android.content.Context

/**
 * A plain alert: title, body, and up to three buttons (cancel, confirm, a third), each with its
 * block.
 */
class AlertBuilder {
    private var title: String? = null
    private var body: String? = null
    private var cancelText: String? = null
    private var confirmText: String? = null
    private var thirdText: String? = null
    /**
     * Blocks default to doing nothing, so a button with text but no block only closes the dialog.
     */
    private var cancelBlock: () -> Unit = {}
    private var confirmBlock: () -> Unit = {}
    private var thirdBlock: () -> Unit = {}
    /**
     * Handed to setCancelable: false keeps both the back key and an outside tap from closing the
     * dialog.
     */
    private var dismissOnOutsideTap = true

    fun setTitleText(text: String?) = apply { title = text }

    fun setBodyText(text: String?) = apply { body = text }

    fun addCancelButtonText(text: String?) = apply { cancelText = text }

    fun setConfirmButtonText(text: String?) = apply { confirmText = text }

    fun setThirdButtonText(text: String?) = apply { thirdText = text }

    fun setCancelBlock(block: () -> Unit) = apply { cancelBlock = block }

    fun setConfirmBlock(block: () -> Unit) = apply { confirmBlock = block }

    fun setThirdButtonBlock(block: () -> Unit) = apply { thirdBlock = block }

    fun setDismissOnOutSideTap(dismiss: Boolean) = apply { dismissOnOutsideTap = dismiss }

    /** The confirm button is always there, "OK" when no text is given. */
    fun showWithContext(context: Context): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(body)
        .setPositiveButton(confirmText ?: context.getString(android.R.string.ok)) { _, _ -> confirmBlock() }
        .apply { cancelText?.let { setNegativeButton(it) { _, _ -> cancelBlock() } } }
        .apply { thirdText?.let { setNeutralButton(it) { _, _ -> thirdBlock() } } }
        .setCancelable(dismissOnOutsideTap)
        .show()
}
