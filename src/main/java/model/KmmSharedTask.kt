/*
 * Serializable task record with an optional invitation URL, gig and user.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName sets the serialized type name apart from this class's own package.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSharedTask")
data class KmmSharedTask(
    val invitationURL: String? = null,
    val gig: KmmCampaignGig? = null,
    val user: KmmUser? = null
): ParseObject() {
}
