/*
 * Uploads local files in parts to URLs handed out by the backend, then returns what each upload
 * produced. The flow starts in uploadFilesToS3. It sums the file sizes and asks CloudClient for
 * one upload session per file, sending each file's part count. It then streams each file part by
 * part through HTTP PUTs. Progress is reported to the caller after every part.
 */
package app.util

import app.cloud.CloudClient
import app.cloud.SdkConfig
import app.config.SystemType
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.lorralor.sharedmodule.Platform
import kotlin.jvm.internal.Ref
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

object S3Uploader {
    // Size of each part of a multipart upload.
    private const val PART_SIZE = 5L * 1024 * 1024
    private val fileSystem = FileSystemProvider.defaultFileSystem
    /**
     * The APP_TEST_SDK and APP_TEST_PATCHER system types use the apptest route. Every other type
     * uses the default route.
     */
    private val uploadUrlPath = when (SdkConfig.systemType) {
        SystemType.APP_TEST_SDK, SystemType.APP_TEST_PATCHER -> "api/apptest/getUploadUrls"
        else -> "api/getUploadUrls"
    }

    suspend fun uploadFileToS3(
        filePath: String?,
        uploadType: String,
        isSecure: Boolean = false,
        onProgress: (progress: Long, total: Long) -> Unit = { _, _ -> }
    ): Map<String, Any?>? {
        // A null path gives an empty list, so firstOrNull returns null.
        return uploadFilesToS3(listOfNotNull(filePath), uploadType, isSecure, onProgress).firstOrNull()
    }

    suspend fun uploadFilesToS3(
        filePaths: List<String>,
        uploadType: String,
        isSecure: Boolean = false,
        onProgress: (progress: Long, total: Long) -> Unit = { _, _ -> }
    ): List<Map<String, Any?>> {
        // The total is measured once, before any upload, so the progress denominator stays fixed
        // while bytes are sent.
        val totalSize = totalSize(filePaths)
        val uploadedSize = Ref.LongRef()
        val uploadInfos = requestUploadUrls(filePaths, uploadType, isSecure)
        // zip pairs sessions with paths by position. If one list is longer, its extra entries are
        // dropped.
        return uploadInfos.zip(filePaths).map { (info, filePath) ->
            val partInfos = uploadParts(filePath, info.urls) { partSize ->
                uploadedSize.element += partSize
                onProgress(uploadedSize.element, totalSize)
            }
            mapOf(
                "uploadId" to info.uploadId,
                "key" to info.key,
                "parts" to partInfos,
                "isSecure" to isSecure
            )
        }.also {
            // Runs once all files finish, so the last callback always reports completion.
            onProgress(totalSize, totalSize)
        }
    }

    private suspend fun requestUploadUrls(
        filePaths: List<String>,
        uploadType: String,
        isSecure: Boolean,
    ): List<UploadSession> {
        val filesInfo = filePaths.map { filePath ->
            mapOf(
                "fileName" to filePath,
                "partCounts" to partCount(filePath)
            )
        }
        val sessions = CloudClient.routeCall(
            uploadUrlPath,
            mapOf(
                "filesInfo" to filesInfo,
                "type" to uploadType,
                "isSecure" to isSecure
            ),
            true
        ) ?: emptyList<Map<String, Any>>()
        return (sessions as List<Map<String, Any>>).map { UploadSession(it) }
    }

    private suspend fun uploadParts(
        filePath: String,
        urls: List<String>,
        onUploaded: (Long) -> Unit
    ): List<Map<String, Any?>> {
        // One buffered source is read in order, and each URL consumes the next slice of the file.
        return fileSystem.source(filePath.toPath()).buffer().use { source ->
            urls.mapIndexed { index, url ->
                val bytes = if (source.request(PART_SIZE)) {
                    source.readByteArray(PART_SIZE)
                } else {
                    source.readByteArray()
                }
                val result = Platform.httpClient().put(url) {
                    setBody(bytes)
                }
                onUploaded(bytes.size.toLong())
                // Part numbers are 1-based, following the URL order.
                mapOf(
                    "ETag" to result.headers["ETag"],
                    "PartNumber" to index + 1
                )
            }
        }
    }

    private fun partCount(filePath: String): Int {
        return kotlin.math.ceil(fileSize(filePath).toDouble() / PART_SIZE).toInt()
    }

    private fun totalSize(filePaths: List<String>): Long {
        return filePaths.map { fileSize(it) }.sum()
    }

    private fun fileSize(filePath: String): Long {
        // Missing size metadata counts as 0 bytes, which gives 0 parts.
        return fileSystem.metadata(filePath.toPath()).size ?: 0L
    }
}
