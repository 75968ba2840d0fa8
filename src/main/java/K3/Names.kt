// Shrunk names of kotlinx-serialization-json: F_2 is JsonObject, d is JsonArray.
package K3

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer

typealias JsonObject = kotlinx.serialization.json.JsonObject
typealias JsonArray = kotlinx.serialization.json.JsonArray
typealias F_2 = kotlinx.serialization.json.JsonObject
typealias d = kotlinx.serialization.json.JsonArray

inline fun <reified T> Json.decodeFromJsonElement(json: JsonElement): T = decodeFromJsonElement(serializersModule.serializer<T>(), json)
