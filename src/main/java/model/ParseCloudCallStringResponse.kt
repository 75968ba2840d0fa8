/*
 * Carries a cloud call's string result, which may be null, serialized under a fixed name.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.ParseCloudCallStringResponse")
data class ParseCloudCallStringResponse(
    val result: String?,
)
