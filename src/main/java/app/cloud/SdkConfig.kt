/*
 * Holds process-wide SDK state in one singleton: server settings and keys, the signed-in user and
 * session, the campaign and participant, and the toy SDK settings. One of the init methods sets
 * the mode first: app test, forum, plain server or toy module. Other code then reads that state,
 * most of all through getUserCode, which picks the Authorization value from systemType.
 * updateMyKmmUser fills in the session and user fields from a server JSON string. resetData clears
 * the user identity but keeps the server setup, the platform and the systemType.
 */
package app.cloud

import app.util.AlertHelper
import enums.AuthMethod
import enums.Environment
import enums.OsType
import enums.PcSdkType
import enums.PlatformType
import enums.SystemType
import io.ktor.http.HeadersBuilder
import io.lorralor.sharedmodule.Platform
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import model.KmmCampaignParticipant
import model.KmmUser

object SdkConfig {
    var applicationId: String? = null
    var restAPIKey: String? = null
    var clientKey: String? = null
    var serverUrlStr: String? = null
    var appTestRawUserCode: String? = null
    var campaignId: String? = null
    var userId: String? = null
    var myKmmUser: KmmUser? = null
    var sessionToken: String? = null
    var participant: KmmCampaignParticipant? = null
    var unHashedEmail: String? = null
    var unHashedScreenName: String? = null
    var unHashedPhoneNumber: String? = null
    var firebaseCallback: ((String) -> Unit)? = null
    var sessionTokenCallback: (() -> Unit)? = null
    /**
     * Prints to standard output by default. setDebugLoggerCallback with null puts this default
     * back.
     */
    private var debugLogger: (String) -> Unit = { println(it) }

    // toy SDK related
    var nexon_guid = ""
    var nexon_service_id = ""
    /**
     * Read once, when the object is first used. Nothing here updates it later.
     */
    var nexon_toy_locale = Platform.fullLocale
    var nexon_member_sn: String? = null
    var nexon_os_type = OsType.UNDEFINED
    var nexon_pc_sdk_type = PcSdkType.UNDEFINED
    var nexon_np_token: String? = null
    var nexon_streaming_enabled = false
    var nexon_in_app_survey_enabled = false
    var nexon_continuous_screen_capture_enabled = false
    var systemType = SystemType.APP
    var nexon_always_on_recording = false
    var platform = PlatformType.MTK
    var environment = Environment.PROD

    /**
     * systemType must be set before the user code is read, so getAppTestUserCode reads device
     * storage instead of returning nexon_guid.
     */
    fun initAppTestServerWith(context: Any?, campaignId: String?, appTestServerUrl: String?) {
        serverUrlStr = appTestServerUrl
        this.campaignId = campaignId
        systemType = SystemType.APP_TEST_SDK

        AlertHelper.printLog("initial server url: $serverUrlStr")
        appTestRawUserCode = getAppTestUserCode(context)
    }

    /**
     * Unlike initServerWith, a false flag here still resets platform to MTK and environment to
     * PROD before delegating.
     */
    fun initAppTestServerWith(context: Any?, campaignId: String?, appTestServerUrl: String?, nexon: Boolean, isAlpha: Boolean) {
        platform = if (nexon) PlatformType.NEXON else PlatformType.MTK
        environment = if (isAlpha) Environment.DEBUG else Environment.PROD
        initAppTestServerWith(context, campaignId, appTestServerUrl)
    }

    /**
     * In toy SDK mode this returns the guid, which may be empty. Otherwise it returns the stored
     * value, which is null if setAppTestUserCode was never called on this device.
     */
    fun getAppTestUserCode(context: Any?): String? {
        return if (systemType == SystemType.TOY_SDK) {
            nexon_guid
        } else {
            Platform.getPersistentStringOnDevice(
                context,
                "MTK_APP_TEST_PREFERENCE",
                "MTK_APP_TEST_USER_CODE"
            )
        }
    }

    /**
     * Writes both to device storage and to memory, so getAppTestUserCode and getUserCode agree
     * without re-reading storage.
     */
    fun setAppTestUserCode(context: Any?, userCode: String?) {
        Platform.setPersistentStringOnDevice(
            context,
            "MTK_APP_TEST_PREFERENCE",
            "MTK_APP_TEST_USER_CODE",
            userCode
        )
        appTestRawUserCode = userCode
    }

