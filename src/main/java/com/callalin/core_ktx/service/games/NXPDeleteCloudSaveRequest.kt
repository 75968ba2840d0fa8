package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Request object for deleting a cloud save entry associated with a specific `fileKey`.
 *
 * This request extends [NXPCloudSaveRequestBase] and sends an HTTP DELETE request.
 *
 * @property fileKey The file key of the cloud save to delete.
 */
@ExcludeFromDocs
internal class NXPDeleteCloudSaveRequest(fileKey: String): NXPCloudSaveRequestBase(fileKey) {

    /**
     * Only the method differs from the base, so a delete targets the same hex-encoded path that
     * the base builds for this fileKey.
     */
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.DELETE
}
