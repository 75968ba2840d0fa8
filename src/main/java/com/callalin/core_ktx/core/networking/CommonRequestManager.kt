/*
 * Converts an OkHttp response into a Result of the requested NXPResponse type. The body is read
 * and logged once. A 2xx status is parsed into responseType. Any other status fails: with an error
 * built from the status code when the body is empty, "{}" or not JSON, otherwise with an NXPError
 * read from the body after the deserializeRule conversion. Any exception along the way, such as a
 * null parse result, is caught and replaced by the createParseError error.
 */
package com.callalin.core_ktx.core.networking

import okhttp3.Response

import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil

internal open class CommonRequestManager : NXPNetworkManager() {
    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        return try {
            val code = response.code
            // The body can be consumed only once, so it is read into a string here and closed by
            // use; a missing body gives null.
            val rawJsonString = response.body.use { it?.string() }

            ToyLog.dd("### ${responseType.simpleName} : $rawJsonString")
            val result: Result<T> = if (response.code in 200..299) {
                // A null parse result fails the !! and is caught by the outer catch as a parse
                // error.
                Result.success(NXPJsonUtil.fromObject(rawJsonString, responseType)!!)
            } else {
                // For example, a 404 with an empty body yields the UNKNOWN_ERROR error from
                // getErrorCodeByHttpStatus.
                if (rawJsonString.isNullOrEmpty() || "{}" == rawJsonString || !NXPJsonUtil.isJsonString(rawJsonString)) {
                    Result.failure(getErrorCodeByHttpStatus(code, responseType))
                } else {
                    val originalJsonString =
                        rawJsonString.convertCustomDeserializeFieldIfNeeded(deserializeRule)
                    var error: NXPError? = null
                    try {
                        error = NXPJsonUtil.serializeNullsGson.fromJson<NXPError>(
                            originalJsonString,
                            object : TypeToken<NXPError>() {}.type
                        )
                    } catch (e: Exception) {
                        ToyLog.e(
                            DefaultCategory.COMMON,
                            "NXPJsonUtil.fromObject exception $e\n originalJsonString:$originalJsonString"
                        )
                    }
                    // A body that could not be parsed ends up as a parse error below
                    Result.failure(error!!)
                }
            }
            result
        } catch (e: Exception) {
            ToyLog.e(DefaultCategory.COMMON, "Request is failure($e)")
            Result.failure(createParseError(responseType))
        }
    }
}
