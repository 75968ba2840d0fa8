/*
 * Backs an email code verification screen through data-binding observables. The text listener
 * enables verifying once the code field is non-empty. Each method posts a request off the main
 * thread and publishes the result back on it. isLoading is true while a request runs, and error is
 * cleared first. A non-success code fills error instead of setting the success flag.
 */
package com.callalin.platform.ui.auth.migration.arena.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.platform.ui.listener.NUITextViewChangeListener
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.auth.request.NXPArenaSendCodeByEmailRequest
import kr.co.callalin.npaccount.auth.request.NXPArenaVerifyCodeRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NUIArenaAccountEmailVerificationViewModel {
    val error = ObservableField<NUIError>()
    val isLoading = ObservableBoolean(false)
    val verifyResult = ObservableBoolean(false)
    val canVerify = ObservableBoolean(false)
    val didResendCode = ObservableBoolean()

    val codeTextChangeListener: NUITextViewChangeListener = object : NUITextViewChangeListener {
        override fun onTextViewChanged(sequence: CharSequence) {
            // Any non-empty text enables verifying; no length or format check is made here.
            canVerify.set(sequence.isNotEmpty())
        }
    }

    fun resendCode(email: String, locale: String, uuid: String) {
        CoroutineScope(Dispatchers.Main).launch {
            // Reset first so that a second successful resend changes the flag from false to true,
            // since ObservableBoolean notifies observers only when its value changes.
            didResendCode.set(false)
            error.set(null)
            isLoading.set(true)
            val request = NXPArenaSendCodeByEmailRequest(email, locale, uuid)
            // The request call is synchronous, so it runs on the IO dispatcher, and the
            // observables are then set back on Main.
            val response = withContext(Dispatchers.IO) {
                NXToyRequestPostman.getInstance().postSyncRequest(request)
            }
            isLoading.set(false)
            if (response.errorCode == AuthErrorCode.Success.value) {
                didResendCode.set(true)
            } else {
                error.set(NUIError(response.errorCode, response.errorText))
            }
        }
    }

    fun verifyCode(email: String, code: String, uuid: String) {
        CoroutineScope(Dispatchers.Main).launch {
            error.set(null)
            isLoading.set(true)
            val request = NXPArenaVerifyCodeRequest(email, code, uuid)
            val response = withContext(Dispatchers.IO) {
                NXToyRequestPostman.getInstance().postSyncRequest(request)
            }
            isLoading.set(false)
            if (response.errorCode == AuthErrorCode.Success.value) {
                // verifyResult is not reset at the start, so once true it stays true after later
                // failed calls.
                verifyResult.set(true)
            } else {
                error.set(NUIError(response.errorCode, response.errorText))
            }
        }
    }
}
