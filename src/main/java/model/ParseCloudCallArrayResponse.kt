/*
 * Holds a cloud call's result as an untyped JsonArray, which may be null, and leaves decoding its
 * elements to the caller.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ParseCloudCallArrayResponse")
data class ParseCloudCallArrayResponse(
        val result: JsonArray?
)
