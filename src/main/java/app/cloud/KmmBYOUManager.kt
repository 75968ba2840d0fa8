/*
 * Runs the invited-user signup flow as suspend functions that call the signup and auth services
 * and report back through callbacks, toasts and alerts. requestVerificationCode asks the service
 * for an e-mail code and, on failure, branches on the AppException message; some branches fall
 * back to checkInvitedUser. checkInvitedUser looks up the invitation and, from its validity and
 * input code, either shows a message or starts signUpInvitedUser, directly or from an alert button
 * through the shared scope. Results go to the single object-wide onResult, so whichever caller set
 * it last receives them. Alert and toast calls in the public functions run inside
 * withContext(Dispatchers.Main); the private helpers build resource-string alerts and input
 * dialogs.
 */
package app.cloud

import app.input.CapitalizationType
import app.input.KeyboardType
import app.util.AlertHelper
import app.util.ScreenNameHelper
import app.util.StringResources
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.InvitedUser

/**
 * KmmBYOUManager
 * Handles invited user signup flows: email lookup,
 * verification code, and invited user signup.
 */
object KmmBYOUManager {
    /**
     * Shared result callback. Success passes (true, false, invitedUser); failures pass (false,
     * false, null); only the confirming button of the EMAIL_ALREADY_IN_USE alert passes (false,
     * true, null). Null means results are dropped.
     */
    var onResult: ((Boolean, Boolean, Any?) -> Unit)? = null

    /**
     * Main-dispatcher scope used where a suspend call must start from a non-suspending alert
     * button lambda.
     */
    val scope: CoroutineScope = MainScope()

    /**
     * Request verification code for new user (after email not found)
     */
    suspend fun requestVerificationCode(viCtx: Any, email: String,
                                        onComplete: ((String, Boolean, String?) -> Unit)?) {
        try {
            // If this call returns normally, a code was sent and onComplete gets (email, true,
            // null) on the caller's dispatcher, not switched to Main.
            signUpService.verifyEmailWithCode(viCtx, email)

            onComplete?.invoke(email, true, null)
        } catch (e: AppException) {
            // AppException.message contains a resource ID like "common_text_invalid_code"
            when (e.message) {
                "common_text_invalid_code" -> withContext(Dispatchers.Main) {
                    // Runs on Main, so the recursive request below also starts on Main; every
                    // retry repeats the same error handling.
                    AlertHelper.showToast(viCtx,
                        StringResources.get(viCtx, "common_msg_code_expired_new_email_sent"), 3)
                    // Sends a new code and passes onComplete, so the caller receives the result
                    // of the new request.
                    requestVerificationCode(viCtx, email, onComplete)
                }

                "auth_msg_certification_invalid" -> withContext(Dispatchers.Main) {
                    AlertHelper.showToast(viCtx, StringResources.get(viCtx, "common_text_invalid_code"), 3)
                    // A rejected code falls back to the invited-user lookup before reporting
                    // failure.
                    checkInvitedUser(viCtx, email)
                    // checkInvitedUser may already have reported through onResult, so a caller can
                    // get both onResult and this failure callback for one request.
                    onComplete?.invoke(email, false, null)
                }

                "API_ERR_CERT_EMAIL_INVALID_BIZ_EMAIL" -> {
                    // The display message is built before switching to Main; only the toast, the
                    // lookup and the callback run there.
                    val displayMessage = with(ScreenNameHelper) { e.getDisplayMessage() }
                    withContext(Dispatchers.Main) {
                        AlertHelper.showToast(viCtx, displayMessage, 3)
                        checkInvitedUser(viCtx, email)
                        onComplete?.invoke(email, false, null)
                    }
                }

                else -> withContext(Dispatchers.Main) {
                    // Any other AppException message only toasts and reports failure, with no
                    // fallback lookup.
                    AlertHelper.showToast(viCtx, with(ScreenNameHelper) { e.getDisplayMessage() }, 3)
                    onComplete?.invoke(email, false, null)
                }
            }
        } catch (e: Exception) {
            // Reached only by non-AppException errors, since AppException is caught first; an
            // exception thrown inside the handlers above is not caught here.
            withContext(Dispatchers.Main) {
                AlertHelper.showToast(viCtx, with(ScreenNameHelper) { e.getDisplayMessage() }, 3)
            }
            // Unlike the AppException branches, this callback runs after leaving the Main context.
            onComplete?.invoke(email, false, null)
        }
    }

