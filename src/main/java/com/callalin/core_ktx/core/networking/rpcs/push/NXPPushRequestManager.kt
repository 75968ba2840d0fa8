/*
 * Turns an OkHttp response from a push API into a Result by reading the body once, logging it, and
 * branching on the HTTP status. A 2xx body is parsed into the requested type, and an empty body is
 * accepted only when NXPEmptyResponse is expected. A non-2xx JSON body has its push-specific field
 * names remapped and is parsed into NXPError. Other failures get an error derived from the status
 * code. Any exception along the way becomes a parse error for the response type.
 */
package com.callalin.core_ktx.core.networking.rpcs.push

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import okhttp3.Response

/**
 * 푸시 관련 API 전용 요청 매니저
 *
 */
class NXPPushRequestManager : NXPNetworkManager() {
    /**
     * Push response deserialize rule
     *
     */
    private val pushDeserializeRule = object : NXPCustomDeserializeField {
        // This tells convertCustomDeserializeFieldIfNeeded to read the error text from "error" and
        // the error detail from "errorDescription".
        override val alternateErrorTextName: String
            get() = "error"
        override val alternateErrorDetailName: String
            get() = "errorDescription"
    }

    /**
     * [response]를 처리하고 결과 값을 반환한다.
     *
     * @param T 응답 모델
     * @param response 요청 응답
     * @param responseType 응답 클래스 타입
     * @param request 원본 요청 객체
     * @return 응답 모델
     */
    override fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest,
    ): Result<T> = try {
        val code = response.code
        // The use block closes the body after reading, so it can be read only once. A missing body
        // leaves res null.
        val res = response.body?.use {
            it.string()
        }
        ToyLog.dd("### ${responseType.simpleName} : $res")

        if (code in 200..299) {
            // The match is by class name, so only the exact NXPEmptyResponse type accepts a null
            // or empty body.
            if (res.isNullOrEmpty() && responseType.name == NXPEmptyResponse::class.java.name) {
                Result.success(NXPEmptyResponse() as T)
            } else {
                // If parsing yields null, the !! throws, and the catch below turns that into a
                // parse error.
                Result.success(NXPJsonUtil.fromObject(res, responseType)!!)
            }
        } else {
            // Empty bodies, "{}" and non-JSON text fall through to the status-based error.
            if (!res.isNullOrEmpty() && res != "{}" && NXPJsonUtil.isJsonString(res)) {
                val convertedBody = res.convertCustomDeserializeFieldIfNeeded(pushDeserializeRule)
                Result.failure(
                    NXPJsonUtil.fromObject(
                        convertedBody,
                        NXPError::class.java,
                    )!!,
                )
            } else {
                // For example, a 500 with an empty body takes this branch.
                Result.failure(getErrorCodeByHttpStatus(code, responseType))
            }
        }
    } catch (e: Exception) {
        ToyLog.e(DefaultCategory.COMMON, "Push request is failure($e)")
        // The exception is logged but not returned; callers only see the parse error.
        Result.failure(createParseError(responseType))
    }
}
