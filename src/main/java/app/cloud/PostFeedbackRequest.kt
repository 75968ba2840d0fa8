/*
 * Serializable payload holding a quick feedback id, a sid and the completed S3 upload info list.
 */
package app.cloud

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import model.S3UploadCompleteInfo

/**
 * The serialized name stays fixed even if the class is moved.
 */
@SerialName("io.lorralor.sharedmodule.manager.PostFeedbackRequest")
@Serializable
internal data class PostFeedbackRequest(
    val quickFeedbackId: String,
    val sid: String,
    val uploadInfoList: List<S3UploadCompleteInfo>
)
