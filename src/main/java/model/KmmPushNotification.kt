/*
 * Builds one push notification from flat, nullable payload fields. On construction it maps the
 * type string to a PushNotificationType, or marks it as having no destination, and copies alert
 * and badge from the nested aps payload.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmPushNotification")
data class KmmPushNotification(

    val type: String? = null,
    val aps: ApsPayload? = null,
    val chatSessionId: String? = null,
    val gigId: String? = null,
    val campaignId: String? = null,
    val campaignItemId: String? = null,
    val surveyPackId: String? = null,
    val postId: String? = null,
    val commentId: String? = null,
    val whoAmI: String? = null,
    val uid: String? = null,
    val fromUserId: String? = null,
    val title: String? = null,
    var alert: String? = null,
    var badge: Int = 0
) {
    /**
     * Null exactly when noDestination is true, since each when branch sets one or the other.
     */
    var pushType: PushNotificationType? = null
    var noDestination = false

    /**
     * A null or empty whoAmI counts as a match, so "" returns true while "admin" returns false.
     */
    fun roleMatched(): Boolean = this.whoAmI.isNullOrEmpty() || this.whoAmI == "customer"

    // Resolves the destination from the type; alert and badge from the aps payload take precedence.
    init {
        // The match is exact and case-sensitive, so "Chat" or a null type sets noDestination.
        when(this.type) {
            "suspend" -> {
                pushType = PushNotificationType.SUSPEND
            }
            "survey" -> {
                pushType = PushNotificationType.SURVEY
            }
            "campaign" -> {
                // "campaign" maps to PROJECT, not to a campaign-named constant.
                pushType = PushNotificationType.PROJECT
            }
            "gig" -> {
                pushType = PushNotificationType.GIG
            }
            "chat" -> {
                pushType = PushNotificationType.CHAT
            }
            "forum" -> {
                pushType = PushNotificationType.FORUM
            }
            "announcement" -> {
                pushType = PushNotificationType.ANNOUNCEMENT
            }
            "project_detail" -> {
                pushType = PushNotificationType.PROJECT_DETAIL
            }
            else -> noDestination = true
        }

        if(this.aps != null && this.aps.alert != null) {
            this.alert = aps.alert
        }
        // Whenever aps is present, its badge replaces the constructor badge, even when that value
        // is 0.
        if(this.aps != null) {
            this.badge = this.aps.badge
        }
    }
}
