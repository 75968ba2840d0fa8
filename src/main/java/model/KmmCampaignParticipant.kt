package model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so deserialization accepts input that omits any field; absent
 * lists stay null rather than empty, while canSeeProject and isValid default to true and the other
 * flags to false.
 */
@Serializable
data class KmmCampaignParticipant(
    val user: KmmUser? = null,
    val screenName: String? = null,
    val campaign: KmmCampaign? = null,
    val status: String? = null,
    val canSeeProject: Boolean = true,
    val announcementChecked: List<String>? = null,
    val surveyCompleted:List<String>? = null,
    val testUserCode: String? = null,
    val isValid: Boolean = true,
    val isPaid: Boolean = false,
    val isInternalTester: Boolean = false,
    val removedFromCampaign: Boolean = false,
    val features: List<String>? = null,
    val tags: List<String>? = null,
    val forumNickName: String? = null,
    val forumEmoji: String? = null,
    val signature: KmmSignature? = null,
    val janusRoomMobileUx: KmmJanusRoom? = null,
    val completedOptionalTasks: List<CompletedTask>? = null,
    val completedRequiredTasks: List<CompletedTask>? = null,
    val pin: String? = null
): ParseObject() {
    /**
     * The comparison is exact and case-sensitive, so a null status or a value such as "Suspended"
     * returns false.
     */
    fun isSuspended(): Boolean { return status == "suspended" }
}
