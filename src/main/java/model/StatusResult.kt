/*
 * Holds a serializable status record: start time, color code, project progress, and the latest
 * announcement and survey with their counts.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults on every property let decoding tolerate missing keys, and SerialName fixes the encoded
 * type name apart from the Kotlin class name.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model._StatusResult")
data class _StatusResult(
    val startDate: Long = 0,
    val colorCode: Int = -1,
    val screenName: String? = null,
    val progress: ProjectProgress = ProjectProgress("", ProjectProgressKind.NON_APPTEST, "Unknown", "Unknown", "Unknown"),
    val statusStringObject: StatusStringObject? = null,
    val recentAnnouncementObject: KmmCampaignItem? = null,
    val announcementCount: Int = 0,
    val totalAnnouncementCount: Int = 0,
    val recentSurveyObject: KmmSurveyPack? = null,
    val surveyCount: Int = 0,
    val totalSurveyCount: Int = 0,
)
