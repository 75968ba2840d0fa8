/*
 * Serializable holder of a room's URLs, identifiers and pins.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName, not this Kotlin class name, is the type name recorded in serialized form;
 * omitted fields decode to 0 or null.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model._RoomInfo")
data class _RoomInfo(
    val socketUrl: String? = null, val restUrl: String? = null, val id: Long = 0, val pin: String? = null,
    val janusRoomId: Long = 0, val janusRoomPin: String? = null, val transaction: String? = null


)
