package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.serialization.json.JsonObject
import model.KmmRecording

/**
 * Decodes into KmmRecording and resumes the caller; a decoding exception escapes invoke instead.
 */
class JsonDecodeResume(
    private val continuation: Continuation<Any?>,
    private val jsonElement: JsonObject,
) : () -> Unit {
    override fun invoke() {
        val json = CloudClient.json
        val result = json.decodeFromJsonElement(KmmRecording.serializer(), jsonElement)
        continuation.resume(result)
    }
}
