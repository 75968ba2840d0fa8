/*
 * Specializes the inface request manager for SDK API calls: response bodies are rewritten with a
 * custom deserialize rule before JSON parsing, and failures of requests that handle token expiry
 * are checked for their auth state. An unauthorized token is reported for deletion and the error
 * passed on. An expired token is refreshed, published, applied to the request, and the request
 * sent once more through the base implementation. The callback path (enqueue) and the suspend path
 * (execute) follow the same flow, the suspend one wrapping the callback-based refresh in a
 * cancellable coroutine.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core.requestpostman.interfaces.NXPToyTokenExpiryHandler
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlinx.coroutines.suspendCancellableCoroutine

class NXPSdkApiRequestManager : NXPInfaceRequestManager() {
    /**
     * Applied by onSuccess to the raw body before it is mapped to the response type.
     */
    override val deserializeRule: NXPCustomDeserializeField = NXPSdkApiRequestManagerDeserializeRule()

    /**
     * Receives a token update after each successful refresh and a token deletion on unauthorized
     * errors, both keyed by the credential's guid as npid.
     */
    val tokenUpdateEvent: NXPToyTokenUpdateEvent = NXPToyTokenEventPublisherImpl

    /**
     * Turns the request's callback-based refresh into a suspend call returning Result, used by
     * execute. The failure case wraps the reported status, message and request type in an
     * NXPError.
     */
    private suspend fun refreshToken(nxpRequest: NXPToyTokenExpiryHandler): Result<Unit> {

        return suspendCancellableCoroutine { continuation ->

            nxpRequest.refreshToken(
                object : NXPToyTokenExpiryHandler.TokenRefreshSuccessCallback {
                    override fun onSuccess(token: String) {
                        tokenUpdateEvent.onUpdateToken(
                            npid = nxpRequest.authRequestCredential.guid,
                            accessToken = token
                        )

                        // The request is updated before the coroutine resumes, so the retry in
                        // execute carries the new token.
                        nxpRequest.updateWith(token)

                        continuation.safeResume(Result.success(Unit))
                    }
                }, object : NXPToyTokenExpiryHandler.TokenRefreshFailureCallback {
                    override fun onFailed(status: Int, errorMessage: String, requestType: String) {
                        continuation.safeResume(Result.failure(NXPError(status, errorMessage, requestType)))
                    }
                })
        }
    }

    /**
     * A null result from fromObject trips the !! and, like any other exception here, is logged and
     * returned as a parse error for responseType instead of being thrown.
     */
    override fun <T : NXPResponse> onSuccess(bodyPlain: String, responseType: Class<T>): Result<T> = try {
        Result.success(
            NXPJsonUtil.fromObject(
                bodyPlain.convertCustomDeserializeFieldIfNeeded(deserializeRule),
                responseType
            )!!
        )
    } catch (exp: Exception) {
        ToyLog.e(category = DefaultCategory.COMMON, message = "Sdk-Api request is failure($exp)")
        Result.failure(createParseError(responseType))
    }

    override fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>
    ) {
        // Wraps the caller's callback so successes pass straight through and failures are checked
        // for auth state first.
        super.enqueue(
            nxpRequest,
            responseType,
            object : NXPNetworkCallback<T> {
                override fun onSuccess(response: T) {
                    callback.onSuccess(response)
                }

                override fun onFailure(nxpError: NXPError) {
                    // Requests that do not handle token expiry skip the check and reach the caller
                    // with the error unchanged.
                    if (nxpRequest is NXPToyTokenExpiryHandler) {
                        when (nxpRequest.validateAuth(nxpError.errorCode)) {
                            NXPToyTokenExpiryHandler.AuthState.UnauthorizedAuthToken -> {
                                // With no token held, nothing is deleted; either way the error
                                // still reaches the caller through the fall-through below.
                                nxpRequest.authRequestCredential.npToken?.let { token ->
                                    tokenUpdateEvent.onDeleteToken(npid = nxpRequest.authRequestCredential.guid, token)
                                }
                            }

                            NXPToyTokenExpiryHandler.AuthState.ExpiredAuthToken -> {
                                // Refresh the token, then send the request again
                                nxpRequest.refreshToken(
                                    { accessToken ->
                                        tokenUpdateEvent.onUpdateToken(
                                            npid = nxpRequest.authRequestCredential.guid,
                                            accessToken = accessToken
                                        )
                                        // The request is updated before being enqueued again, so
                                        // the retry carries the refreshed token.
                                        nxpRequest.updateWith(accessToken)
                                        // The retry goes straight to the base implementation, so a
                                        // retried call that still reports an expired token is passed
                                        // to the caller without another refresh.
                                        super@NXPSdkApiRequestManager.enqueue(nxpRequest, responseType, callback)
                                    },
                                    { status, errorMessage, requestType ->
                                        callback.onFailure(
                                            NXPError(
                                                status,
                                                errorMessage,
                                                requestType
                                            )
                                        )
                                    }
                                )
                                // Returning here keeps the original error from reaching the
                                // callback; the caller sees only the retry's outcome or the
                                // refresh failure.
                                return
                            }

                            NXPToyTokenExpiryHandler.AuthState.Normal -> Unit
                        }
                    }
                    // Reached for the Normal and Unauthorized states and for requests without
                    // expiry handling.
                    callback.onFailure(nxpError)
                }
            })
    }

    /**
     * Suspend counterpart of enqueue: a successful base result is returned as is, and a failed one
     * goes through the same auth check.
     */
    override suspend fun <T : NXPResponse> execute(request: NXPRequest, responseType: Class<T>): Result<T> {
        return super.execute(
            request,
            responseType
        ).onFailure { error ->
            val nxpError = error as NXPError
            if (request is NXPToyTokenExpiryHandler) {
                when (request.validateAuth(nxpError.errorCode)) {
                    // The deletion is published and onFailure then returns the original failed
                    // Result unchanged.
                    NXPToyTokenExpiryHandler.AuthState.UnauthorizedAuthToken -> {
                        request.authRequestCredential.npToken?.let { token ->
                            tokenUpdateEvent.onDeleteToken(
                                npid = request.authRequestCredential.guid,
                                token
                            )
                        }
                    }

                    // This return leaves execute from inside the inline onFailure block, replacing
                    // the original failure with the refresh-and-retry outcome. The retry runs
                    // through the base implementation only, so it is not refreshed again.
                    NXPToyTokenExpiryHandler.AuthState.ExpiredAuthToken -> {
                        // Refresh the token, then run the request again
                        return refreshToken(request).fold(
                            onSuccess = { super.execute(request, responseType) },
                            onFailure = { Result.failure(it) }
                        )
                    }

                    // No auth problem, so the original failure is returned to the caller as it
                    // came from the base call.
                    NXPToyTokenExpiryHandler.AuthState.Normal -> Unit
                }
            }
        }
    }
}
