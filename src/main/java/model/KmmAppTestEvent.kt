/*
 * A serializable event definition that matches a log entry when the entry's key equals
 * nxlogTypeName and every filter condition accepts the entry's data.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmAppTestEvent")
data class KmmAppTestEvent(
    val id: String = "",
    val eventName: String = "",
    val eventType: EventType = EventType.BOOKMARK,
    val surveyPack: KmmSurveyPack? = null,
    val surveyType: AppTestSurveyType = AppTestSurveyType.NONE,
    val nxlogTypeName: String = "",
    val condition: List<KmmCommandFilterCondition> = emptyList(),
) {

    /**
     * Computed once when the object is built, and empty when there is no survey pack.
     */
    val surveyPackId = surveyPack?.objectId ?: ""

    fun isSatisfied(nxLog: NxLogModel): Boolean {
        val key = nxLog.key
        val data = nxLog.data
        if (key != nxlogTypeName) return false
        // Any Throwable thrown by a condition check counts as no match instead of propagating to
        // the caller.
        return try {
            if (condition.isEmpty()) {
                true
            } else {
                condition.all { it.isSatisfied(data) }
            }
        } catch (e: Throwable) {
            false
        }
    }
}
