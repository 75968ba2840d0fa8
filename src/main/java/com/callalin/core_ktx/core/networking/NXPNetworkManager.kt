/*
 * Sends HTTP requests through OkHttp and turns their responses into typed results, with two
 * standalone helpers that download a bitmap and upload raw bytes by PUT. The callback-based
 * enqueue and the suspending execute both check for a cached response first when the request is
 * NXPCacheable. Otherwise they run the call, cloning the used Call for each retry, pass the
 * response to the subclass's handleResponse, and store successes through saveCacheIfNeeded.
 * Callbacks from enqueue run on the main dispatcher, while execute and the helpers block on the IO
 * dispatcher.
 */
package com.callalin.core_ktx.core.networking

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.interfaces.NXPCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPCustomDeserializeField
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

abstract class NXPNetworkManager {
    companion object {
        /**
         * Builds a fresh OkHttpClient for each download instead of the shared NXPOkHttp.client. A
         * non-2xx status, a missing body or a stream that BitmapFactory cannot decode all end as
         * an IOException that becomes a failed Result. A malformed URL makes Request.Builder throw
         * IllegalArgumentException, which is caught as well.
         */
        suspend fun downloadBitmap(url: String): Result<Bitmap> {
            return try {
                val imageDownloadClient = OkHttpClient()
                val request = Request.Builder().url(url).build()
                withContext(Dispatchers.IO) {
                    imageDownloadClient.newCall(request).execute().use { response ->
                        if (!response.isSuccessful) throw IOException(response.message)

                        // Bitmap 디코딩 부분을 use로 감싸줍니다.
                        response.body?.byteStream()?.use { inputStream ->
                            BitmapFactory.decodeStream(inputStream)?.let { Result.success(it) }
                        } ?: throw IOException("Bitmap decoding failed")
                    }
                }
            } catch (e: IOException) {
                Result.failure(e)
            } catch (e: IllegalArgumentException) {
                Result.failure(e)
            }
        }

        suspend fun uploadData(
            url: String,
            data: ByteArray,
            contentType: String,
            retryCount: Int = 2
        ): Result<Boolean> = withContext(Dispatchers.IO) {
            // If contentType cannot be parsed, toMediaTypeOrNull gives null and the body is sent
            // with no media type.
            val requestBody = data.toRequestBody(contentType.toMediaTypeOrNull())
            val request = Request.Builder().url(url).put(requestBody).build()
            var call: Call = NXPOkHttp.client.newCall(request)
            var lastException: IOException? = null
            // Makes retryCount + 1 attempts, so the default of 2 gives three tries. Any HTTP
            // response, including a non-2xx one, returns at once without a retry. Only an
            // IOException moves on to the next attempt.
            repeat(retryCount + 1) { attempt ->
                try {
                    call.execute().use { response ->
                        return@withContext if (response.code in 200..299) Result.success(true)
                        else Result.failure(getErrorCodeByHttpStatus(response.code, NXPEmptyResponse::class.java))
                    }
                } catch (e: IOException) {
                    lastException = e
                }
                // This also logs after the final failed attempt, even though no retry follows.
                ToyLog.e(DefaultCategory.NONE, "### uploadData is error occur, start retry(${attempt + 1})")
                if (attempt < retryCount) {
                    call = call.clone() // 다음 시도를 위해 call을 clone (OkHttp에서는 이미 사용된 Call 객체를 재사용할 수 없음)
                }
            }
            // Reached only when every attempt threw an IOException; the last exception is wrapped
            // for the caller.
            Result.failure(
                createConnectionError(
                    url,
                    lastException ?: IOException("Upload failed after all retries.")
                )
            )
        }
    }

    internal open val deserializeRule: NXPCustomDeserializeField = NXPNetworkManagerDeserializeRule()

    internal open fun <T : NXPResponse> enqueue(
        nxpRequest: NXPRequest,
        responseType: Class<T>,
        callback: NXPNetworkCallback<T>
    ) {
        val okHttpCallRunner: Call = nxpRequest.asOKHttpCall()

        // 캐시 응답 처리
        if (nxpRequest is NXPCacheable) {
            // On a cache hit, the success is posted to the main dispatcher and the method returns
            // before the network call is enqueued.
            nxpRequest.getCachedResponse()?.let {
                try {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onSuccess(it as T)
                    }
                    return
                } catch (e: Exception) {
                    nxpRequest.removeCacheResponse()
                    ToyLog.e(DefaultCategory.COMMON, e.printStackTrace().toString())
                }
            }
        }

