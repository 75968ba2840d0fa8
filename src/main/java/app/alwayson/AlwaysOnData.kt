package app.alwayson

import kotlinx.serialization.Serializable
import model.S3UploadCompleteInfo

/** One buffered item and when it was taken (epoch milliseconds). */
class AlwaysOnData(val data: Any, val ts: Long)

/** Asks for one upload URL per file name. */
@Serializable
data class UploadUrlsRequest(val userCode: String, val names: List<String>)

/** Tells the server which uploads finished. */
@Serializable
data class UploadCompleteRequest(val userCode: String, val infos: List<S3UploadCompleteInfo>)
