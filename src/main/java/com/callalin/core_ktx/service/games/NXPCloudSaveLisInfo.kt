package com.callalin.core_ktx.service.games

import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

/**
 * Represents an individual cloud save item with metadata about its identity and timestamps.
 *
 * This model maps to an entry of the cloud save list response.
 *
 * @property guid Unique global identifier for the cloud save entity.
 * @property fileKey Logical file key associated with the save data.
 * @property createdAt Timestamp indicating when the save entry was created.
 * @property modifiedAt Timestamp indicating the last modification time of the save entry.
 */
@ExcludeFromDocs
internal data class NXPCloudSaveLisInfo(
    val guid: String? = null,

    @SerializedName(value = "fileKey", alternate = ["file_key"])
    val fileKey: String? = null,

    @SerializedName(value = "createdAt", alternate = ["created_at"])
    val createdAt: String? = null,

    @SerializedName(value = "modifiedAt", alternate = ["modified_at"])
    val modifiedAt: String? = null
)
