/*
 * Sends terms agreement and terms-list requests through the shared request postman and reports
 * each outcome through a callback. Every callback gets either a value with a null error, or null
 * with an NXPError built from the result's code, text and detail. Success is judged only by
 * errorCode matching AuthErrorCode.Success. agree picks the credential-based or ticket-based
 * request, and on success sets the phone-number flag for the session's guid.
 * agreeTermsWithoutUpdateToyToken instead pushes the agreed terms and new npToken into the session
 * before calling back. The two fetchTermsList overloads differ in request type and in which list
 * field they return.
 */
package com.callalin.core_ktx.auth.terms

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.auth.NXPUpdatedUser

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithTicketRequest
import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest
import kr.co.callalin.npaccount.auth.request.NXPGetTermsListByGameTokenRequest
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult
import kr.co.callalin.npaccount.auth.result.NXPTermsListByGameTokenResult
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult

/**
 * 약관 동의 처리
 */
object NXPTerms {
    /**
     *  약관 동의 요청
     *  성공 시 npToken 을 전달
     */
    @JvmStatic
    fun agree(
        termsList: List<NXToyTerm>,
        ticket: String?,
        languageCode: String?,
        callback: (String?, NXPError?) -> Unit,
    ) {
        // The credential is read once here, but its guid is read only later, inside the response
        // callback, not at request time.
        val authRequestCredential = NXToySessionManager.getInstance().authRequestCredential
        val request: NXToyRequest
        // A null or empty ticket means an ordinary session agreement; for example, ticket = ""
        // takes this branch just as null does.
        if (ticket == null || ticket.isEmpty()) {
            request = NXToyAgreeTermsRequest(authRequestCredential, termsList, languageCode)
        } else {
            val uuid = NXToyCommonPreferenceController.getInstance().uuid
            // The ticket path sends the device uuid from common preferences in place of the
            // session credential.
            request = NXPAgreeTermsWithTicketRequest(ticket, uuid, languageCode, termsList)
        }
        NXToyRequestPostman.getInstance().postRequest(request) { request1: NXToyResult ->
            val result = request1 as NXToyAgreeTermResult
            if (result.errorCode == AuthErrorCode.Success.value) {
                //성공 후 핸드폰 번호 flag 리셋
                var userId = authRequestCredential.guid
                // A null guid becomes empty, so the length check below skips the flag reset while
                // the npToken is still delivered.
                if (userId == null) {
                    userId = ""
                }
                if (userId.length > 0) {
                    resetPhoneNumberFlag(userId)
                }
                // result.result.npToken is passed on as is and may be null; the error slot is null
                // on success.
                callback.invoke(result.result.npToken, null)
            } else {
                callback.invoke(
                    null,
                    NXPError(
                        errorCode = result.errorCode,
                        errorText = result.errorText,
                        errorDetail = result.errorDetail,
                    ),
                )
            }
        }
    }

    /**
     *  약관 동의 후 성공하면 세션의 약관 리스트와 npToken 을 갱신
     */
    fun agreeTermsWithoutUpdateToyToken(
        termsList: List<NXToyTerm>,
        callback: ((String?, NXPError?) -> Unit)? = null,
    ) {
        NXToyRequestPostman.getInstance().postRequest(
            NXPAgreeTermsWithoutUpdateToyTokenRequest(termsList),
        ) { baseResult ->
            val result = baseResult as NXPAgreeTermsWithoutUpdateToyTokenResult
            if (result.errorCode == AuthErrorCode.Success.value) {
                // The session is updated before the callback below runs, so a caller reading the
                // session inside its callback already sees the new terms list and npToken.
                NXToySessionManager.getInstance().onUpdateUser(
                    NXPUpdatedUser.Builder()
                        .setLoginTermsList(termsList)
                        .setNpToken(result.result.npToken)
                        .build(),
                )
            }

            if (result.errorCode == AuthErrorCode.Success.value) {
                // callback is optional; when it is null, a successful call only updates the
                // session and a failure produces no notice.
                callback?.invoke(result.result.npToken, null)
            } else {
                callback?.invoke(
                    null,
                    NXPError(
                        errorCode = result.errorCode,
                        errorText = result.errorText,
                        errorDetail = result.errorDetail,
                    ),
                )
            }
        }
    }

    private fun resetPhoneNumberFlag(userId: String) {
        // Stores true for this user id; agree calls it only with a non-empty guid.
        NXToyCommonPreferenceController.getInstance().setPhoneNumberFlag(userId, true)
    }

    /**
     * value is the string sent as the terms method in NXToyGetTermsListRequest.
     */
    enum class TermsMethod(
        val value: String,
    ) {
        APP(value = "app"),
        BASEPLATE(value = "baseplate"),
    }

    /**
     * 약관리스트 요청
     * @param termsMethod app | baseplate(트래픽 설정)
     */
    fun fetchTermsList(
        termsMethod: TermsMethod = TermsMethod.BASEPLATE,
        callback: (List<NXToyTerm>?, NXPError?) -> Unit,
    ) {
        // Success needs both the NXToyTermsListResult type and a Success code. A result of any
        // other type goes to the error branch even with a Success code, and that error is built
        // from the base result fields only.
        NXToyRequestPostman.getInstance().postRequest(
            NXToyGetTermsListRequest(termsMethod.value),
        ) { result: NXToyResult ->
            if (result is NXToyTermsListResult && result.errorCode == AuthErrorCode.Success.value) {
                callback.invoke(result.result.terms, null)
            } else {
                callback.invoke(
                    null,
                    NXPError(
                        errorCode = result.errorCode,
                        errorText = result.errorText,
                        errorDetail = result.errorDetail,
                    ),
                )
            }
        }
    }

    /**
     * 기본 약관 요청
     * @param authRequestCredential  계정 provider,guid, npToken 정보
     */
    @JvmStatic
    fun fetchTermsList(
        authRequestCredential: NXPAuthRequestCredential,
        callback: (List<NXToyTerm>?, NXPError?) -> Unit,
    ) {
        // Unlike the other overload, the caller supplies the credential rather than the session's,
        // and the list comes from termsAgree of NXPTermsListByGameTokenResult.
        NXToyRequestPostman.getInstance().postRequest(
            NXPGetTermsListByGameTokenRequest(authRequestCredential),
        ) { result: NXToyResult ->
            if (result is NXPTermsListByGameTokenResult && result.errorCode == AuthErrorCode.Success.value) {
                callback.invoke(result.result.termsAgree, null)
            } else {
                callback.invoke(
                    null,
                    NXPError(
                        errorCode = result.errorCode,
                        errorText = result.errorText,
                        errorDetail = result.errorDetail,
                    ),
                )
            }
        }
    }
}
