/*
 * Serializable wrapper decoding a response whose result field is a JSON object or null.
 */
package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class ParseCloudCallObjectResponse(val result: JsonObject?)
