/*
 * Groups optional mount point info for the US, EU and KR regions and turns it into a map for cloud
 * calls.
 */
package model

import app.cloud.CloudApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._Mountpoint")
data class Mountpoint(@SerialName("US") val US: MountpointInfo? = null, @SerialName("EU") val EU: MountpointInfo? = null, @SerialName("KR") val KR: MountpointInfo? = null) {

    /**
     * Each present region becomes a nested map through its own toMap; absent regions give null
     * entries, which go to CloudApi.notNullParams with the rest.
     */
    fun toMap(): Map<String, Any?> =
        CloudApi.notNullParams(mapOf(
            "US" to this.US?.toMap(),
            "EU" to this.EU?.toMap(),
            "KR" to this.KR?.toMap()
        ))

    override fun toString(): String = "_Mountpoint(US=$US, EU=$EU, KR=$KR)"
}
