/*
 * Sends requests to the Inface servers and turns each answer into a Result. handleResponse reads
 * the body once and hands a 2xx body to onSuccess. For any other status it builds an error, first
 * renaming the body's fields with the manager's deserializeRule.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

/**
 * Requests to the Inface servers: a 2xx body is parsed by [onSuccess], any other status gives the
 * error of its body, or the one of its status when the body holds none.
 */
open class NXPInfaceRequestManager : NXPNetworkManager() {

    /**
     * A null from fromObject is turned into an exception by !!, so it too ends as a parse error
     * for responseType.
     */
    open fun <T : NXPResponse> onSuccess(bodyPlain: String, responseType: Class<T>): Result<T> = try {
        Result.success(NXPJsonUtil.fromObject(bodyPlain, responseType)!!)
    } catch (exp: Exception) {
        ToyLog.e(DefaultCategory.COMMON, "Inface request is failure($exp)")
        Result.failure(createParseError(responseType))
    }

    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        // The body can be read only once, so it is kept here; a missing body becomes an empty
        // string.
        val body = response.body?.string().orEmpty()
        ToyLog.dd("### ${responseType.simpleName} : $body")
        if (response.code in 200..299) {
            return onSuccess(body, responseType)
        }
        // An empty, "{}" or non-JSON body carries no error, so the HTTP status picks one. For
        // example, a 502 with an HTML page gives getErrorCodeByHttpStatus(502, responseType).
        if (body.isEmpty() || body == "{}" || !NXPJsonUtil.isJsonString(body)) {
            return Result.failure(getErrorCodeByHttpStatus(response.code, responseType))
        }
        return Result.failure(
            NXPJsonUtil.fromObject(body.convertCustomDeserializeFieldIfNeeded(deserializeRule), NXPError::class.java)
                ?: createParseError(responseType)
        )
    }
}
