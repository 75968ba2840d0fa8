package app.cloud

import enums.CloudKmmResponseType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import model.KmmUser

/**
 * The tester app's cloud functions that the chat store calls.
 */
object ApiService {
    @Serializable
    data class CashTransactions(val transactions: List<JsonObject> = emptyList())

    @Serializable
    data class CashBalance(val balance: Long = 0)

    @Serializable
    data class ApplicationPreCheck(val validApplication: Boolean? = null)

    /**
     * Fetches the users with the "objectIds" given and keeps them in the chat store.
     */
    suspend fun getUsersWithObjectIds(params: Map<String, Any?>, completion: (List<KmmUser>?, Throwable?) -> Unit) {
        try {
            val users = (CloudClient.parseCloudKMM("getUsersWithObjectIds", params, CloudKmmResponseType.JSON_ARRAY) as? JsonArray)
                ?.map { CloudClient.json.decodeFromJsonElement(KmmUser.serializer(), it) }
            ChatStore.addChatUsers(users)
            completion(users, null)
        } catch (e: Throwable) {
            SharedService.printError(e)
            completion(null, e)
        }
    }

    /** Whether the user meets the project's requirements to apply. */
    suspend fun applicationPreCheck(campaignId: String): ApplicationPreCheck {
        val result = CloudClient.parseCloudKMM("applicationPreCheck", mapOf("campaignId" to campaignId), CloudKmmResponseType.JSON_OBJECT) as? JsonObject
        return result?.let { CloudClient.json.decodeFromJsonElement(ApplicationPreCheck.serializer(), it) } ?: ApplicationPreCheck()
    }
}