        // The same Callback object is re-enqueued on each clone, so this counter carries across
        // attempts. With retryCount 2, the failure reaches the caller only after the third
        // onFailure.
        var currentTryCount = 0
        okHttpCallRunner.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // 재시도 로직
                if (nxpRequest.retryCount > currentTryCount) {
                    currentTryCount++
                    ToyLog.e(DefaultCategory.NONE, "### ${nxpRequest.javaClass.simpleName} is error occur, start retry(${currentTryCount})")
                    // A Call that has run cannot be enqueued again, so a clone carries the retry.
                    call.clone().enqueue(this)
                } else {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback.onFailure(createConnectionError(nxpRequest, e))
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Runs on OkHttp's callback thread while the body is still open. The response is
                // closed before the switch to the main dispatcher, so the result must not need the
                // body afterwards.
                val result = this@NXPNetworkManager.handleResponse(response, responseType, nxpRequest)
                response.close()

                CoroutineScope(Dispatchers.Main).launch {
                    result.onSuccess { data ->
                        saveCacheIfNeeded(nxpRequest, data)
                        callback.onSuccess(data)
                    }
                    // Failures from handleResponse must be NXPError, or this cast throws inside
                    // the main-thread coroutine.
                    result.onFailure { error ->
                        callback.onFailure(error as NXPError)
                    }
                }
            }
        })
    }

    internal open suspend fun <T : NXPResponse> execute(nxpRequest: NXPRequest, responseType: Class<T>): Result<T> =
        withContext(Dispatchers.IO) {
            // 캐시 응답 처리
            if (nxpRequest is NXPCacheable) {
                val cachedResponse = nxpRequest.getCachedResponse()
                if (cachedResponse != null) {
                    // If the cached object cannot be used as T, the entry is removed and the code
                    // falls through to a live request.
                    val cacheResult = runCatching {
                        cachedResponse as T
                    }
                    if (cacheResult.isSuccess) {
                        return@withContext Result.success(cacheResult.getOrThrow())
                    }
                    if (cacheResult.exceptionOrNull() != null) {
                        nxpRequest.removeCacheResponse()
                        ToyLog.e(DefaultCategory.COMMON, "Cached response type mismatch or error.")
                    }
                }
            }

            // 실시간 요청
            var okHttpCallRunner: Call = nxpRequest.asOKHttpCall()
            var lastException: IOException? = null

            // Same retry rule as uploadData. There are retryCount + 1 attempts, every response
            // returns immediately, and only an IOException triggers a cloned retry.
            repeat(nxpRequest.retryCount + 1) { currentRetryCount ->
                try {
                    val response = okHttpCallRunner.execute()
                    // use 블록을 사용하여 response 객체의 close()를 보장합니다.
                    return@withContext response.use { // response.use로 감싸줍니다.
                        val result = handleResponse(response, responseType, nxpRequest)
                        if (result.isSuccess) {
                            saveCacheIfNeeded(nxpRequest, result.getOrThrow())
                            result
                        } else {
                            @Suppress("UNCHECKED_CAST") // 타입 캐스팅을 위해 경고 억제
                            result as Result<T>
                        }
                    }
                } catch (exception: IOException) {
                    lastException = exception
                }
                ToyLog.e(DefaultCategory.NONE, "### ${nxpRequest.javaClass.simpleName} is error occur, start retry(${currentRetryCount + 1})")
                // No clone after the last attempt, because the loop ends and the failure below is
                // returned.
                if (currentRetryCount < nxpRequest.retryCount) {
                    // 재시도 전에 call을 복제하여 새로운 요청을 준비합니다.
                    okHttpCallRunner = okHttpCallRunner.clone()
                }
            }
            Result.failure(createConnectionError(nxpRequest, lastException ?: IOException("Request failed after all retries.")))
        }

    /**
     * Converts an open OkHttp response into a typed result. It is called before the response is
     * closed, on OkHttp's thread from enqueue or on the IO dispatcher from execute.
     */
    abstract fun <T : NXPResponse> handleResponse(
        response: Response,
        responseType: Class<T>,
        request: NXPRequest
    ): Result<T>

    /**
     * Does nothing for requests that are not NXPCacheable or for a null response. Otherwise the
     * request itself decides whether to store the value.
     */
    open fun <T : NXPResponse> saveCacheIfNeeded(nxpRequest: NXPRequest, responses: T?) {
        if (nxpRequest is NXPCacheable) {
            responses?.let { nxpRequest.saveCacheIfNeeded(it) }
        }
    }
}
