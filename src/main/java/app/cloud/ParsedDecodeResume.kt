package app.cloud

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.serialization.json.JsonObject
import model.KmmUserImageUpload

class ParsedDecodeResume(
    private val continuation: Continuation<Any?>,
    private val jsonElement: JsonObject,
) : () -> Unit {
    override fun invoke() {
        val json = CloudClient.json

        // A decoding exception escapes invoke and leaves the continuation unresumed rather than
        // failing it.
        val result = json.decodeFromJsonElement(KmmUserImageUpload.serializer(), jsonElement)

        continuation.resume(result)
    }
}
