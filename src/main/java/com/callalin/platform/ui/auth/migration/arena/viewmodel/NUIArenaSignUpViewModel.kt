/*
 * Drives an Arena account sign-up and migration screen through observable fields that a bound view
 * watches. The text listeners cache the email and password and switch canRequest. createOrGet
 * tries sign-up first; when the ID already exists it falls back to the same user lookup that
 * fetchUserInfo runs. A lookup sets pendingSignUpUser, arenaAccountLinkedGuid or error.
 * linkAccount then posts a membership link and sets didCompleteMigration on success, and every
 * public call launches on the main dispatcher, clears error, runs its request on IO and toggles
 * isLoading around it.
 */
package com.callalin.platform.ui.auth.migration.arena.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.listener.NUITextViewChangeListener
import com.callalin.platform.ui.model.NUIError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.auth.request.NXPArenaSignUpRequest
import kr.co.callalin.npaccount.auth.request.NXPGetGlobalUserNoByArenaLoginRequest
import kr.co.callalin.npaccount.auth.request.NXPLinkMembershipRequest
import kr.co.callalin.npaccount.auth.result.NXPArenaSignUpResponse
import kr.co.callalin.npaccount.auth.result.NXPGetGlobalUserNoByArenaLoginResponse

class NUIArenaSignUpViewModel {
    /**
     * Both listeners read both caches, so each field's latest text must be kept to judge the pair.
     */
    private var emailCache: CharSequence = ""
    private var passwordCache: CharSequence = ""
    val isLoading = ObservableBoolean(false)
    val canRequest = ObservableBoolean(false)
    val arenaAccountLinkedGuid = ObservableField<String>()
    val error = ObservableField<NUIError>()
    val pendingSignUpUser = ObservableField<NUIPendingSignUpUser>()
    val didCompleteMigration = ObservableBoolean(false)
    val emailTextChangeListener = object : NUITextViewChangeListener {
        override fun onTextViewChanged(sequence: CharSequence) {
            emailCache = sequence
            // A request needs an email and a password of at least 8 characters
            canRequest.set(emailCache.isNotEmpty() && passwordCache.length > 7)
        }
    }
    val passwordTextChangeListener = object : NUITextViewChangeListener {
        override fun onTextViewChanged(sequence: CharSequence) {
            passwordCache = sequence
            // Same rule as the email listener, so editing either field re-evaluates the pair. For
            // example, a 7-character password keeps canRequest false even with an email present.
            canRequest.set(emailCache.isNotEmpty() && passwordCache.length > 7)
        }
    }

    /**
     * Posts the sign-up synchronously on IO. Only a success code on an NXPArenaSignUpResponse
     * counts as success, giving a pending user whose globalUserNo falls back to an empty string.
     * Any other result becomes an NUIError carrying the server's code and text.
     */
    private suspend fun requestSignUp(emailID: String, encryptedPassword: String, locale: String, uuid: String): Result<NUIPendingSignUpUser> {
        return withContext(Dispatchers.IO) {
            val request = NXPArenaSignUpRequest(emailID, encryptedPassword, locale, uuid)
            val result = NXToyRequestPostman.getInstance().postSyncRequest(request)

            if (result.errorCode == AuthErrorCode.Success.value && result is NXPArenaSignUpResponse) {
                Result.success(NUIPendingSignUpUser(emailID, result.result.globalUserNo ?: ""))
            } else {
                Result.failure(NUIError(result.errorCode, result.errorText))
            }
        }
    }

    /**
     * Uses the same success rule as requestSignUp but returns the raw response, so
     * updateUserInfoResult can read guid and globalUserNo from it.
     */
    private suspend fun requestUserInfo(emailID: String, encryptedPassword: String, uuid: String, uuid2: String): Result<NXToyResult> {
        return withContext(Dispatchers.IO) {
            val request = NXPGetGlobalUserNoByArenaLoginRequest(emailID, encryptedPassword, uuid, uuid2)
            val result = NXToyRequestPostman.getInstance().postSyncRequest(request)

            if (result.errorCode == AuthErrorCode.Success.value && result is NXPGetGlobalUserNoByArenaLoginResponse) {
                Result.success(result)
            } else {
                Result.failure(NUIError(result.errorCode, result.errorText))
            }
        }
    }

