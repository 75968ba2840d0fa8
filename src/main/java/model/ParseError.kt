/*
 * Carries an error code and message together with a snapshot of the current user, participant and
 * campaign, read from SdkConfig and SurveyManager when the object is built. setParams can be
 * called afterwards to attach a function name and a shortened JSON copy of that call's arguments.
 * Equality, hashing and text form depend only on code and error.
 */
package model

import app.cloud.SdkConfig
import app.cloud.SurveyManager
import app.cloud.ThinkerDataManager
import app.cloud.CloudClient
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model._ParseError")
data class ParseError(
    val code: Int = 200,
    val error: String? = null
) {

    /**
     * These context fields are filled from global state in init, so they hold what was set at
     * construction time, not at any later moment.
     */
    var userId: String? = null
    var screenName: String? = null
    var participantId: String? = null
    var participantName: String? = null
    var campaignId: String? = null
    var campaignName: String? = null
    var params: String? = null
    var functionName: String? = null

    init {
        userId = SdkConfig.userId
        screenName = SdkConfig.unHashedScreenName
        participantId = SdkConfig.participant?.objectId
        participantName = SurveyManager.loginData?.screenName
        val sdkCampaignId = SdkConfig.campaignId
        // A configured campaign id wins, and its name then comes from the login data, so
        // campaignName can be null even when campaignId is set.
        if(sdkCampaignId != null) {
            campaignId = sdkCampaignId
            campaignName = SurveyManager.loginData?.campaignName
        } else {
            // Otherwise the campaign is looked up by participant id, and if nothing is found both
            // campaign fields stay null.
            ThinkerDataManager.getCampaignObject(participantId)?.run {
                campaignId = objectId
                // The label makes the assignment target this error rather than any same-named
                // member of the campaign object.
                this@ParseError.campaignName = localizedNameText
            }
        }
    }

    fun setParams(functionName: String?, params: Map<String, Any?>?) {
        this.functionName = functionName
        // Only String values longer than 30 characters are cut; substring(0..30) keeps 31
        // characters, so a 40-character value becomes its first 31 characters plus the truncated
        // marker.
        val subString = params?.mapValues {
            return@mapValues if(it.value is String && (it.value as String).length > 30) {
                it.value.toString().substring(0..30) + "... [truncated]"
            } else { it.value }
        }
        this.params = CloudClient.convertMapToJson(subString)?.toString()
    }

    /**
     * The context fields, function name and params are ignored, so two errors with the same code
     * and message are equal.
     */
    override fun equals(other: Any?): Boolean {
        // 같은 reference 이면 object 는 같음
        if (this === other) return true
        if (other !is ParseError) return false
        if (code != other.code) return false
        if (error != other.error) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (error?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "_ParseError(code=$code, error=$error)"
    }

}
