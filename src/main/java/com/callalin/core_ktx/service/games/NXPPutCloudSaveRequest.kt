package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Saves [data] under [fileKey] for the signed-in user, replacing what was saved there.
 */
@ExcludeFromDocs
internal class NXPPutCloudSaveRequest(fileKey: String, data: String) : NXPCloudSaveRequestBase(fileKey) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.PUT

    override val requestValues: Map<String, Any> = mapOf("data" to data)
}
