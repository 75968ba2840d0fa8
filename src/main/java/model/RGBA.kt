/*
 * Serializable four-channel integer colour; the code checks no channel range.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.RGBA")
data class RGBA(
    val r: Int,
    val g: Int,
    val b: Int,
    val a: Int
)
