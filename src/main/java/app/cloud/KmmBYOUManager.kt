package app.cloud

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
     * Arguments are (success, goToLogin, user). The second flag is true only when the user accepts
     * the "already used email" alert, and the third carries the InvitedUser only after a
     * successful signup.
     */
    var onResult: ((Boolean, Boolean, Any?) -> Unit)? = null

    /**
     * Alert callbacks start the signup through this scope, so it outlives the suspend call that
     * showed the alert.
     */
    val scope: CoroutineScope = MainScope()

    /**
     * Request verification code for new user (after email not found)
     */
    suspend fun requestVerificationCode(viCtx: Any, email: String,
                                        onComplete: ((String, Boolean, String?) -> Unit)?) {
        try {
            signUpService.verifyEmailWithCode(viCtx, email)

            onComplete?.invoke(email, true, null)
        } catch (e: AppException) {
            // AppException.message contains a resource ID like "common_text_invalid_code"
            when (e.message) {
                "common_text_invalid_code" -> withContext(Dispatchers.Main) {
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
                    onComplete?.invoke(email, false, null)
                }

                "API_ERR_CERT_EMAIL_INVALID_BIZ_EMAIL" -> {
                    val displayMessage = ScreenNameHelper.getDisplayMessage(e)
                    withContext(Dispatchers.Main) {
                        AlertHelper.showToast(viCtx, displayMessage, 3)
                        checkInvitedUser(viCtx, email)
                        onComplete?.invoke(email, false, null)
                    }
                }

                else -> withContext(Dispatchers.Main) {
                    AlertHelper.showToast(viCtx, ScreenNameHelper.getDisplayMessage(e), 3)
                    onComplete?.invoke(email, false, null)
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                AlertHelper.showToast(viCtx, ScreenNameHelper.getDisplayMessage(e), 3)
            }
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
            // Invoked on the caller's dispatcher, not switched to Main like the toasts.
            onResult?.invoke(true, false, invitedUser)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                AlertHelper.showToast(viCtx, ScreenNameHelper.getDisplayMessage(e), 3)
            }
            onResult?.invoke(false, false, null)
        }
    }

    /**
     * Check if email is an invited user
     */
    suspend fun checkInvitedUser(viCtx: Any, email: String) {
        try {
            val invitedUser = authService.checkInvitedUser(viCtx, email)

            if (invitedUser == null) {
                withContext(Dispatchers.Main) {
                    AlertHelper.showAlert(viCtx, null,
                        StringResources.get(viCtx, "common_msg_complete_user_not_matched"), null,
                        StringResources.ok(viCtx), null, null, null, null)
                }
                return
            }

            // A null inputCode is treated as empty, so a valid user without a code signs up
            // directly.
            val inputCode = invitedUser.inputCode ?: ""
            val isValid = invitedUser.isValid

            // Branch order: expired invite ("L"), then a valid invite with a code, then a valid
            // invite without one. Any other invalid state goes to the generic message.
            when {
                !isValid && inputCode == "L" -> {
                    val message = "해당 이메일은 유효기간이 만료되었어" +
                            "요.\n업체 사용자에게 재요청 해주세요."
                    withContext(Dispatchers.Main) {
                        AlertHelper.showToast(viCtx, message, 3)
                    }
                }

                isValid && inputCode.isNotEmpty() -> {
                    // The result is forwarded to signup so the server knows whether the email is
                    // new.
                    val isNewEmail = authService.checkEmailNew(viCtx, invitedUser.email)
                    if (isNewEmail) {
                        val message = invitedUser.email
                        withContext(Dispatchers.Main) {
                            // One callback reports cancellation. The other launches signup with
                            // the invite's code.
                            AlertHelper.showAlert(viCtx, null, message, null,
                                StringResources.confirm(viCtx), null,
                                { onResult?.invoke(false, false, null) },
                                { scope.launch { signUpInvitedUser(viCtx, invitedUser, inputCode, isNewEmail) } },
                                { })
                        }
                    } else {
                        // 기등록 이메일
                        withContext(Dispatchers.Main) {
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
                    val message = "사용자 정보를 불러오지 못했어요.\n우측 상\n단 아이콘으로 문의 해주세요."
                    withContext(Dispatchers.Main) {
                        AlertHelper.showToast(viCtx, message, 3)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are matched by message text, so a renamed server code falls through to the
            // generic toast.
            when (e.message) {
                "EMAIL_ALREADY_IN_USE" -> {
                    val message = StringResources.get(viCtx, "common_msg_already_used_email_plz_login")
                    val okText = StringResources.ok(viCtx)
                    withContext(Dispatchers.Main) {
                        AlertHelper.showAlert(viCtx, null, message, StringResources.cancel(viCtx), okText, null,
                            { onResult?.invoke(false, false, null) },
                            { onResult?.invoke(false, true, null) },
                            { })
                    }
                }

                else -> withContext(Dispatchers.Main) {
                    AlertHelper.showToast(viCtx, ScreenNameHelper.getDisplayMessage(e), 3)
                }
            }
        }
    }
}
