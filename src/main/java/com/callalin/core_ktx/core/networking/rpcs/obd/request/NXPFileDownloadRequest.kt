/*
 * Describes a GET request that resumes a download, using the given URL whole as its base and
 * asking for bytes from the given offset onward.
 */
package com.callalin.core_ktx.core.networking.rpcs.obd.request

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * @hidden
 */
@ExcludeFromDocs
internal class NXPFileDownloadRequest(url: String, downloaded: Long) : NXPRequest {
    override val baseUrl = url
    /**
     * The path is empty, so the request goes to the full URL passed in.
     */
    override val path: String = ""
    override val httpMethod = NXPHttpMethod.GET
    override val additionalHeaders = null
    // Resume the download from the bytes already received
    override val headers: Map<String, Any> = mutableMapOf("Range" to "bytes=${downloaded}-")
    override val pathVariable = null
}
