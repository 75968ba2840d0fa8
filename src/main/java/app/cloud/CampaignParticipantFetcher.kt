/*
 * Loads a campaign's participant details through a cloud call, caches them in ChatStore, then
 * resumes the given continuation with the cached participant.
 */
package app.cloud

import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.serialization.json.JsonObject
import model.KmmCampaignParticipant
import network.ResponseType

// Resumes the given continuation on the UI thread once the unfetched project users are loaded.
suspend fun campaignParticipantFetcher(
    campaignId: String,
    continuation: Continuation<KmmCampaignParticipant?>,
) {
    // The cast throws ClassCastException if the call returns anything other than a JsonObject.
    val cloudResult = CloudClient.parseCloudKMM(
        "getCampaignParticipantWithProjectDetails",
        mapOf("campaignId" to campaignId),
        ResponseType.JSON_OBJECT,
    ) as JsonObject

    // Details are stored before the unfetched-user load runs, so the lookup in its callback can
    // see them.
    cloudResult.forEach {
        ChatStore.addParticipantDetail(it.key, it.value)
    }

    ChatStore.getUnFetchedUsersFromProjectsItems(null) {
        val result = ChatStore.getParticipantWithCampaignId(campaignId)
        Platform.runOnUiThread {
            continuation.resume(result)
        }
    }
}
