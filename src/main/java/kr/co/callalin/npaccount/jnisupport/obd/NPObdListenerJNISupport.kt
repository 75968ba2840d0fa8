/*
 * Passes obd results and progress events from Kotlin listener callbacks to native code. Each
 * callback turns its payload into a JSON string and calls an external function with nativePtr.
 * Result callbacks all go through processResult, which adds resultType, returns early when
 * nativePtr is 0 and catches conversion failures. Progress and download callbacks call their
 * native function directly, with no zero check and no catch. Check-resource results and download
 * progress are serialized with the shared Gson from NXPToyResultListenerJNISupport. Everything
 * else uses NXPJsonUtil with the orEmptyJsonString fallback.
 */
package kr.co.callalin.npaccount.jnisupport.obd

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import kr.co.callalin.npaccount.jnisupport.NXPToyResultListenerJNISupport
import kr.co.callalin.npaccount.obd.listener.NPObdCheckBuildVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceDownloadedListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdGetExecutionInfoResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdValidateResourceProgressListener
import kr.co.callalin.npaccount.obd.result.NPObdCheckBuildVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdCheckResourceVersionResult
import kr.co.callalin.npaccount.obd.result.NPObdDownloadResourceResult
import kr.co.callalin.npaccount.obd.result.NPObdGetExecutionInfoResult
import kr.co.callalin.npaccount.obd.result.model.NPObdCheckResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceDownloaded
import kr.co.callalin.npaccount.obd.result.model.NPObdDownloadResourceProgress
import kr.co.callalin.npaccount.obd.result.model.NPObdValidateResourceProgress
import kr.co.callalin.toy.listener.NPListener

class NPObdListenerJNISupport @JvmOverloads constructor(
    val nativePtr: Long,
    val resultType: Int = 0
) :
    NPListener,
    NPObdCheckBuildVersionResultListener,
    NPObdCheckResourceProgressListener,
    NPObdCheckResourceResultListener,
    NPObdCheckResourceVersionResultListener,
    NPObdDownloadResourceDownloadedListener,
    NPObdDownloadResourceProgressListener,
    NPObdDownloadResourceResultListener,
    NPObdGetExecutionInfoResultListener,
    NPObdValidateResourceProgressListener {

    /**
     * Overloads are chosen at compile time by the argument's declared type, so a typed result held
     * as NXToyResult arrives here. Every result overload ends in the same processResult path.
     */
    override fun onResult(result: NXToyResult) {
        processResult(result)
    }

    override fun onResult(result: NPObdCheckBuildVersionResult) {
        processResult(result)
    }

    override fun onProgress(progress: NPObdCheckResourceProgress) {
        // Unlike processResult, this does not check for a zero nativePtr, and a serialization
        // exception propagates to the caller.
        OnCheckResourceProgress(nativePtr, NXPJsonUtil.toJsonString(progress).orEmptyJsonString())
    }

    override fun onResult(result: NPObdCheckResourceResult) {
        processResult(result)
    }

    override fun onProgress(progress: NPObdValidateResourceProgress) {
        OnValidateResourceProgress(nativePtr, NXPJsonUtil.toJsonString(progress).orEmptyJsonString())
    }

    override fun onResult(result: NPObdCheckResourceVersionResult) {
        processResult(result)
    }

    override fun onResult(result: NPObdDownloadResourceResult) {
        processResult(result)
    }

    override fun onResult(result: NPObdGetExecutionInfoResult) {
        processResult(result)
    }

    override fun onProgress(progress: NPObdDownloadResourceProgress) {
        // The shared Gson output is passed as is, without the orEmptyJsonString fallback used by
        // the other progress callbacks.
        OnDownloadResourceProgress(
            nativePtr, NXPToyResultListenerJNISupport.sharedDefaultGson().toJson(progress)
        )
    }

    override fun onDownloaded(downloaded: NPObdDownloadResourceDownloaded) {
        OnDownloadResourceDownloaded(nativePtr, NXPJsonUtil.toJsonString(downloaded).orEmptyJsonString())
    }

    /**
     * Public, so a caller can push any NXToyResult to native code directly. A zero nativePtr means
     * nothing is sent and nothing is logged.
     */
    fun processResult(result: NXToyResult) {
        if (nativePtr == 0L) {
            return
        }
        try {
            var jsonString: String?
            if (result is NPObdCheckResourceResult) {
                jsonString = NXPToyResultListenerJNISupport.sharedDefaultGson().toJson(result)
            } else {
                jsonString = NXPJsonUtil.toJsonString(result).orEmptyJsonString()
            }
            ToyLog.dd("$jsonString")
            OnResult(nativePtr, resultType, jsonString!!)
        } catch (e: java.lang.Exception) {
            ToyLog.dd("Failed to convert result to json string : $result")
            e.printStackTrace()
        }
    }

    /**
     * The native library resolves these through JNI naming, so renaming a function, this class or
     * its package breaks the link at call time.
     */
    private external fun OnResult(nativePtr: Long, resultType: Int, jsonResult: String)

    private external fun OnCheckResourceProgress(nativePtr: Long, jsonResult: String)

    private external fun OnValidateResourceProgress(nativePtr: Long, jsonResult: String)

    private external fun OnDownloadResourceProgress(nativePtr: Long, jsonResult: String)

    private external fun OnDownloadResourceDownloaded(nativePtr: Long, jsonResult: String)
}
