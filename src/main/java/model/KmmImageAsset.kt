/*
 * Serializable image asset on a ParseObject base, holding files, size, media type, sequence,
 * deletion flag and video link.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input still decode.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmImageAsset")
data class KmmImageAsset(
    val image: KmmParseFile? = null,
    val imageThumb: KmmParseFile? = null,
    val size: List<Int>? = null,
    val mediaType: String? = null,
    val sequence: Int = 0,
    val isDeleted: Boolean = false,
    val videoURL: String? = null
) : ParseObject()
