package com.callalin.platform.ui.common

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * The SDK's alert: an optional title, a message and up to two buttons. A button press runs its
 * listener and closes the alert. [isCancelable] lets back and outside taps cancel it;
 * [isInnerCall] marks an alert shown over another SDK screen, which keeps that screen undimmed.
 */
class NUIAlertDialog @JvmOverloads constructor(
    activity: Activity,
    isCancelable: Boolean = true,
    private val isInnerCall: Boolean = false
) : Dialog(activity, R.style.ToyAlertDialogTheme) {

    private var title: CharSequence? = null
    private var message: String? = null
    private var positiveText: String? = null
    private var positiveListener: View.OnClickListener? = null
    private var negativeText: String? = null
    private var negativeListener: View.OnClickListener? = null

    init {
        setCancelable(isCancelable)
        setCanceledOnTouchOutside(isCancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nui_alert_dialog)
        if (isInnerCall) {
            window?.setDimAmount(0f)
        }
        findViewById<TextView>(R.id.tvTitle)?.apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        findViewById<TextView>(R.id.tvMessage)?.text = message
        findViewById<Button>(R.id.btnPositive)?.let { bindButton(it, positiveText, positiveListener) }
        findViewById<Button>(R.id.btnNegative)?.let { bindButton(it, negativeText, negativeListener) }
    }

    private fun bindButton(button: Button, text: String?, listener: View.OnClickListener?) {
        if (text == null) {
            button.visibility = View.GONE
            return
        }
        button.text = text
        button.setOnClickListener { view ->
            listener?.onClick(view)
            dismiss()
        }
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title
    }

    fun setMessage(message: String?) {
        this.message = message
    }

    fun setPositiveButton(text: String?, listener: View.OnClickListener?) {
        positiveText = text ?: ""
        positiveListener = listener
    }

    /**
     * A positive button that only closes the alert.
     */
    fun setPositiveButtonText(text: String?) {
        setPositiveButton(text, null)
    }

    fun setNegativeButton(text: String?, listener: View.OnClickListener?) {
        negativeText = text ?: ""
        negativeListener = listener
    }
}
