package com.callalin.core_ktx.core.networking.rpcs.obd.response

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.networking.rpcs.obd.model.NXPSubGroup
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * @hidden
 */
@ExcludeFromDocs
data class NXPGetGameInformationResponse(
    val name: String,
    @SerializedName("package_name") val packageName: String,
    val market: Int,
    @SerializedName("market_id") val marketId: String,
    @SerializedName("mandatory_build_version") val mandatoryBuildVersion: String,
    @SerializedName("mandatory_build_version_name") val mandatoryBuildVersionName: String,
    @SerializedName("optional_build_version") val optionalBuildVersion: String,
    @SerializedName("optional_build_version_name") val optionalBuildVersionName: String,
    @SerializedName("build_update_url") val buildUpdateUrl: String,
    val gid: String,
    @SerializedName("service_status") val serviceStatus: Int,
    val version: String,
    @SerializedName("setup_file_url") val setupFileUrl: String,
    @SerializedName("manifest_name") val manifestName: String,
    @SerializedName("execution_info") val executionInfo: String,
    @SerializedName("free_space_ratio") val freeSpaceRatio: Float?,
    @SerializedName("sub_groups") val subGroups: List<NXPSubGroup>,
) : NXPObdResponseBase()
