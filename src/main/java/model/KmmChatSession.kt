/*
 * Represents a chat session between business and customer users and keeps its latest-message
 * fields in step with a shared cache. Both update methods copy fields from another session onto
 * this instance, pass it to ThinkerDataManager.updateChatSessionsWithNewObject and return this.
 */
package model

import app.cloud.ThinkerDataManager
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("io.lorralor.sharedmodule.model.KmmChatSession")
data class KmmChatSession(
    val business: KmmUser? = null,
    val customer: KmmUser? = null,
    val campaign: KmmCampaign? = null,
    val businessLastCheck: KmmParseDate? = null,
    val customerLastCheck: KmmParseDate? = null,
    var lastChatDate: KmmParseDate? = null,
    var lastChatObject: KmmChatObject? = null,
    var lastChatCheck: Map<String, Long>? = null,
    val customers: List<String>? = null,
    val businesses: List<String>? = null,
    val type: String? = null
) : ParseObject() {


    // Falls back to the cached campaign when the embedded one has no localized name
    val campaignName : String? get() {
        // A null campaign yields null without consulting the cache.
        return campaign?.let { it ->
            it.localizedNameText ?: ThinkerDataManager.getCampaign(campaign.objectId)?.localizedNameText
        }
    }


    fun updateLastChatObject(kmmChatSession: KmmChatSession?) : KmmChatSession {

        // A null argument copies nothing, but this session is still pushed to the cache below.
        kmmChatSession?.let { sessionObject ->

            this.lastChatObject = sessionObject.lastChatObject
            this.lastChatDate = sessionObject.lastChatDate
            // All three fields are overwritten, even with nulls from the incoming session.
            this.lastChatCheck = sessionObject.lastChatCheck

        }

        ThinkerDataManager.updateChatSessionsWithNewObject(this)

        return this
    }


    fun updateLastChatCheckOnly(kmmChatSession: KmmChatSession?) : KmmChatSession {

        kmmChatSession?.let { sessionObject ->

            sessionObject.lastChatCheck?.let {

                // Unlike updateLastChatObject, a null incoming map keeps the existing value.
                this.lastChatCheck = it

            }


        }

        // Runs even when nothing was copied.
        ThinkerDataManager.updateChatSessionsWithNewObject(this)
        return this

    }




}