    fun setDebugLoggerCallback(callback: ((String) -> Unit)?) {
        debugLogger = callback ?: { println(it) }
    }

    /**
     * An explicit userId wins. The user object's objectId is used only when userId is null.
     */
    val myUserId: String? get() {
        return if (userId != null) {
            userId
        } else {
            myKmmUser?.objectId
        }
    }

    fun hasForumProfile(): Boolean {
        // Needs both the emoji and the nickname. A null participant gives false.
        return participant?.forumEmoji != null && participant?.forumNickName != null
    }

    fun hasPhoneNumber(): Boolean {
        // A blank string counts as missing. Either the stored number or the user object's number
        // is enough.
        return !unHashedPhoneNumber.isNullOrBlank() || !myKmmUser?.phoneNumber.isNullOrBlank()
    }

    fun hasAuth(): Boolean {
        // True only when the guid is non-empty and the token is neither null nor empty.
        return nexon_guid.isNotEmpty() && !nexon_np_token.isNullOrEmpty()
    }

    // forum
    fun initForumIdentities(
        platform: PlatformType,
        system: SystemType,
        environment: Environment,
        userId: String?,
        participant: KmmCampaignParticipant?,
        campaignId: String?
    ) {
        this.platform = platform
        this.systemType = system
        this.environment = environment
        this.userId = userId
        this.participant = participant
        val campaign = participant?.campaign
        // A campaign attached to the participant overrides the campaignId argument.
        this.campaignId = if (campaign != null) campaign.objectId else campaignId
    }

    fun initServerWith(
        applicationId: String?,
        restApiKey: String?,
        clientKey: String?,
        campaignId: String?,
        serverUrlStr: String,
        nexon: Boolean,
        alpha: Boolean,
        errorLogCallback: (String) -> Unit,
        invalidSessionTokenCallback: () -> Unit
    ) {
        this.applicationId = applicationId
        this.restAPIKey = restApiKey
        this.clientKey = clientKey
        this.serverUrlStr = serverUrlStr
        this.campaignId = campaignId
        // These flags only switch to the non-default values. Passing false leaves whatever
        // platform or environment an earlier call set.
        if (nexon) platform = PlatformType.NEXON
        if (alpha) environment = Environment.DEBUG
        AlertHelper.printLog("initial server url: $serverUrlStr")
        this.firebaseCallback = errorLogCallback
        this.sessionTokenCallback = invalidSessionTokenCallback
    }

    fun initToyModuleWith(
        serviceId: String?,
        serverUrlStr: String?,
        platform: String?,
        guid: String?,
        memberSn: String?,
        sdkType: String?,
        npToken: String?,
        isStreaming: Boolean,
        isInAppShow: Boolean,
        isContinuousScreenCapture: Boolean
    ) {
        this.serverUrlStr = serverUrlStr
        this.nexon_service_id = serviceId.orEmpty()
        this.platform = PlatformType.NEXON
        this.nexon_np_token = npToken
        // Any value other than exactly "IOS", including null, is treated as Android.
        this.nexon_os_type = if (platform == "IOS") OsType.IOS else OsType.ANDROID

        // An unmatched or null sdkType leaves the previous type in place, which is UNDEFINED if
        // none was ever set.
        when (sdkType) {
            "NATIVE" -> this.nexon_pc_sdk_type = PcSdkType.NATIVE
            "UNREAL" -> this.nexon_pc_sdk_type = PcSdkType.UNREAL
            "UNITY" -> this.nexon_pc_sdk_type = PcSdkType.UNITY
        }

        this.nexon_guid = guid.orEmpty()
        this.nexon_member_sn = memberSn
        this.systemType = SystemType.TOY_SDK
        this.nexon_streaming_enabled = isStreaming
        this.nexon_in_app_survey_enabled = isInAppShow
        this.nexon_continuous_screen_capture_enabled = isContinuousScreenCapture
        // Also switches the survey manager's auth method, so toy initialisation has effects
        // outside this object.
        SurveyManager.authMethod = AuthMethod.NEXON_ID

        AlertHelper.printLog("Initial server url: $serverUrlStr")
        AlertHelper.printLog("SDK : ${this.nexon_pc_sdk_type.name}")
        AlertHelper.printLog("OS : ${this.nexon_os_type.name}")
        AlertHelper.printLog("GUID : $nexon_guid")
        AlertHelper.printLog("Environment : ${this.environment.name}")
        AlertHelper.printLog("ServiceID : $nexon_service_id")
        // Logs only whether a token is present, never its value.
        AlertHelper.printLog("npToken: ${if (nexon_np_token == null) "null" else "***"}")
    }

