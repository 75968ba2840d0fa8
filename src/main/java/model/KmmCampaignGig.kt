/*
 * Holds a serializable campaign gig record: its campaign, user, visibility flags, text, targeting
 * and availability dates.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent fields decode as null or the given flags, and SerialName
 * fixes the serialized type name apart from this package.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCampaignGig")
data class KmmCampaignGig(
    val campaign: KmmCampaign? = null,
    val user: KmmUser? = null,
    val isVisible: Boolean = true,
    val isDeleted: Boolean = false,
    val isInternal: Boolean = false,
    val mobileDeviceType: String? = null,
    val surveyPack: KmmSurveyPack? = null,
    val gigDesc: String? = null,
    val title: String? = null,
    val recruitType: String? = null,
    val internalGigTargetUsers: List<String>? = null,
    val startAvailable: KmmParseDate? = null,
    val endDate: KmmParseDate? = null,
    val targetDevice: String? = null
) : KmmParseObject()
