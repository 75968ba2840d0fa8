/*
 * Turns the JSON object returned on log-in into typed SDK settings, decoding each field from its
 * own key with CloudClient.json. A null object or a missing key leaves flags false, counters zero,
 * the stream length at 120 and strings null. Building an instance also writes the decoded
 * participant and user id into SdkConfig, replacing whatever shared values were there. Property
 * initializers and init blocks run top to bottom, so each init block must sit below the fields it
 * reads or writes.
 */
package model

import app.cloud.CloudClient
import app.cloud.SdkConfig
import app.cloud.SurveyManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

data class LogInData(val data: JsonObject?) {

    /**
     * A JSON null decodes to null through the nullable type and, like a missing key, ends up as
     * false.
     */
    var isInternalTester = data?.get("isInternalTester")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    /**
     * A non-null SurveyManager.forceHideHover takes precedence over the server value; only a null
     * override falls through to the JSON key.
     */
    var hideHoverButton = SurveyManager.forceHideHover ?: (
        data?.get("hideHoverButton")?.let {
            CloudClient.json.decodeFromJsonElement<Boolean?>(it)
        } ?: false
        )

    var isScreenCaptureAllowed = data?.get("isScreenCaptureAllowed")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    /**
     * Same override pattern as hideHoverButton, using SurveyManager.forceStream.
     */
    var isScreenStreamAllowed = SurveyManager.forceStream ?: (
        data?.get("isScreenStreamAllowed")?.let {
            CloudClient.json.decodeFromJsonElement<Boolean?>(it)
        } ?: false
        )

    var isMicrophoneAllowed = data?.get("isMicrophoneAllowed")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false
    var isCameraStreamAllowed = data?.get("isCameraStreamAllowed")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    var forceBlockScreenRecording = data?.get("forceBlockScreenRecording")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    var allowUserToDeclineRecording = data?.get("allowUserToDeclineRecording")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    var blockEmulator = data?.get("blockEmulator")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    var isTouchpointAllowed = data?.get("isTouchpointAllowed")?.let {
        CloudClient.json.decodeFromJsonElement<Boolean?>(it)
    } ?: false

    var sessionCount = data?.get("sessionCount")?.let {
        CloudClient.json.decodeFromJsonElement<Long?>(it)
    } ?: 0L

    /**
     * An absent key gives 120 minutes, not zero.
     */
    var defaultStreamLengthMin = data?.get("defaultStreamLengthMin")?.let {
        CloudClient.json.decodeFromJsonElement<Long?>(it)
    } ?: 120L
    var totalSessionTime = data?.get("totalSessionTime")?.let {
        CloudClient.json.decodeFromJsonElement<Long?>(it)
    } ?: 0L

    /**
     * Recomputed on every read; it is meant to be read after construction, once quickFeedbacks,
     * declared last, has been set.
     */
    val isShowQuickFeedback: Boolean
        get() = quickFeedbacks.isNotEmpty()

    var iOSMinimumTestBuildNumber = 0
    var androidMinimumTestBuildNumber = 0

    /**
     * Must follow the two build-number fields, because an initializer placed below this block
     * would run later and reset them to zero. For example, {"ios": 42} gives iOS 42 and Android 0.
     */
    init {
        data?.get("minimumTestBuildNumber")?.let {
            val data = CloudClient.json.decodeFromJsonElement<Map<String, Int>>(it)

            iOSMinimumTestBuildNumber = data["ios"] ?: 0
            androidMinimumTestBuildNumber = data["android"] ?: 0
        }
    }

    var updatedParticipant = data?.get("updatedParticipant")?.let {
        CloudClient.json.decodeFromJsonElement<KmmCampaignParticipant>(it)
    }
    var gateType = data?.get("gateType")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }
    /**
     * Runs on every construction, so a response without updatedParticipant sets
     * SdkConfig.participant to null.
     */
    init {
        SdkConfig.participant = updatedParticipant
    }

    /**
     * A missing or non-array value yields an empty list, so the value stays non-null even though
     * the type is nullable.
     */
    var sessionBasedSurveyPacks: List<KmmSurveyPack>? = (data?.get("sessionBasedSurveyPacks") as? JsonArray)?.mapNotNull {
        CloudClient.json.decodeFromJsonElement<KmmSurveyPack>(it)
    } ?: emptyList()

    var timeBasedSurveyPacks: List<KmmSurveyPack>? = (data?.get("timeBasedSurveyPacks") as? JsonArray)?.mapNotNull {
        CloudClient.json.decodeFromJsonElement<KmmSurveyPack>(it)
    } ?: emptyList()

    var permissions: List<String>? = (data?.get("permissions") as? JsonArray)?.mapNotNull {
        CloudClient.json.decodeFromJsonElement<String>(it)
    } ?: emptyList()

    var participantId = data?.get("participantId")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    var userId = data?.get("userId")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    /**
     * Like the participant block, this assigns SdkConfig.userId even when userId is null.
     */
    init {
        SdkConfig.userId = userId
    }

    var campaignId = data?.get("campaignId")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    var taskDeepLink = data?.get("taskDeepLink")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    var announcementDeepLink = data?.get("announcementDeepLink")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    var screenName = data?.get("screenName")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    var campaignName = data?.get("campaignName")?.let {
        CloudClient.json.decodeFromJsonElement<String>(it)
    }

    var statusResult = data?.get("statusResult")?.let {
        CloudClient.json.decodeFromJsonElement<StatusResult>(it)
    }

    /**
     * A missing or non-array value gives an empty list, which makes isShowQuickFeedback false.
     */
    var quickFeedbacks = (data?.get("quickFeedbacks") as? JsonArray)?.mapNotNull {
        CloudClient.json.decodeFromJsonElement<Feedback>(it)
    } ?: emptyList()
}