    fun isNexon(): Boolean {
        return platform == PlatformType.NEXON
    }

    /**
     * A "BYOU" convert type never counts. Any other type counts when the user is not anonymous. No
     * user gives false.
     */
    fun isThinkerAccount(): Boolean {
        return myKmmUser?.let {
            when (it.convertType) {
                "BYOU" -> false
                else -> !it.isAnonymous
            }
        } ?: false
    }

    fun isToySDK(): Boolean {
        return systemType == SystemType.TOY_SDK
    }

    fun isToyEnabledContinuousScreenCapture(): Boolean = nexon_continuous_screen_capture_enabled

    fun printToyDebugMessage(log: String?) {
        log?.let {
            debugLogger.invoke(log)
        }
    }

    /**
     * Clears the user and toy session identity. Server settings, keys, campaignId, systemType,
     * platform, environment, nexon_np_token, OS and SDK types, and the screen-capture flag are not
     * touched.
     */
    fun resetData() {
        userId = null
        myKmmUser = null
        sessionToken = null
        participant = null
        unHashedEmail = null
        unHashedPhoneNumber = null
        unHashedScreenName = null

        nexon_member_sn = null
        nexon_guid = ""
        nexon_service_id = ""
        nexon_streaming_enabled = false
        nexon_in_app_survey_enabled = false
    }

    /**
     * The result becomes the Authorization header in sendRequestCoroutine2. A null result from
     * other system types means no header is sent.
     */
    suspend fun getUserCode(): String? {
        return when (systemType) {
            // the app test user code is always sent encrypted
            SystemType.APP_TEST_PATCHER,
            SystemType.APP_TEST_SDK -> UserCodeEncryptor.getEncryptedUserCode(appTestRawUserCode)
            SystemType.TOY_SDK -> nexon_np_token
            else -> null
        }
    }

    /**
     * The catch covers a field that holds an object or array, where jsonPrimitive throws. A JSON
     * null gives null through contentOrNull.
     */
    private fun readJsonField(json: JsonObject, name: String): String? {
        return try {
            val primitive = json[name]?.jsonPrimitive
            primitive?.contentOrNull
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * A null string does nothing. Malformed JSON makes the decode on the next line throw to the
     * caller. Each field is set only when present, so absent keys keep their earlier values.
     */
    fun updateMyKmmUser(myKmmUserStr: String?, isAnonymous: Boolean) {
        myKmmUserStr?.let {
            val json = Json.decodeFromString<JsonObject>(myKmmUserStr)
            readJsonField(json, "sessionToken")?.let {
                this.sessionToken = it
            }

            readJsonField(json, "objectId")?.let {
                this.userId = it
            }

            // The emails, screen names and phone numbers are skipped whenever platform is NEXON,
            // whatever systemType is.
            if (!isNexon()) {
                // personal data is not kept for the toy SDK platform
                readJsonField(json, "email")?.let {
                    this.unHashedEmail = it
                }

                readJsonField(json, "screenName")?.let {
                    this.unHashedScreenName = it
                }

                readJsonField(json, "phoneNumber")?.let {
                    this.unHashedPhoneNumber = it
                }
            }
            AlertHelper.printLog("KmmUser updated")
            // If the full KmmUser decode fails, the error is swallowed and the previous myKmmUser
            // stays. The anonymous flag below is then applied to that older object.
            kotlin.runCatching {
                myKmmUser = CloudClient.json.decodeFromString<KmmUser?>(myKmmUserStr)
            }

            myKmmUser?.setAsAnonymous(isAnonymous)
        }
    }

    fun updateNPToken(npToken: String?) {
        this.nexon_np_token = npToken
    }

    fun updateParticipant(participant: KmmCampaignParticipant?) {
        this.participant = participant
    }

    /**
     * Appends and does not replace, so calling it twice on one builder sends each header twice.
     */
    fun setToySdkHeaders(headers: HeadersBuilder) = with(headers) {
        append("nexon-member-sn", nexon_guid)
        append("nexon-service-id", nexon_service_id)
        append("nexon-toy-locale", nexon_toy_locale)
    }
}
