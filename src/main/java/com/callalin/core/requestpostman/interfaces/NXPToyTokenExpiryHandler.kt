package com.callalin.core.requestpostman.interfaces

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential

/**
 * A request that can tell an expired token from an invalid one by its error code, and renew it.
 */
interface NXPToyTokenExpiryHandler {
    var authRequestCredential: NXPAuthRequestCredential

    fun validateAuth(errorCode: Int): AuthState

    fun refreshToken(successCallback: TokenRefreshSuccessCallback, failureCallback: TokenRefreshFailureCallback)

    /**
     * Makes the request carry [npToken] from now on.
     */
    fun updateWith(npToken: String)

    enum class AuthState { Normal, UnauthorizedAuthToken, ExpiredAuthToken }

    fun interface TokenRefreshSuccessCallback {
        fun onSuccess(token: String)
    }

    fun interface TokenRefreshFailureCallback {
        fun onFailed(status: Int, errorMessage: String, requestType: String)
    }
}
