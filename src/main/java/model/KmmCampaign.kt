package model

import kotlinx.datetime.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Campaign model for the KMM library.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmCampaign")
data class KmmCampaign(
    val isActive: Boolean = true,
    val isDeleted: Boolean = false,
    val creator: KmmUser? = null,
    val campaignNote: String? = null,
    val campaignName: String? = null,
    val startDate: KmmParseDate? = null,
    val endDate: KmmParseDate? = null,
    val members: List<String>? = null,
    val admins: List<String>? = null,
    val teamMembers: List<String>? = null,
    val payoutType: String? = null,
    val NDAType: String? = null,
    val NDAUrl: String? = null,
    val tasks: CampaignTask? = null,
    val compensationDetail: CompensationDetail? = null,
    val additionalFeature: List<String>? = null,
    val localizedName: LocalizedStrings? = null,
    val localizedDescription: LocalizedStrings? = null,
    val gateType: String? = null,
    val bucketName: String? = null,
    val skipPhoneVerification: Boolean = false,
    val requiredProfilePacks: List<String>? = null,
    val applicationProfileCheck: Boolean = true,
) : ParseObject() {

    /**
     * Never null, so a null list and an empty list read the same and callers need no null check.
     */
    val requiredProfilePackList: List<String>
        get() = requiredProfilePacks ?: emptyList()

    /** Returns the localized campaign description, or the raw string as fallback. */
    val localizedDescriptionText: String?
        get() = localizedDescription?.getCurrentLocaleString()
            ?: localizedDescription?.getFirstLocalizedString()
            ?: campaignNote

    /** Returns the localized campaign name, or the raw string as fallback. */
    val localizedNameText: String?
        get() = localizedName?.getCurrentLocaleString()
            ?: localizedName?.getFirstLocalizedString()
            ?: campaignName

    /** True when [endDate] is not in the future; a missing end date counts as expired. */
    val isExpired: Boolean
        get() {
            val nowEpoch = Clock.System.now().epochSeconds
            // Using 0 as the fallback makes the difference equal to the current epoch seconds.
            val thenEpoch = endDate?.epoch ?: 0L
            // Equality counts as expired, so a campaign ends at its exact end second: end 1000 and
            // now 1000 give 0, which is expired. Both sides are compared as whole epoch seconds.
            return (nowEpoch - thenEpoch) >= 0
        }

    /** True when the campaign carries the "Pinned" additional feature flag. */
    val isPinned: Boolean
        get() = additionalFeature?.contains("Pinned") == true
}
