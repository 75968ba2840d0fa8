/*
 * Builds the GET for a single cloud save. NXPCloudSaveRequestBase takes the fileKey, and this
 * class adds only the method and no body values.
 */
package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Reads what the signed-in user saved under [fileKey].
 */
@ExcludeFromDocs
internal class NXPGetCloudSaveRequest(fileKey: String) : NXPCloudSaveRequestBase(fileKey) {
    override val httpMethod: NXPHttpMethod = NXPHttpMethod.GET

    override val requestValues: Map<String, Any>? = null
}
