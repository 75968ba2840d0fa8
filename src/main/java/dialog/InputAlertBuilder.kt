/*
 * Builds an alert with up to two text fields stacked vertically, shown once showWithContext gets a
 * Context. The setters store values and return the builder for chaining. On confirm, the fields'
 * current texts go to the confirm block in field order; a position with no field gives null.
 */
package dialog

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout

/**
 * An alert that asks for one or two texts; confirm hands back what was typed in each field.
 */
class InputAlertBuilder {
    /**
     * Holds one field's starting text, hint and InputType flags until the dialog is built.
     */
    private class Input(val value: String?, val hint: String?, val inputType: Int)

    private var body: String? = null
    private var input1: Input? = null
    private var input2: Input? = null
    private var confirmText: String? = null
    private var cancelText: String? = null
    private var cancelBlock: () -> Unit = {}
    private var confirmBlock: (String?, String?) -> Unit = { _, _ -> }

    fun setBodyText(text: String?) = apply { body = text }

    fun setInput1(value: String?, hint: String?, inputType: Int) = apply { input1 = Input(value, hint, inputType) }

    fun setInput2(value: String?, hint: String?, inputType: Int) = apply { input2 = Input(value, hint, inputType) }

    fun setConfirmButtonText(text: String?) = apply { confirmText = text }

    fun addCancelButtonText(text: String?) = apply { cancelText = text }

    fun setCancelBlock(block: () -> Unit) = apply { cancelBlock = block }

    fun setConfirmBlock(block: (String?, String?) -> Unit) = apply { confirmBlock = block }

    fun showWithContext(context: Any?): AlertDialog? {
        // A null or non-Context argument returns null, and nothing is shown.
        val ctx = context as? Context ?: return null
        // listOfNotNull drops an unset input, so with only input2 set its field is index 0 and its
        // text reaches the confirm block as the first argument.
        val fields = listOfNotNull(input1, input2).map { input ->
            EditText(ctx).apply {
                setText(input.value)
                hint = input.hint
                this.inputType = input.inputType
            }
        }
        val layout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            fields.forEach { addView(it) }
        }
        // The cancel button always appears, with the system's Cancel text when none is set.
        return AlertDialog.Builder(ctx)
            .setMessage(body)
            .setView(layout)
            .setPositiveButton(confirmText ?: ctx.getString(android.R.string.ok)) { _, _ ->
                confirmBlock(fields.getOrNull(0)?.text?.toString(), fields.getOrNull(1)?.text?.toString())
            }
            .setNegativeButton(cancelText ?: ctx.getString(android.R.string.cancel)) { _, _ -> cancelBlock() }
            .show()
    }
}
