package com.callalin.core.requestpostman

import android.os.Handler
import android.os.Looper
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.util.CipherUtil
import com.callalin.core.util.NXPWAFErrorObserver
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.getErrorCodeByHttpStatus
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.asOKHttpCall
import com.callalin.core_ktx.core.networking.rpcs.NXPEmptyResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Sends [NXToyRequest]s and hands back their results, parsed into each request's result class: a
 * failure comes back as a result with the error's code, text and detail. Results of [postRequest]
 * reach the listener on the main thread. A 403 is a WAF (web application firewall) refusal, which
 * the WAF error observers are told.
 */
class NXToyRequestPostman private constructor() {
    private val wafErrorObservers: MutableList<NXPWAFErrorObserver> = CopyOnWriteArrayList()
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    companion object {
        private val postman by lazy { NXToyRequestPostman() }

        @JvmStatic
        fun getInstance(): NXToyRequestPostman = postman
    }

    /**
     * An observer already added is not added twice.
     */
    fun addWafErrorObserver(observer: NXPWAFErrorObserver) {
        if (!wafErrorObservers.contains(observer)) {
            wafErrorObservers.add(observer)
        }
    }

    fun postRequest(request: NXToyRequest, listener: NXToyRequestListener?) {
        executor.execute {
            val result = postSyncRequest(request)
            mainHandler.post { listener?.onComplete(result) }
        }
    }

    /**
     * Sends [request] on the calling thread and returns its result.
     */
    fun postSyncRequest(request: NXToyRequest): NXToyResult = try {
        request.asOKHttpCall().execute().use { response ->
            val bytes = response.body?.bytes() ?: ByteArray(0)
            val text = if (request is NXPEncryptable && bytes.isNotEmpty()) {
                String(CipherUtil.decrypt(bytes, request.cryptoType, request.cryptoKey) ?: ByteArray(0))
            } else {
                String(bytes)
            }
            ToyLog.dd("### ${request.resultClass.simpleName} : $text")
            if (response.code == 403) {
                wafErrorObservers.forEach { it.onWAFError(response.code) }
            }
            if (response.code in 200..299 || NXPJsonUtil.isJsonString(text)) {
                NXPJsonUtil.fromObject(text, request.resultClass)
                    ?: errorResult(request, NXPError(NXPErrorCode.PARSE_ERR1.code, "Can not convert response to '${request.resultClass.simpleName}'"))
            } else {
                errorResult(request, getErrorCodeByHttpStatus(response.code, NXPEmptyResponse::class.java))
            }
        }
    } catch (e: IOException) {
        errorResult(request, NXPError(NXPErrorCode.INVALID_NETWORK.code, e.message, request.baseUrl + request.path))
    }

    private fun errorResult(request: NXToyRequest, error: NXPError): NXToyResult =
        request.resultClass.getDeclaredConstructor().newInstance().apply {
            errorCode = error.errorCode
            errorText = error.errorText
            errorDetail = error.errorDetail
        }
}
