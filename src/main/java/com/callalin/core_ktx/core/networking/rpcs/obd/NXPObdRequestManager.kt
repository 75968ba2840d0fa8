/*
 * Runs three kinds of HTTP work on top of NXPNetworkManager: a retried streaming download fed to a
 * caller's listener chunk by chunk, the mapping of typed responses into Result values, and a JSON
 * POST of log text. The download and logging calls switch to Dispatchers.IO and return a Result
 * for the outcomes they handle. handleResponse overrides the base class. It turns a status code
 * and body into a parsed object or an NXPError failure.
 */
package com.callalin.core_ktx.core.networking.rpcs.obd

import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.NXPOkHttp
import com.callalin.core_ktx.core.networking.createParseError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import com.callalin.core_ktx.core.networking.interfaces.convertCustomDeserializeFieldIfNeeded
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

@ExcludeFromDocs
internal class NXPObdRequestManager : NXPNetworkManager() {

    /**
     * Returns the number of bytes the listener accepted. Up to nxpRequest.retryCount attempts are
     * made, and only an IOException from execute triggers a retry. With three allowed attempts
     * that all throw, the result is a failure holding the third exception.
     */
    internal suspend fun downloadExecute(nxpRequest: NXPRequest, listener: (ByteArray, Int) -> Boolean): Result<Long> = withContext(Dispatchers.IO) {
        var response: okhttp3.Response? = null
        var retryCount = 0
        var exception: IOException? = null
        var downloadCall = nxpRequest.asOKHttpCall()

        while (retryCount < nxpRequest.retryCount) {
            try {
                response = downloadCall.execute()
                break
            } catch (e: IOException) {
                exception = e
                ToyLog.e(DefaultCategory.NONE, "### ${nxpRequest::class.java.simpleName} is error occur, start retry(${++retryCount})")
                // An OkHttp Call can be executed only once, so each retry runs a fresh clone of
                // the failed call.
                downloadCall = downloadCall.clone()
            }
        }

        if (response != null) {
            response.use {
                when (response.code) {
                    in 200..299 -> try {
                        val body = response.body ?: return@use Result.failure(createParseError(NXPEmptyResponse::class.java))

                        body.use {
                            var progressSize = 0L
                            // The same 64 KiB buffer is reused for every read. The listener must
                            // copy or consume the bytes before it returns, because the next read
                            // overwrites them.
                            val buffer = ByteArray(65536)

                            body.byteStream().use { stream ->
                                // The listener returns false to stop reading early.
                                while (true) {
                                    val len = stream.read(buffer)
                                    // The count grows only after the listener accepts a chunk. If
                                    // it accepts 65536 bytes and then 1000 bytes and then returns
                                    // false, the result is 66536.
                                    if (len < 0 || !listener(buffer, len)) break
                                    progressSize += len
                                }
                            }

                            Result.success(progressSize)
                        }
                    } catch (e: IOException) {
                        Result.failure(e)
                    }

                    // 403 falls through to the same file-not-found error as 404, and the message
                    // still names 404.
                    403,
                    404 -> Result.failure(NXPError(NXPErrorCode.NGM_FILE_NOT_FOUND.code, "HTTP 404: Requested resource not found."))

                    // A 416 status is reported as a success with zero bytes, not as an error.
                    416 -> {
                        Result.success(0L)
                    }

                    else -> {
                        Result.failure(getErrorCodeByHttpStatus(response.code, NXPEmptyResponse::class.java))
                    }
                }
            }
        } else {
            // Reaching here means no attempt produced a response, so the last IOException caught
            // is returned.
            Result.failure(exception!!)
        }
    }

    override fun <T : NXPResponse> handleResponse(
        response: okhttp3.Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T> {
        return try {
            val responseStatusCode = response.code
            // The whole body is read into a string and closed here, so later steps never touch the
            // stream. It is null when there is no body.
            val responseBody = response.body?.use { it.string() }

            try {
                ToyLog.dd("### ${responseType.simpleName} : $responseBody")
                when (responseStatusCode) {
                    // Only 200 is parsed as success. Other 2xx codes such as 201 fall to the else
                    // branch and become failures.
                    200 -> Result.success(NXPJsonUtil.fromObject(responseBody, responseType)!!)
                    204 -> Result.failure(
                        NXPError(
                            NXPErrorCode.NGM_UNAUTHORIZED_USER.code,
                            "Test user web token authentication failed."
                        )
                    )

                    else -> {
                        // A server error body is used only when it is non-empty, not "{}", and
                        // valid JSON. The field rule from deserializeRule is applied before
                        // parsing it as NXPError. Any other body falls back to the status-based
                        // error.
                        val errorBody = if (!responseBody.isNullOrEmpty() && responseBody != "{}" && NXPJsonUtil.isJsonString(responseBody)
                        ) {
                            val customDeserializedErrorString = responseBody.convertCustomDeserializeFieldIfNeeded(deserializeRule)
                            NXPJsonUtil.fromObject(customDeserializedErrorString, NXPError::class.java)!!
                        } else {
                            null
                        }

                        if (errorBody != null) {
                            Result.failure(errorBody)
                        } else {
                            Result.failure(getErrorCodeByHttpStatus(responseStatusCode, responseType))
                        }
                    }
                }
            } catch (exception: Exception) {
                // Any exception here becomes a parse error for responseType, including the one
                // from the !! assertion when parsing yields null.
                Result.failure(createParseError(responseType))
            }
        } catch (exception: Exception) {
            Result.failure(createParseError(responseType))
        }
    }

    /**
     * Posts logData as a UTF-8 JSON body and yields true for any 2xx status. Because Throwable is
     * caught, network failures also come back as a failed Result instead of being thrown.
     */
    suspend fun plexLoggingExecute(url: String, logData: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val json = logData.toByteArray(Charsets.UTF_8)
                val value = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                val request =
                    Request.Builder().url(url).method("POST", value).build()
                // use closes the response once the status has been mapped.
                return@withContext NXPOkHttp.client.newCall(request).execute().use { response ->
                    when (response.code) {
                        in 200..299 -> Result.success(true)

                        else -> Result.failure(
                            getErrorCodeByHttpStatus(
                                response.code,
                                NXPEmptyResponse::class.java
                            )
                        )
                    }
                }
            } catch (throwable: Throwable) {
                Result.failure(throwable)
            }
        }
}
