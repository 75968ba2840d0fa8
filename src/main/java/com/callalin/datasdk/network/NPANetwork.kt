package com.callalin.datasdk.network

import com.callalin.datasdk.exception.NXDExceptionManager
import com.callalin.datasdk.util.NXDLogger

import java.io.IOException

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class NPANetwork private constructor() {
    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        private val instance = NPANetwork()

        fun getInstance(): NPANetwork {
            return instance
        }
    }

    private val client = OkHttpClient()

    /**
     * Posts one log as JSON to url and waits for the answer, so it must not run on the main
     * thread. Only a 2xx answer counts as success. A non-2xx answer is also recorded as a
     * request-fail exception; a null or empty url fails without a request.
     */
    fun postNxLog(body: String, url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            NXDLogger.e("postNxLog(), the url is empty")
            return false
        }

        val request = Request.Builder()
            .url(url)
            .post(body.toRequestBody(JSON_MEDIA_TYPE))
            .build()
        val response = try {
            client.newCall(request).execute().use {
                NPAResponse(it.code, it.body?.string())
            }
        } catch (e: IOException) {
            NXDLogger.e("postNxLog(), $e")
            return false
        }

        if (response.getStatusCode() !in 200..299) {
            NXDExceptionManager.createErrorMessage("Failed to post NXLog", response)
            return false
        }
        return true
    }
}
