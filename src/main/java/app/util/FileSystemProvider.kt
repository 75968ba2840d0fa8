package app.util

import okio.FileSystem

object FileSystemProvider {
    /** the device's own files */
    val defaultFileSystem: FileSystem = FileSystem.SYSTEM
}

/**
 * One multipart upload the server opened: its id, the object key, and one URL per part.
 */
class UploadSession(map: Map<String, Any>) {
    val uploadId: String = map["uploadId"] as String
    val key: String = map["key"] as String
    val urls: List<String> = (map["urls"] as List<*>).map { it as String }
}
