package app.cloud

import app.input.CapitalizationType
import app.input.KeyboardType
import app.util.AlertHelper
import app.util.ScreenNameHelper
import app.util.StringResources
import model.InvitedUser

/**
 * Alert flows for BYOU: invitation code entry, phone and email verification,
 * participant selection and disqualification notices.
 */
internal object KmmBYOUManager {

    private suspend fun verificationAlert(context: Any?): Boolean {
        // Asks whether to verify the phone number before going on.
        val title = StringResources.get(context, "common_text_are_you_sure")
        val body = StringResources.get(context, "common_msg_phone_verification_needed_to_proceed")
        val verifyText = StringResources.get(context, "common_text_verify")
        val confirmed = AlertHelper.showAlert(
            title = title,
            message = body,
            positiveButton = verifyText
        )
        return !confirmed  // true when the user did not confirm
    }

    private suspend fun errorToast(context: Any?, throwable: Throwable) {
        // Shows the error as a toast and reports a failed result.
        val text = ScreenNameHelper.getDisplayMessage(throwable)
        AlertHelper.showToast(context, text, 3)
        // The error path reports the same failed result, (false, false, null), as a cancelled code
        // input. onResult is skipped when it is null.
        onResult?.invoke(false, false, null)
    }

    private suspend fun emailCodeInput(context: Any, email: String) {
        // Asks for the code sent by e-mail; a cancelled input reports a failed result.
        val title = StringResources.get(context, "common_msg_byou_email_code_sent")
        val hint = StringResources.get(context, "common_text_enter_code")
        val code = AlertHelper.showSingleInputAlert(
            context = context,
            message = title,
            hint = hint,
            inputType = KeyboardType.NUMBER
        ) ?: run {
            onResult?.invoke(false, false, null)
            return
        }

        // Verify the entered code
        handleVerificationResult(context, code, email)
    }

    private suspend fun delegatedAction(context: Any, invitedUser: InvitedUser, invitedEmail: String?, condition: Boolean) {
        // All arguments go through to checkEmailAndProceed unchanged.
        checkEmailAndProceed(context, invitedUser, invitedEmail, condition)
    }

    private suspend fun multiInputAlert(
        context: Any,
        screenName: String?,
        labels: List<String>
    ): List<String> {
        // Asks for the e-mail address and the screen name.
        val inputTypes = listOf(KeyboardType.EMAIL, KeyboardType.CLASSIC)
        // The three lists and the labels are matched by index: index 0 is the e-mail field, with
        // no prefill and no capitalization. Index 1 is the screen name, prefilled with screenName,
        // or with an empty string when screenName is null.
        val capitalizations = listOf("", screenName ?: "")
        val capps = listOf(null, CapitalizationType.WORDS)  // none for the e-mail, words for the screen name

        val title = StringResources.get(context, "common_msg_enter_email_screen_name")
        val inputs = AlertHelper.showMultiInputAlert(
            context = context,
            message = title,
            hints = labels,
            currentValues = capitalizations,
            capitalizationModes = capps,
            inputTypes = inputTypes
        )
        // The returned inputs follow the same order, e-mail first and screen name second.
        return inputs
    }

    private suspend inline fun whenDisplaySuBridges(context: Any?): String? {
        // Asks for the invitation code; on failure falls back to the invited user check.
        return try {
            val string = StringResources.get(context, "common_msg_nexon_enter_the_invitation_code")
            val hint = StringResources.get(context, "common_text_invitation_code")
            // The ALL capitalization mode is passed for the invitation code field.
            AlertHelper.showSingleInputAlert(context = context, message = string, hint = hint, cap = CapitalizationType.ALL)
        } catch (t: Throwable) {
            // When the prompt throws, the result is null if fetchInvitedUser returns true.
            // Otherwise it is whatever dismissLoading returns.
            if (fetchInvitedUser(context)) {
                null
            } else {
                dismissLoading(context)
            }
        }
    }

    private suspend fun titledAlert(context: Any?, userInfo: String, statusText: String): Boolean {
        // userInfo becomes the alert title and statusText the body. The showAlert result is passed
        // back unchanged.
        val alertTitle = userInfo
        val message = statusText
        return AlertHelper.showAlert(
            context = context,
            title = alertTitle,
            message = message
        )
    }

    private suspend fun congratulationsAlert(context: Any?): Boolean {
        // Tells the user that they were selected as a participant.
        val congratsTitle = StringResources.get(context, "common_text_congratulations")
        val congratsMsg = StringResources.get(context, "common_msg_selected_as_participant")
        return AlertHelper.showAlert(
            context = context,
            title = congratsTitle,
            message = congratsMsg
        )
    }

    private suspend fun messageAlert(context: Any?, userInfo: String, statusText: String): Boolean {
        val alertTitle = userInfo
        val message = statusText
        return AlertHelper.showAlert(
            context = context,
            title = alertTitle,
            message = message
        )
    }

    private suspend fun disqualifiedAlert(context: Any?): Boolean {
        // Tells the user that the application was disqualified.
        val notice = StringResources.get(context, "common_msg_application_disqualified")
        return AlertHelper.showAlert(
            context = context,
            message = notice
        )
    }
}
