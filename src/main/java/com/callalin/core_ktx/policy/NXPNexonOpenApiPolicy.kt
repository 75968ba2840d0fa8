/*
 * Reads and writes the open-API policy flag through suspend functions. Both calls build a request
 * from the session's auth credential and the shared request configuration, run it with execute on
 * a new bolt request manager, and pass the raw response through toDataResult, which turns a
 * missing result body into InvalidNetworkException. setPolicy then compares the returned state
 * with the requested one, so a call that succeeds at the network level can still fail with
 * OperationFailedException.
 */
package com.callalin.core_ktx.policy

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.model.NXPNexonOpenApiEnable
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request.NXPGetNexonOpenApiPolicyRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.request.NXPSetNexonOpenApiPolicyRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.policy.response.NXPNexonOpenApiPolicyResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
class NXPNexonOpenApiPolicy {
    class InvalidNetworkException : Exception()

    /**
     * A success whose result field is null becomes a failure holding InvalidNetworkException; an
     * existing failure is passed on with its original exception.
     */
    private fun Result<NXPNexonOpenApiPolicyResponse>.toDataResult(): Result<NXPNexonOpenApiEnable> {
        return when {
            isSuccess -> runCatching { this.getOrThrow().result ?: throw InvalidNetworkException() }
            else -> Result.failure(exceptionOrNull()!!)
        }
    }

    suspend fun getPolicy(): Result<NXPNexonOpenApiEnable>{
        return NXPBoltRequestManager().run {
            return@run NXPGetNexonOpenApiPolicyRequest(
                authRequestCredential = NXToySessionManager.getInstance().authRequestCredential,
                requestConfiguration = NXPAuth.requestConfiguration,
            ).run {
                execute(
                    request = this,
                    responseType = NXPNexonOpenApiPolicyResponse::class.java,
                )
            }
        }.toDataResult()
    }

    class OperationFailedException : Exception()

    suspend fun setPolicy(enable: NXPNexonOpenApiEnable): Result<Unit> {
        return NXPBoltRequestManager().run {
            return@run NXPSetNexonOpenApiPolicyRequest(
                authRequestCredential = NXToySessionManager.getInstance().authRequestCredential,
                requestConfiguration = NXPAuth.requestConfiguration,
                state = enable.state,
            ).run {
                execute(
                    request = this,
                    responseType = NXPNexonOpenApiPolicyResponse::class.java,
                )
            }
        }.toDataResult().fold(
            onSuccess = {
                if (enable.state != it.state) {
                    // The response state differs from the one sent; for example, requesting state
                    // A while the response carries state B yields OperationFailedException even
                    // though the request itself succeeded.
                    Result.failure(OperationFailedException())
                } else {
                    Result.success(Unit)
                }
            },
            onFailure = {
                Result.failure(it)
            }
        )
    }

}
