package com.callalin.core_ktx.service.games

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * A save as put or deleted: whose it is, its key and its times.
 */
@ExcludeFromDocs
internal data class NXPPutCloudSaveResponse(val result: NXPCloudSaveLisInfo = NXPCloudSaveLisInfo()) : NXPSdkApiResponseBase()

/**
 * A save as read, with its data.
 */
@ExcludeFromDocs
internal data class NXPGetCloudSaveResponse(val result: ResultSet = ResultSet()) : NXPSdkApiResponseBase() {
    data class ResultSet(
        val guid: String? = null,
        val fileKey: String? = null,
        val data: String? = null,
        val createdAt: String? = null,
        val modifiedAt: String? = null
    )
}

/**
 * The user's saves, without their data.
 */
@ExcludeFromDocs
internal data class NXPGetCloudSaveListResponse(val result: ResultSet = ResultSet()) : NXPSdkApiResponseBase() {
    data class ResultSet(val metaList: List<NXPCloudSaveLisInfo> = emptyList())
}
