/*
 * Holds one invitation record as a serializable data class extending ParseObject; every property
 * has a default (null or false), so decoding succeeds when any key is absent.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name fixes the descriptor name, and the type discriminator in polymorphic
 * use, so it stays the same whatever Kotlin package this class is in.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmInvitedUser")
data class KmmInvitedUser(
    val completedUser: ChatUser? = null,
    val campaignParticipant: KmmCampaignParticipant? = null,
    val inviteCode: String? = null,
    val deeplinkURL: String? = null,
    val creator: ChatUser? = null,
    val campaign: KmmCampaign? = null,
    val status: String? = null,
    val allowCodeLogin: Boolean = false,
    val surveyPack: KmmSurveyPack? = null,
    val invitationType: String? = null,
    val participant: KmmCampaignParticipant? = null,
    val campaignGig: KmmCampaignGig? = null,
    val userInputName: String? = null,
    val userName: String? = null,
    val verificationType: String? = null,
    val skipEmailCheck: Boolean = false,
    val email: String? = null,
    val screenerResult: String? = null,
): ParseObject()
