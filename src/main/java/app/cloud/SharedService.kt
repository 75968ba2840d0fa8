package app.cloud

import app.util.AlertHelper
import app.util.ScreenNameHelper
import enums.CloudKmmResponseType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import model.KmmCampaignParticipant

/**
 * Helpers the cloud calls share: request parameters, error reporting, and the cloud functions
 * more than one store calls.
 */
object SharedService {
    /** The entries with a value; those that are null are left out. */
    fun <K, V : Any> filterNotNullValues(map: Map<K, V?>): Map<K, V> =
        map.filterValues { it != null }.mapValues { it.value!! }

    /** The parameters with a value; those that are null are left out of the request. */
    fun notNullParams(params: Map<String, Any?>): Map<String, Any> = filterNotNullValues(params)

    @JvmName("notNullParamsOrNull")
    fun notNullParams(params: Map<String, Any?>?): Map<String, Any>? = params?.let { filterNotNullValues(it) }

    /** Logs the error and hands it to the app's error callback. */
    fun printError(error: Throwable) {
        AlertHelper.printLog("error: ${error.message}")
        ScreenNameHelper.invokeFirebaseErrorCallback(error)
    }

    suspend fun getCampaignParticipantObject(participantId: String, completion: (KmmCampaignParticipant?) -> Unit) {
        val result = CloudClient.parseCloudKMM(
            "getCampaignParticipantObject", mapOf("participantId" to participantId), CloudKmmResponseType.JSON_OBJECT
        ) as? JsonObject
        completion(result?.let { CloudClient.json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), it) })
    }

    @Serializable
    data class ChatbotLink(val url: String? = null)

    /** The chatbot's address for [link], once the server has checked it. */
    suspend fun validateAndGetChatbotLink(link: String): ChatbotLink {
        val result = CloudClient.parseCloudKMM("validateAndGetChatbotLink", mapOf("link" to link), CloudKmmResponseType.JSON_OBJECT) as? JsonObject
        return result?.let { CloudClient.json.decodeFromJsonElement(ChatbotLink.serializer(), it) } ?: ChatbotLink()
    }
}

typealias ParamUtils = SharedService
typealias SharedUtils = SharedService
typealias CloudApi = SharedService
