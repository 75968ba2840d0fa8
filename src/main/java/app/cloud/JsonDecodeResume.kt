package app.cloud

import kotlin.coroutines.Continuation
import kotlinx.serialization.json.JsonObject
import model.KmmRecording

/**
 * Decodes into KmmRecording and resumes the caller; a decoding exception fails the continuation.
 */
class JsonDecodeResume(
    private val continuation: Continuation<Any?>,
    private val jsonElement: JsonObject,
) : () -> Unit {
    override fun invoke() {
        val json = CloudClient.json
        val result = runCatching { json.decodeFromJsonElement(KmmRecording.serializer(), jsonElement) }
        continuation.resumeWith(result)
    }
}
