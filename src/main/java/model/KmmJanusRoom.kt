/*
 * Serializable Janus plugin id, transaction and room id, each defaulted so it may be absent when
 * decoded.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmJanusRoom")
data class KmmJanusRoom(
    val janusPluginId: Long = 0L,
    val janusTransaction: String? = null,
    val janusRoomId: Int = 0,
) : ParseObject()
