/*
 * Serializable project status snapshot: only progress must be supplied, while colorCode defaults
 * to -1 and accumulatedDuration to 0.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class ProjectStatusObject(
    val accumulatedDuration: Long = 0,
    val colorCode: Int = -1,
    val statusStringObject: StatusStringObject? = null,
    val unlockedSurvey: List<String>? = null,
    val progress: ProjectProgress
) {

    companion object
}
