/*
 * Holds one survey completion record as a serializable ParseObject, linking participant, user,
 * survey pack, device and progress.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing fields, and the serial name stays
 * fixed whatever the Kotlin package is.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSurveyCompletion")
data class KmmSurveyCompletion(
    val campaignParticipant: KmmCampaignParticipant? = null,
    val user: KmmUser? = null,
    val surveyPack: KmmSurveyPack? = null,
    val device: String? = null,
    val isFinished: Boolean = false,
    val nextSectionId: String? = null,
) : ParseObject()
