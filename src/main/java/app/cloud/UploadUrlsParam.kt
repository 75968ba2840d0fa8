/*
 * Serializable parameters holding a quick feedback id, a session id and a file count.
 */
package app.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is set explicitly, not taken from this package.
 */
@SerialName("io.lorralor.sharedmodule.manager.UploadUrlsParam")
@Serializable
internal data class UploadUrlsParam (
    val quickFeedbackId: String,
    val sessionId: String,
    val fileCount: Int
)