    /**
     * BYOU 비사장님 가입용
     */
    suspend fun signUpInvitedUser(viCtx: Any, invitedUser: InvitedUser, code: String,
                                  isNewEmail: Boolean) {
        try {
            signUpService.signUpInvitedUser(viCtx, invitedUser, code, isNewEmail)
            // Success hands the InvitedUser to onResult as its third argument.
            onResult?.invoke(true, false, invitedUser)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                AlertHelper.showToast(viCtx, with(ScreenNameHelper) { e.getDisplayMessage() }, 3)
            }
            // Failure toasts the error and reports (false, false, null); the exception is not
            // rethrown.
            onResult?.invoke(false, false, null)
        }
    }

    /**
     * Check if email is an invited user
     */
    suspend fun checkInvitedUser(viCtx: Any, email: String) {
        try {
            val invitedUser = authService.checkInvitedUser(viCtx, email)

            // A null lookup only shows the not-matched alert and returns without calling onResult.
            if (invitedUser == null) {
                withContext(Dispatchers.Main) {
                    AlertHelper.showAlert(viCtx, null,
                        StringResources.get(viCtx, "common_msg_complete_user_not_matched"), null,
                        StringResources.ok(viCtx), null, null, null, null)
                }
                return
            }

            // A null inputCode is treated as empty, so it lands in the direct-signup or fallback
            // branch below.
            val inputCode = invitedUser.inputCode ?: ""
            val isValid = invitedUser.isValid

            // Branches checked in order, for example isValid=false with "L" gives the expiry
            // toast, isValid=true with "" signs up at once, isValid=true with any other code
            // checks the e-mail, and isValid=false with any other code hits else.
            when {
                !isValid && inputCode == "L" -> {
                    // Fixed message text shown as a toast; no callback is invoked in this branch.
                    val message = "해당 이메일은 유효기간이 만료되었어" +
                            "요.\n업체 사용자에게 재요청 해주세요."
                    withContext(Dispatchers.Main) {
                        AlertHelper.showToast(viCtx, message, 3)
                    }
                }

                isValid && inputCode.isNotEmpty() -> {
                    // Whether the invited e-mail is unregistered; the result is passed on to the
                    // signup call as isNewEmail.
                    val isNewEmail = authService.checkEmailNew(viCtx, invitedUser.email)
                    if (isNewEmail) {
                        val message = invitedUser.email
                        withContext(Dispatchers.Main) {
                            // The alert shows the e-mail itself; one button lambda reports failure
                            // and another launches the signup in scope, because the lambdas cannot
                            // suspend.
                            AlertHelper.showAlert(viCtx, null, message, null,
                                StringResources.confirm(viCtx), null,
                                { onResult?.invoke(false, false, null) },
                                { scope.launch { signUpInvitedUser(viCtx, invitedUser, inputCode, isNewEmail) } },
                                { })
                        }
                    } else {
                        // 기등록 이메일
                        withContext(Dispatchers.Main) {
                            // Same callbacks as the new-email branch, but with the
                            // already-registered message and isNewEmail false passed to signup.
                            AlertHelper.showAlert(viCtx, null,
                                StringResources.get(viCtx, "common_msg_existing_biz_email_try_again"), null,
                                StringResources.confirm(viCtx), null,
                                { onResult?.invoke(false, false, null) },
                                { scope.launch { signUpInvitedUser(viCtx, invitedUser, inputCode, isNewEmail) } },
                                { })
                        }
                    }
                }

                isValid && inputCode.isEmpty() -> {
                    // 비사장님은 여기서 바로 가입 처리
                    signUpInvitedUser(viCtx, invitedUser, inputCode, true)
                }

                else -> {
                    // Fallback for an invalid invitation whose code is not "L"; it only toasts.
                    val message = "사용자 정보를 불러오지 못했어요.\n우측 상\n단 아이콘으로 문의 해주세요."
                    withContext(Dispatchers.Main) {
                        AlertHelper.showToast(viCtx, message, 3)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are told apart by exception message text, not by type.
            when (e.message) {
                "EMAIL_ALREADY_IN_USE" -> {
                    val message = StringResources.get(viCtx, "common_msg_already_used_email_plz_login")
                    val okText = StringResources.ok(viCtx)
                    withContext(Dispatchers.Main) {
                        // Cancel and OK map to the failure and (false, true, null) callbacks
                        // respectively, as passed in order.
                        AlertHelper.showAlert(viCtx, null, message, StringResources.cancel(viCtx), okText, null,
                            { onResult?.invoke(false, false, null) },
                            { onResult?.invoke(false, true, null) },
                            { })
                    }
                }

                else -> withContext(Dispatchers.Main) {
                    // Other errors only toast; onResult is not invoked.
                    AlertHelper.showToast(viCtx, with(ScreenNameHelper) { e.getDisplayMessage() }, 3)
                }
            }
        }
    }

    // Alert flows for BYOU: invitation code entry, phone and email verification,
    // participant selection and disqualification notices.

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

    /**
     * Unlike the public functions, this does not switch to Main before toasting.
     */
    private suspend fun errorToast(context: Any?, throwable: Throwable) {
        // Shows the error as a toast and reports a failed result.
        val text = with(ScreenNameHelper) { throwable.getDisplayMessage() }
        AlertHelper.showToast(context, text, 3)
        onResult?.invoke(false, false, null)
    }

    private suspend fun emailCodeInput(context: Any, email: String) {
        // Asks for the code sent by e-mail; a cancelled input reports a failed result.
        val title = StringResources.get(context, "common_msg_byou_email_code_sent")
        val hint = StringResources.get(context, "common_text_enter_code")
        // A null input ends the function through the run block after reporting failure, so
        // handleVerificationResult only sees a non-null code.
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
        // Forwards all arguments unchanged.
        checkEmailAndProceed(context, invitedUser, invitedEmail, condition)
    }

    private suspend fun multiInputAlert(
        context: Any,
        screenName: String?,
        labels: List<String>
    ): List<String> {
        // Asks for the e-mail address and the screen name.
        val inputTypes = listOf(KeyboardType.EMAIL, KeyboardType.CLASSIC)
        // Despite the name, these are the prefilled values: an empty e-mail field and the given
        // screen name, or empty when it is null.
        val capitalizations = listOf("", screenName ?: "")
        val capps = listOf(null, CapitalizationType.WORDS)  // none for the e-mail, words for the screen name

        val title = StringResources.get(context, "common_msg_enter_email_screen_name")
        // hints, currentValues, capitalizationModes and inputTypes are index-aligned: index 0 is
        // the e-mail field, index 1 the screen name.
        val inputs = AlertHelper.showMultiInputAlert(
            context = context,
            message = title,
            hints = labels,
            currentValues = capitalizations,
            capitalizationModes = capps,
            inputTypes = inputTypes
        )
        // Returned as the alert gives them, without validation.
        return inputs
    }

    private suspend inline fun whenDisplaySuBridges(context: Any?): String? {
        // Asks for the invitation code; on failure falls back to the invited user check.
        return try {
            val string = StringResources.get(context, "common_msg_nexon_enter_the_invitation_code")
            val hint = StringResources.get(context, "common_text_invitation_code")
            // The whole code is shown in capitals via CapitalizationType.ALL.
            AlertHelper.showSingleInputAlert(context = context, message = string, hint = hint, cap = CapitalizationType.ALL)
        } catch (t: Throwable) {
            // Any Throwable from the prompt leads to the invited-user fetch; a true result yields
            // null, otherwise the function returns what dismissLoading returns.
            if (fetchInvitedUser(context)) {
                null
            } else {
                dismissLoading(context)
            }
        }
    }

    /**
     * Uses userInfo as the title and statusText as the body and returns the alert's Boolean
     * result.
     */
    private suspend fun titledAlert(context: Any?, userInfo: String, statusText: String): Boolean {
        val alertTitle = userInfo
        val message = statusText
        return AlertHelper.showAlert(
            context = context,
            title = alertTitle,
            message = message
        )
    }

    /**
     * Title and body both come from string resources; the alert's Boolean is returned as is.
     */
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

    /**
     * Same title and message mapping as titledAlert.
     */
    private suspend fun messageAlert(context: Any?, userInfo: String, statusText: String): Boolean {
        val alertTitle = userInfo
        val message = statusText
        return AlertHelper.showAlert(
            context = context,
            title = alertTitle,
            message = message
        )
    }

    /**
     * Message-only alert with no title; its Boolean result is returned.
     */
    private suspend fun disqualifiedAlert(context: Any?): Boolean {
        // Tells the user that the application was disqualified.
        val notice = StringResources.get(context, "common_msg_application_disqualified")
        return AlertHelper.showAlert(
            context = context,
            message = notice
        )
    }
}
