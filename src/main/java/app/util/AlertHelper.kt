/*
 * Shows dialogs, text-input prompts and toasts, and offers small logging, date and email helpers.
 * The callback-based alert and input methods configure an AlertBuilder or InputAlertBuilder and
 * show it. The suspend input variants wrap those same methods in suspendCoroutine, resuming with
 * the entered text on confirm and with null on cancel. Both input paths turn a KeyboardType and
 * CapitalizationType into an Android input-type bit mask through computeInputType. Context is
 * taken as Any? and cast to Context where the builder needs it.
 */
package app.util

import dialog.AlertBuilder
import dialog.InputAlertBuilder
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.KmmParseDate
import enums.CapitalizationType
import enums.KeyboardType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object AlertHelper {

    // Alert
    fun showAlert(context: Any?, title: String?, body: String?, cancelText: String?, confirmText: String?, thirdButtonText: String?, cancelBlock: (() -> Unit)?, confirmBlock: (() -> Unit)?, thirdButtonBlock: (() -> Unit)?) {
        // A cancel button is added only when cancel text or a cancel callback is given, and such a
        // dialog ignores taps outside it, so it closes only through a button. The branch below has
        // no cancel button and can be dismissed by tapping outside.
        if (cancelText != null || cancelBlock != null) {
            AlertBuilder()
                .setTitleText(title)
                .setBodyText(body)
                .addCancelButtonText(cancelText)
                .setConfirmButtonText(confirmText)
                .setThirdButtonText(thirdButtonText)
                .setCancelBlock {
                    cancelBlock?.invoke()
                }
                .setConfirmBlock {
                    confirmBlock?.invoke()
                }
                .setThirdButtonBlock {
                    thirdButtonBlock?.invoke()
                }
                .setDismissOnOutSideTap(false)
                .showWithContext(context as Context)
        } else {
            AlertBuilder()
                .setTitleText(title)
                .setBodyText(body)
                .setConfirmButtonText(confirmText)
                .setThirdButtonText(thirdButtonText)
                .setConfirmBlock {
                    confirmBlock?.invoke()
                }
                .setThirdButtonBlock {
                    thirdButtonBlock?.invoke()
                }
                .setDismissOnOutSideTap(true)
                .showWithContext(context as Context)
        }
    }

    /**
     * Returns true right after the dialog has been shown on the main dispatcher; it does not wait
     * for a button press.
     */
    suspend fun showAlert(context: Any? = null, title: String? = null, body: String? = null, cancelText: String? = null, confirmText: String? = null, thirdButtonText: String? = null): Boolean {
        withContext(Dispatchers.Main) {
            val alert = AlertBuilder()
                .setTitleText(title)
                .setBodyText(body)
                .setConfirmButtonText(confirmText)
            alert.showWithContext(context as Context)
        }
        return true
    }

    // Multi Text Input Alert
    suspend fun showMultiInputAlert(
        context: Any? = null, title: String? = null, body: String? = null, placeholder: List<String>,
        value: List<String>? = null, capitalization: List<CapitalizationType>? = null, keyboard: List<KeyboardType>? = null,
        cancelText: String? = null, confirmText: String? = null
    ): List<String>? = suspendCoroutine { continuation ->
        val cancelBlock = {
            continuation.resume(null)
        }
        // Confirm resumes with the two-element list built below, and cancel resumes with null, so
        // callers read null as dismissed.
        val confirmBlock = { value: List<String> ->
            continuation.resume(value)
        }
        showMultiInputAlert(context, title, body, placeholder, value, capitalization, keyboard, cancelText, confirmText, cancelBlock, confirmBlock)
    }

    fun showMultiInputAlert(
        context: Any?, title: String?, body: String?, placeholder: List<String>,
        value: List<String>?, capitalization: List<CapitalizationType>?, keyboard: List<KeyboardType>?,
        cancelText: String?, confirmText: String?, cancelBlock: (() -> Unit)?, confirmBlock: (List<String>) -> Unit
    ) {
        // Per-field settings are taken by position: index 0 configures the first input and index 1
        // the second. With keyboard = [NUMBER] and capitalization = [WORDS, ALL], field one gets a
        // numeric keyboard. Field two gets no keyboard type, so it falls back to all-caps text.
        val keyboard1 = keyboard?.getOrNull(0)
        var keyboard2: KeyboardType? = null
        if ((keyboard?.count() ?: 0) > 1) {
            keyboard2 = keyboard?.getOrNull(1)
        }
        var capitalization1: CapitalizationType? = null
        if ((capitalization?.count() ?: 0) > 0) {
            capitalization1 = capitalization?.getOrNull(0)
        }
        var capitalization2: CapitalizationType? = null
        if ((capitalization?.count() ?: 0) > 1) {
            capitalization2 = capitalization?.getOrNull(1)
        }
        InputAlertBuilder()
            .setBodyText(body)
            .setInput1(value?.getOrNull(0), placeholder.getOrNull(0), computeInputType(keyboard1, capitalization1))
            .setInput2(value?.getOrNull(1), placeholder.getOrNull(1), computeInputType(keyboard2, capitalization2))
            .setConfirmButtonText(confirmText)
            .addCancelButtonText(cancelText)
            .setCancelBlock { cancelBlock?.invoke() }
            .setConfirmBlock { value1: String?, value2: String? ->
                if (value1 != null && value2 != null) {
                    // Called only when both fields report a value, passing them in field order.
                    confirmBlock.invoke(listOf(value1, value2))
                }
            }
            .showWithContext(context)
    }

    // Single Text Input Alert
    suspend fun showSingleInputAlert(
        context: Any? = null, title: String? = null, body: String? = null, placeholder: String? = null, value: String? = null, capitalization: CapitalizationType? = null, keyboard: KeyboardType? = null, cancelText: String? = null, confirmText: String? = null
    ): String? = suspendCoroutine { continuation ->
        val cancelBlock = {
            continuation.resume(null)
        }
        // Resumes with the confirmed text; blank input goes through the cancel path instead, so
        // the caller gets null.
        val confirmBlock = { value: String ->
            continuation.resume(value)
        }
        showSingleInputAlert(context, title, body, placeholder, value, capitalization, keyboard, cancelText, confirmText, cancelBlock, confirmBlock)
    }

    fun showSingleInputAlert(
        context: Any?, title: String?, body: String?, placeholder: String?, value: String?, capitalization: CapitalizationType?, keyboard: KeyboardType?, cancelText: String?, confirmText: String?, cancelBlock: (() -> Unit)?, confirmBlock: (String) -> Unit
    ) {
        InputAlertBuilder()
            .setBodyText(body)
            .setInput1(value, placeholder,
                computeInputType(keyboard, capitalization))
            .setConfirmButtonText(confirmText)
            .addCancelButtonText(cancelText)
            .setCancelBlock { cancelBlock?.invoke() }
            .setConfirmBlock { value1: String?, _: String? ->
                if (value1 != null && value1.isNotBlank()) {
                    confirmBlock.invoke(value1)
                } else {
                    // Empty or whitespace-only text counts as a cancel: confirming "  " calls
                    // cancelBlock rather than confirmBlock.
                    cancelBlock?.invoke()
                }
            }
            .showWithContext(context)
    }

    // Message
    suspend fun showToast(context: Any?, text: String?, duration: Int) {
        if (text != null && context != null) {
            // A duration of 1 or less maps to a short toast and anything larger to a long one,
            // e.g. 0 gives LENGTH_SHORT and 3 gives LENGTH_LONG.
            val duration1 = if (duration <= 1) { Toast.LENGTH_SHORT } else { Toast.LENGTH_LONG }
            // Posting to the main looper lets this be called from any thread, since a toast has to
            // be created on a thread that has a Looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context as Context, text, duration1).show()
            }
        }
    }

    // Common
    fun printLog(text: String?) {
        var newText: String? = text
        // Texts over 1000 characters are cut. The range 0..1000 is inclusive, so 1001 characters
        // are kept before the marker: a 1500-character text prints as 1001 characters followed by
        // "[truncated]".
        if (text != null && text.isNotBlank() && text.length > 1000) {
            newText = text.substring(0..1000) + "[truncated]"
        }

        println(newText)
    }

    fun convertToByteArray(value: Any?, byteLength: Int = 0): ByteArray? {
        // A ByteArray is passed through unchanged; any other type, and null, yields null.
        return if (value is ByteArray) value else null
    }

    fun getDateFromISOString(string: String?): Any? {
        // Instant.parse expects an ISO-8601 instant with a zone designator and throws
        // DateTimeParseException for other text; null input yields null.
        return if (string != null) Date.from(java.time.Instant.parse(string)) else null
    }

    fun getDateFromKmmDate(kmmDate: KmmParseDate?): Any? {
        // Yields null when either the date or its iso field is null.
        return kmmDate?.iso?.let {
            getDateFromISOString(it)
        }
    }

    fun getFormattedTimeStringFromKmmDate(template: String?, kmmDate: KmmParseDate?): String? {
        return kmmDate?.let {
            // template is a skeleton of pattern letters; getBestDateTimePattern orders and
            // punctuates it for the default locale before formatting.
            val pattern = android.text.format.DateFormat.getBestDateTimePattern(Locale.getDefault(), template)
            val result = SimpleDateFormat(pattern, Locale.getDefault()).format(getDateFromKmmDate(it))
            // Parentheses are removed from the formatted text, whatever locale pattern produced
            // them.
            result.replace("(", "").replace(")", "")
        }
    }

    fun isValidEmail(target: String?): Boolean {
        // Matches the whole string against Android's built-in EMAIL_ADDRESS pattern; null counts
        // as invalid.
        return if (target != null) android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches() else false
    }

    /**
     * The keyboard choice wins over capitalization: EMAIL, NUMBER and DECIMAL ignore the
     * capitalization argument. Capitalization picks the flags only when the keyboard is null or
     * another type. With neither set, plain text with auto-correct and auto-complete is used.
     */
    private fun computeInputType(keyboard: KeyboardType?, capitalization: CapitalizationType?): Int {
        return when (keyboard) {
            KeyboardType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            KeyboardType.NUMBER -> InputType.TYPE_CLASS_NUMBER
            KeyboardType.DECIMAL -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> when (capitalization) {
                CapitalizationType.WORDS -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
                CapitalizationType.SENTENCE -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                CapitalizationType.ALL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
            }
        }
    }
}
