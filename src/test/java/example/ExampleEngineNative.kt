package example

import java.util.concurrent.CopyOnWriteArrayList
import kr.co.callalin.npaccount.jnisupport.obd.NPObdListenerJNISupport
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the engine's native side of the OBD bridge: the native functions that the engine's
 * library registers for [NPObdListenerJNISupport]. No engine is here, so Robolectric hands each
 * call to this shadow (robolectric.properties), which records what the native receiver was sent.
 */
@Implements(NPObdListenerJNISupport::class)
class ExampleEngineNative {
    @Implementation
    fun OnResult(nativePtr: Long, resultType: Int, jsonResult: String) {
        received.add("OnResult($nativePtr, $resultType) $jsonResult")
    }

    @Implementation
    fun OnCheckResourceProgress(nativePtr: Long, jsonResult: String) {
        received.add("OnCheckResourceProgress($nativePtr) $jsonResult")
    }

    @Implementation
    fun OnValidateResourceProgress(nativePtr: Long, jsonResult: String) {
        received.add("OnValidateResourceProgress($nativePtr) $jsonResult")
    }

    @Implementation
    fun OnDownloadResourceProgress(nativePtr: Long, jsonResult: String) {
        received.add("OnDownloadResourceProgress($nativePtr) $jsonResult")
    }

    @Implementation
    fun OnDownloadResourceDownloaded(nativePtr: Long, jsonResult: String) {
        received.add("OnDownloadResourceDownloaded($nativePtr) $jsonResult")
    }

    companion object {
        /** what the native receivers were sent, in order */
        val received: MutableList<String> = CopyOnWriteArrayList()
    }
}
