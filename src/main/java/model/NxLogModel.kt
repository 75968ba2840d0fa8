/*
 * Pairs a key with raw JSON text, which is parsed into a JSON object when constructed.
 */
package model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * Parsing happens eagerly, so malformed text or a non-object JSON value throws during
 * construction.
 */
data class NxLogModel(
    val key: String,
    val jsonString: String
) { val data = Json.parseToJsonElement(jsonString).jsonObject
    override fun toString(): String {
        return "KmmNXLogModel(key='$key', data=$data)"
    }
}
