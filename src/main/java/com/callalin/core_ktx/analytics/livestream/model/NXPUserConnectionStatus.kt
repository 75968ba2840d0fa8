/*
 * Data model for a user's connection status, serialized with Gson. SerializedName maps the
 * camelCase properties to snake_case JSON keys, while unannotated properties such as gcid and uuid
 * keep their own names as keys.
 */
package com.callalin.core_ktx.analytics.livestream.model

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * isKeep and memType are Int rather than Boolean or enum, so they serialize as JSON numbers. Only
 * idfv has a default value.
 */
@ExcludeFromDocs
data class NXPUserConnectionStatus(
    @SerializedName("gs_pid") val gsPid: String,
    @SerializedName("is_keep") val isKeep: Int,
    val gcid: String,
    val gsid: String,
    @SerializedName("channel_id") val channelId: String,
    @SerializedName("client_version") val clientVersion: String,
    @SerializedName("mem_type") val memType: Int,
    @SerializedName("platform_user_id") val platformUserId: String,
    val country: String,
    val language: String,
    @SerializedName("toy_service_id") val toyServiceId: String,
    @SerializedName("app_id") val appId: String,
    val uuid: String,
    val uuid2: String,
    val idfv: String = "",
    val adid: String
)
