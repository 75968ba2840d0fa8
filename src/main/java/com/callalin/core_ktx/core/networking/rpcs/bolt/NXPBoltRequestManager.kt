/*
 * Sends Bolt RPCs through the base network manager and recovers from auth errors in the reply.
 * `execute` calls the base implementation and, for a Bolt response, reads its error code. On an
 * invalid-auth code it publishes a token deletion. On an expired-token code it issues a new token,
 * stores it on the request and sends the request again. `handleResponse` decrypts the body with
 * the request's guid, then parses a success object or an error. `enqueue` runs `execute` off the
 * main thread and reports the result back on it.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.interfaces.NXPToyTokenUpdateEvent
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.NXPToyTokenEventPublisherImpl
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPCreateNPTokenRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPCreateNPTokenResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response

class NXPBoltRequestManager : NXPNetworkManager() {
    /**
     * Receives token deletions and updates keyed by the credential's guid.
     */
    private val tokenUpdateEvent: NXPToyTokenUpdateEvent = NXPToyTokenEventPublisherImpl

    /**
     * Calls the base `execute` directly, so a token request that fails is never caught by this
     * class's expired-token retry.
     */
    private suspend fun issueNewToken(request: NXPBoltRequestBase) = run {
        val createNPTokenRequest = NXPCreateNPTokenRequest(
            requestCredential = request.authRequestCredential, requestConfiguration = request.requestConfiguration
        )

        super.execute(createNPTokenRequest, NXPCreateNPTokenResponse::class.java)
    }

    /**
     * Only Bolt requests carry a guid and token, so any other request is ignored here.
     */
    private fun notifyTokenDeletionEvent(request: NXPRequest) {
        if (request is NXPBoltRequestBase) {

            tokenUpdateEvent.onDeleteToken(
                npid = request.authRequestCredential.guid, accessToken = request.npToken
            )
        }
    }

    /**
     * Publishes the new token, then writes it onto the request so that the retry sends it.
     */
    private fun updateToken(request: NXPRequest, token: String) {
        if (request is NXPBoltRequestBase) {
            tokenUpdateEvent.onUpdateToken(
                npid = request.authRequestCredential.guid, accessToken = token
            )

            request.npToken = token
        }
    }

    override fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest, responseType: Class<T>, callback: NXPNetworkCallback<T>
    ) {
        // The result comes back on `Dispatchers.Main.immediate`, so callbacks always run on the
        // main thread, while the network work is moved to `Dispatchers.IO`.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val response = withContext(Dispatchers.IO) {
                execute(nxpRequest, responseType)
            }

            response.onFailure { error ->
                callback.onFailure(error as NXPError)
            }.onSuccess { response ->
                callback.onSuccess(response)
            }
        }
    }

    override suspend fun <T : NXPResponse> execute(
        request: NXPRequest, responseType: Class<T>
    ): Result<T> {
        val response = super.execute(request, responseType)
        // Failed results (where `getOrNull` is null) and responses that are not Bolt responses
        // skip the auth handling below.
        if (response.getOrNull() !is NXPBoltResponseBase) {
            return response
        }

        val boltResponse = response.getOrNull() as NXPBoltResponseBase
        // After the deletion is published, the original response is still returned unchanged.
        if (boltResponse.errorCode == AuthErrorCode.InvalidAuth.value) {
            notifyTokenDeletionEvent(request)
        }
        else if (boltResponse.errorCode == AuthErrorCode.TokenExpired.value) {
            // Issuing a token needs the request's credential and configuration, so a request that
            // is not a Bolt request gets the expired response back as it is.
            if (request !is NXPBoltRequestBase) {
                return response
            }

            // Issue a new token and retry the request with it
            val issueNewTokenResult = issueNewToken(request)
            val throwable = issueNewTokenResult.exceptionOrNull()
            if (throwable == null) {
                val createNPTokenResponse = issueNewTokenResult.getOrThrow()
                updateToken(request, createNPTokenResponse.result.npToken)
                // Goes to the base implementation, so a retried response that still reports an
                // expired token is returned as it is, without another token issue.
                return super.execute(request, responseType)
            } else {
                // If the token issue fails, the caller gets that failure rather than the original
                // expired-token response.
                return Result.failure(throwable)
            }
        }

        return response
    }

    override fun <T : NXPResponse> handleResponse(
        response: Response, responseType: Class<T>, request: NXPRequest
    ): Result<T> {
        // Decryption needs the guid from a Bolt credential, so any other request counts as a parse
        // error.
        if (request !is NXPBoltRequestBase) {
            return Result.failure(
                NXPError(
                    NXPErrorCode.PARSE_ERR1.code,
                    "internal logic error request is not NXPBoltRequestBase. className: ${request.javaClass.name}"
                )
            )
        }

        return try {
            // A throwaway instance, used only to reach `decrypt`, so the response type needs a
            // no-argument constructor. Without one, the catch below returns a parse error.
            val boltResponse: NXPResponse = responseType.getDeclaredConstructor().newInstance()
            if (boltResponse !is NXPBoltResponseBase) {
                return Result.failure(createParseError(responseType))
            }

            val responseBody = response.body?.bytes() ?: ByteArray(0)
            val decryptResponse = boltResponse.decrypt(
                bytes = responseBody,
                guid = request.authRequestCredential.guid.orEmpty()
            )

            ToyLog.dd("### ${responseType.simpleName} : ${decryptResponse}")
            val code = response.code
            // For example, a 200 is parsed as `responseType`. A 401 whose body is a JSON error
            // becomes that `NXPError`. A body of "{}" or non-JSON text falls through to an error
            // derived from the HTTP status.
            return if (code in 200..299) {
                val parsedObject = NXPJsonUtil.fromObjectOrThrow(decryptResponse, responseType)
                Result.success(parsedObject)
            } else {
                if (decryptResponse != "{}") {
                    if (NXPJsonUtil.isJsonString(decryptResponse)) {
                        val nxpError = NXPJsonUtil.fromObjectOrThrow(decryptResponse, NXPError::class.java)
                        return Result.failure(nxpError)
                    }
                }

                val error = getErrorCodeByHttpStatus(code, responseType)
                return Result.failure(error)
            }
        } catch (e: Exception) {
            // Decryption, reflection or JSON parsing that throws ends here, and each case becomes
            // the same parse error.
            ToyLog.e(DefaultCategory.COMMON, "Bolt request is failure($e)")
            Result.failure(createParseError(responseType))
        }
    }
}
