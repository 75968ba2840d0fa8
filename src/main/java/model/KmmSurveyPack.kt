/*
 * Serializable survey-pack model that fills absent fields with defaults and extends
 * KmmParseObject. Its methods prefer localized text over plain title and desc, map the scroll-type
 * string to a ScrollType, and use the ThinkerDataManager locale flag to decide whether the pack is
 * shown as a profile pack.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.cloud.ThinkerDataManager
import enums.ScrollType

/**
 * SerialName fixes the encoded type name, so moving or renaming the class keeps the serialized
 * form unchanged.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmSurveyPack")
data class KmmSurveyPack(
    val title: String? = null,
    val desc: String? = null,
    val packType: String? = null,
    val toParticipants: List<String>? = null,
    val availableForAll: Boolean = true,
    val startAvailable: KmmParseDate? = null,
    val endDate: KmmParseDate? = null,
    val campaign: KmmCampaign? = null,
    val blockRedo: Boolean = false,
    val isLive: Boolean = false,
    val estTime: Int = 0,
    val questionCount: Int = 0,
    val sectionCount: Int = 0,
    val unlockBySessionTime: Boolean = false,
    val isDeleted: Boolean = false,
    val localizedTitle: LocalizedStrings? = null,
    val localizedDescription: LocalizedStrings? = null,
    val profilePackType: String? = null,
    val platform: String? = null,
    val defaultLocale: String? = null,
    val localizedLocales: List<String>? = null,
    val surveyScrollType: String? = "horizontalPaging",
    val triggerRule: TriggerRule? = null,
    val isRequired: Boolean = true,
    val ignoreSurveySequence: Boolean = false,
    val allowPrev: Boolean = false
) : KmmParseObject() {

    /**
     * Falls back to desc whenever localizedDescription is null or its lookup yields null.
     */
    fun getLocalizedDescriptionText(): String? = localizedDescription?.getLocalizedString() ?: desc

    fun getLocalizedTitleText(): String? = localizedTitle?.getLocalizedString() ?: title

    /**
     * The platform fallback applies only when surveyScrollType is null, not left at its default.
     * For example, null with platform "nexon" gives VERTICAL_SCROLL, and unknown strings give
     * HORIZONTAL_PAGING.
     */
    fun getScrollType(): ScrollType {
        // Without an explicit scroll type the platform decides the default
        return when (surveyScrollType ?: if (platform == "nexon") "verticalScroll" else "horizontalPaging") {
            "horizontalPaging" -> ScrollType.HORIZONTAL_PAGING
            "single" -> ScrollType.SINGLE
            "verticalScroll" -> ScrollType.VERTICAL_SCROLL
            else -> ScrollType.HORIZONTAL_PAGING
        }
    }

    /**
     * In a localized locale the pack shows only if localizedTitle has a non-blank current-locale
     * string, so a null localizedTitle hides it; otherwise it always shows.
     */
    fun shouldShowAsProfilePack(): Boolean {
        return if (ThinkerDataManager.isMyLocaleLocalized()) {
            val currentLocaleString = localizedTitle?.getCurrentLocaleString()
            currentLocaleString != null && !currentLocaleString.isBlank()
        } else {
            true
        }
    }
}