    /**
     * Sets at most one observable. A null or empty guid publishes a pending user, with
     * globalUserNo falling back to empty. Any other guid is published as the linked guid. A
     * failure sets error only when it is an NUIError.
     */
    private fun updateUserInfoResult(emailID: String, userInfoResult: Result<NXToyResult>) {
        userInfoResult.onSuccess {
            // The cast holds because requestUserInfo succeeds only with this response type.
            val result = it as NXPGetGlobalUserNoByArenaLoginResponse
            if (result.result.guid.isNullOrEmpty()) {
                pendingSignUpUser.set(NUIPendingSignUpUser(emailID, result.result.globalUserNo ?: ""))
            } else {
                arenaAccountLinkedGuid.set(result.result.guid)
            }
        }
        userInfoResult.onFailure {
            if (it is NUIError) {
                error.set(NUIError(it.code, it.message))
            }
        }
    }

    fun createOrGet(emailID: String, encryptedPassword: String, uuid: String, uuid2: String, locale: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Clearing error and the linked guid first stops observers from acting on values left
            // by an earlier attempt.
            error.set(null)
            isLoading.set(true)
            arenaAccountLinkedGuid.set(null)
            val arenaSignUpResult = requestSignUp(emailID, encryptedPassword, locale, uuid)

            arenaSignUpResult.onSuccess {
                // A successful sign-up is reported through error with the email-verification code,
                // not through pendingSignUpUser. The returned user is not used.
                error.set(NUIError(AuthErrorCode.ArenaAuthNeedEmailVerification.value, ""))
                isLoading.set(false)
                return@launch
            }

            // A failure that is not an NUIError is only logged and leaves error null.
            val arenaSignUpError = arenaSignUpResult.exceptionOrNull() as? NUIError

            if (arenaSignUpError == null) {
                ToyLog.e("unexpected arenaSignUpResult. original:$arenaSignUpResult")
                isLoading.set(false)
                return@launch
            }

            // An already registered ID falls back to looking up the existing user
            if (arenaSignUpError.code != AuthErrorCode.ArenaAuthAlreadyExistID.value) {
                // Any code other than already-existing ID ends the flow with that error.
                error.set(arenaSignUpError)
                isLoading.set(false)
                return@launch
            }

            // The lookup reuses the same credentials plus both uuids.
            val userInfoResult = requestUserInfo(emailID, encryptedPassword, uuid, uuid2)
            updateUserInfoResult(emailID, userInfoResult)
            isLoading.set(false)
        }
    }

    /**
     * Skips the sign-up attempt and goes straight to the lookup, with the same resets and loading
     * handling as createOrGet.
     */
    fun fetchUserInfo(emailID: String, encryptedPassword: String, uuid: String, uuid2: String) {
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)
            isLoading.set(true)
            arenaAccountLinkedGuid.set(null)
            val userInfoResult = requestUserInfo(emailID, encryptedPassword, uuid, uuid2)
            updateUserInfoResult(emailID, userInfoResult)
            isLoading.set(false)
        }
    }

    /**
     * Links memberID to the previous guid and member ID under the Arena login type. Unlike the
     * other calls, it leaves arenaAccountLinkedGuid untouched.
     */
    fun linkAccount(memberID: String, prevGuid: String, prevMemberID: String) {
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)
            isLoading.set(true)
            val request = NXPLinkMembershipRequest(memberID, NXToyLoginType.LoginTypeNXArena.value, prevGuid, prevMemberID)
            val result = withContext(Dispatchers.IO) { NXToyRequestPostman.getInstance().postSyncRequest(request) }
            // isLoading is cleared before the result is checked, so it drops on both success and
            // failure.
            isLoading.set(false)

            if (result.errorCode == AuthErrorCode.Success.value) {
                didCompleteMigration.set(true)
            } else {
                error.set(NUIError(result.errorCode, result.errorText))
            }
        }
    }
}
