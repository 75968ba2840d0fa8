/*
 * Serializable mountpoint settings (host, ports, privacy flag, type, region), decoded under
 * snake_case keys with every field defaulted so missing keys become 0 or null. toMap re-exports
 * the same keys for CloudApi.notNullParams.
 */
package io.lorralor.sharedmodule.model

import app.cloud.CloudApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class _MountpointInfo(
    @SerialName("id") val id: Long = 0,
    @SerialName("is_private") val is_private: Int = 0,
    @SerialName("audio_port") val audio_port: Int = 0,
    @SerialName("video_port") val video_port: Int = 0,
    @SerialName("host") val host: String? = null,
    @SerialName("description") val description: String? = null,
    @SerialName("type") val type: String? = null,
    @SerialName("region") val region: String? = null,
    @SerialName("video_rtcp_port") val video_rtcp_port: String? = null
) {

    /**
     * The id, privacy and audio/video port entries are non-null Ints defaulting to 0, so only the
     * five String fields can enter the map as null.
     */
    fun toMap(): Map<String, Any?> {
        return CloudApi.notNullParams(
            mapOf(
                "id" to id,
                "host" to host,
                "is_private" to is_private,
                "audio_port" to audio_port,
                "video_port" to video_port,
                "type" to type,
                "video_rtcp_port" to video_rtcp_port,
                "description" to description,
                "region" to region,
            )
        )
    }
}
