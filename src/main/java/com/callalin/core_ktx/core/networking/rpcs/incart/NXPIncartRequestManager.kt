package com.callalin.core_ktx.core.networking.rpcs.incart

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldToNXPError
import com.callalin.core_ktx.core.utils.NXPJsonUtil

class NXPIncartRequestManager : NXPNetworkManager() {
    /**
     * An empty object overrides nothing, so error bodies are mapped by the interface's default
     * field names.
     */
    override val deserializeRule: NXPCustomDeserializeField = object : NXPCustomDeserializeField {}

    override fun <T : NXPResponse> handleResponse(
        response: okhttp3.Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        // Any exception here, including the !! on a null parse result, is returned as a parse
        // error for responseType rather than thrown.
        try {
            val statusCode = response.code
            // string() consumes the body and can be read only once, so this one copy serves both
            // logging and parsing.
            val responseBody = response.body?.string()
            ToyLog.dd("### ${responseType.simpleName} : $responseBody")

            when (statusCode) {
                in 200..299 -> {
                    return Result.success(NXPJsonUtil.fromObject(responseBody, responseType)!!)
                }

                else -> {
                    // Bodies that are missing, empty or not JSON fall back to an error derived from the HTTP status
                    if (responseBody.isNullOrEmpty() || "{}" == responseBody || !NXPJsonUtil.isJsonString(
                            responseBody
                        )
                    ) {
                        // A missing, empty, "{}" or non-JSON error body carries nothing to
                        // deserialize, so only the HTTP status is left to build the error.
                        return Result.failure(getErrorCodeByHttpStatus(statusCode, responseType))
                    } else {
                        val error =
                            convertCustomDeserializeFieldToNXPError(responseBody, deserializeRule)
                        return Result.failure(error)
                    }
                }
            }
        } catch (e: Exception) {
            return Result.failure(createParseError(responseType))
        }
    }
}
