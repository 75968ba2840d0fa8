/*
 * Uploads a body with a single HTTP PUT to the URL held in an S3UploadUrl, then returns that
 * upload's id and key together with the ETag from the response.
 */
package model

import io.ktor.client.HttpClient
import io.ktor.client.request.headers
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.lorralor.sharedmodule.Platform
import app.cloud.SdkConfig

object FileUploader {
    suspend inline fun <reified T> uploadFile(
        s3UploadUrl: S3UploadUrl,
        body: T,
        contentLength: Any,
    ): S3UploadCompleteInfo {
        SdkConfig.printToyDebugMessage("uploadFile ${s3UploadUrl.url}")
        val client: HttpClient = Platform.httpClient()

        val uploadId = s3UploadUrl.uploadId
        val keyId = s3UploadUrl.key
        val url = s3UploadUrl.url

        // Content-Length is built by calling toString on the caller's value, so any type whose
        // text form is the byte count works.
        val response: HttpResponse = client.put(url) {
            setBody(body)
            headers {
                append(HttpHeaders.ContentLength, contentLength.toString())
            }
        }
        // A response without an ETag header makes the !! operator throw a NullPointerException.
        val eTag = response.headers[HttpHeaders.ETag]!!

        return S3UploadCompleteInfo(uploadId, keyId, eTag)
    }

}
