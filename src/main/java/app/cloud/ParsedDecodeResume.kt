package app.cloud

import kotlin.coroutines.Continuation
import kotlinx.serialization.json.JsonObject
import model.KmmUserImageUpload

class ParsedDecodeResume(
    private val continuation: Continuation<Any?>,
    private val jsonElement: JsonObject,
) : () -> Unit {
    override fun invoke() {
        val json = CloudClient.json

        // A decoding exception fails the continuation rather than escaping invoke and
        // leaving it unresumed.
        val result = runCatching { json.decodeFromJsonElement(KmmUserImageUpload.serializer(), jsonElement) }

        continuation.resumeWith(result)
    }
}
