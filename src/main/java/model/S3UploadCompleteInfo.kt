/*
 * Serializable upload id, key and tag; the tag's encoded field name is ETag, not eTag.
 */
package model

import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("io.lorralor.sharedmodule.model.S3UploadCompleteInfo")
data class S3UploadCompleteInfo(
    val uploadId: String,
    val key: String,
    @SerialName("ETag")
    val eTag: String,
)
