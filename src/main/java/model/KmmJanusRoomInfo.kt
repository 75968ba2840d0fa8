package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import util.MapUtils

/**
 * The SerialName fixes the type name used in serialized form, whatever the Kotlin package; every
 * property has a default, so input missing a key takes that default, e.g. location becomes "US"
 * and isScreenshareAllowed true while the other flags become false.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmJanusRoomInfo")
data class KmmJanusRoomInfo(
        val stunUrlStr : String? = null,
        val bucketName : String? = null,
        val recordingPath : String? = null,
        val location : String = "US",


        val videoroomInfo : VideoRoom? = null,
        val textroomInfo : RoomInfo? = null,
        val mountpointInfo : Mountpoint? = null,
        val otherDevicesExist : Boolean = false,
        val id : Long = 0,
        val pin : String? = null,
        val socketUrl : String? = null,
        val restUrl : String? = null,
        val apiToken : String? = null,
        val videoType : String? = null,
        val janusArchiveId : String? = null,
        val projectId : String? = null,
        val blockEmulator : Boolean = false,

        val isUserInRoom : Boolean = false,

        val isMicrophoneAllowed : Boolean = false,
        val precallSessionId : String? = null,
        val isScreenshareAllowed : Boolean = true,
) {
    // Mountpoint hosts by region; regions without a host are left out
    val IPDic: Map<String, String> get() {
        // Rebuilt on every read because this is a getter; with mountpointInfo null all three
        // values are null.
        return MapUtils.filterNotNullValues(mapOf(
                "US" to mountpointInfo?.US?.host,
                "EU" to mountpointInfo?.EU?.host,
                "KR" to mountpointInfo?.KR?.host,
        ))
    }


    // Unknown locations fall back to the US video room
    fun myLocationVideoRoom(): RoomInfo? {
        // Matching is exact and case-sensitive, so "eu" also goes to US; a missing EU or KR entry
        // returns null rather than the US room.
        return when (location) {
            "EU" -> this.videoroomInfo?.EU
            "KR" -> this.videoroomInfo?.KR
            else -> this.videoroomInfo?.US
        }
    }
}
