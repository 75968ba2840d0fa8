/*
 * Serializable upload id, key and URL; none has a default, so decoding needs all three.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.S3UploadUrl")
data class S3UploadUrl(
    val uploadId: String,
    val key: String,
    val url: String,
)
