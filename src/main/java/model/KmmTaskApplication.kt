/*
 * Serializable record of a qualification flag plus optional user, campaign, gig and participant
 * references; missing keys decode as false or null.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class KmmTaskApplication (

    val isQualified: Boolean = false,
    val user: KmmUser? = null,
    val campaign: KmmCampaign? = null,
    val deviceType: String? = null,
    val campaignGig: KmmCampaignGig? = null,
    val campaignParticipant: KmmCampaignParticipant? = null,
): ParseObject()
