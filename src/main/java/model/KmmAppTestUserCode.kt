package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * User code entity holding the pin and user code of a user in a campaign.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmAppTestUserCode")
data class KmmAppTestUserCode(
    val user: KmmUser? = null,
    val campaign: KmmCampaign? = null,
    val participant: KmmCampaignParticipant? = null,
    val expires: Long = 0,
    val pin: String? = null,
    val userCode: String? = null
) : ParseObject()
