/*
 * Wraps the app-test server endpoints as suspend functions built on sendHttpRequest, which hands a
 * continuation to SendHttpRequest in a coroutine launched on the shared CloudClient scope and
 * resumes with the raw response text. Responses are JSON envelopes unwrapped by parseResultObject
 * or parseResultArray, which turn error bodies into a Throwable whose message comes from
 * extractErrorMessage. Most call* methods catch failures, print them and report through a
 * completion callback, while the set* helpers return an error message string and null on success.
 * Decoded results are pushed into shared state held by SurveyManager and InAppSurveyStore.
 */
package app.cloud

import auth.AuthMethod
import io.lorralor.sharedmodule.Platform
import app.cloud.CloudClient.json
import app.cloud.CloudClient.scope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import model.Feedback
import model.KmmAppTestEvent
import model.KmmJanusRoomInfo
import model.KmmSurveyPack
import kotlin.coroutines.suspendCoroutine

internal object KmmRemoteAppTestNetwork {

    /**
     * Envelope for endpoints whose result is a JSON array; every field has a default, so keys
     * missing from a body decode to null or 200 instead of failing.
     */
    @Serializable
    data class AppTestResultJsonArrayResponse(
        val result: JsonArray? = null,
        val status: String? = null,
        val error: String? = null,
        val code: Int = 200
    )

    @Serializable
    data class AppTestResultJsonObjectResponse(
        val result: JsonObject? = null,
        val status: String? = null,
        val error: String? = null,
        val code: Int = 200
    )

    /**
     * First shape extractErrorMessage tries, for bodies where error is a plain string.
     */
    @Serializable
    data class StringErrorCheck(val error: String? = null)

    /**
     * Last shape extractErrorMessage tries, for bodies where error is an object of string values
     * that get joined into one message.
     */
    @Serializable
    data class ObjectErrorCheck(val error: Map<String, String>? = null)

    /**
     * Tried by extractErrorMessage only once the body is known to have a status key; the number
     * becomes the message, so {"status":503} gives "503".
     */
    @Serializable
    data class ServerErrorCheck(val status: Int = 200)

    // --- AppTestNetwork 관련

    suspend fun callAppTestUserAuthInfo(
        deviceToken: String?,
        params: Map<String, Any?>,
        completion: (Throwable?) -> Unit
    ) {
        /**
         * Only success or failure is reported; the response body is discarded.
         */
        try {
            sendHttpRequest("setNexonUserInfo", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    suspend fun callLog(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("log", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    /**
     * Delegates to the params-first overload with null as the device token.
     */
    suspend fun callLogIn(deviceToken: String?, params: Map<String, Any?>, completion: ((String?, Throwable?) -> Unit)?) {
        callLogIn(params, null, completion)
    }

    suspend fun callLogIn(
        params: Map<String, Any?>,
        deviceToken: String?,
        completion: ((String?, Throwable?) -> Unit)? = null
    ): String {
        try {
            val result = sendHttpRequest("login", params, deviceToken)
            completion?.invoke(result, null)
            // Runs after completion, so the caller's callback sees the login result before
            // EventDispatcher is updated.
            EventDispatcher.setNXLogEvents(result)
            return result
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            // With a completion the error goes to it and the function returns ""; with none,
            // invoke on the null callback yields null, so the elvis rethrows and the null-log step
            // below is never reached.
            completion?.invoke(null, e) ?: throw e
            EventDispatcher.setNXLogEvents(null)
            return ""
        }
    }

    /**
     * Returns the raw body only when setGetInitialSettingInfo accepts it; any request or parse
     * failure yields null and an error in completion.
     */
    suspend fun callGetInitialSettingInfo(
        params: Map<String, Any?>,
        deviceToken: String?,
        completion: (String?, Throwable?) -> Unit = { _, _ -> }
    ): String? {
        try {
            val result = sendHttpRequest("getInitialSettingInfo", params, null)
            // Parse problems come back as a returned string, not a throw, so the message is
            // thrown here and completion receives it as an error.
            val settingError = setGetInitialSettingInfo(result)
            if (settingError != null) throw Throwable(settingError)
            completion(result, null)
            return result
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(null, e)
            return null
        }
    }

    suspend fun callDeviceToken(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("deviceToken", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    suspend fun callEvent(
        deviceToken: String,
        params: Map<String, Any?>,
        completion: (String?, KmmSurveyPack?, Throwable?) -> Unit
    ) {
        try {
            val result = sendHttpRequest("event", params, null)
            // Null here means the envelope had no result and its status was not "error", which is
            // reported as its own "no response" error.
            val resultObject = parseResultObject(result)
            if (resultObject != null) {
                val eventName = resultObject["eventName"]?.let {
                    json.decodeFromJsonElement<String>(it)
                }
                val surveyPack = resultObject["surveyPack"]?.let {
                    json.decodeFromJsonElement<KmmSurveyPack>(it)
                }
                // The survey pack is queued in SurveyManager before completion runs, so the
                // callback sees it already queued.
                surveyPack?.let {
                    SurveyManager.addInAppSurveyPackToQueue(it)
                }
                completion(eventName, surveyPack, null)
            } else {
                completion(null, null, Throwable("Event calls - no response"))
            }
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(null, null, e)
        }
    }

    suspend fun callGetEventTriggers(deviceToken: String, completion: (List<KmmAppTestEvent>?, Throwable?) -> Unit) {
        try {
            // The no-argument overload throws on failure; here that throw is caught and turned
            // into a completion error.
            val result = callGetEventTriggers()
            completion(result, null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(null, e)
        }
    }

    suspend fun callInAppAnswer(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("inAppAnswer", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    suspend fun callCapture(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("capture", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    suspend fun callDebugTestCode(completion: (String?, Throwable?) -> Unit) {
        try {
            // Sent with no parameters and no device token.
            val rawResult = sendHttpRequest("debugTestCode")

            val resultObject = parseResultObject(rawResult)

            if (resultObject != null) {
                val testCode = resultObject["testCode"]?.run { json.decodeFromJsonElement<String>(this) }
                completion(testCode, null)
            } else {
                // A successful envelope without a result gives neither a test code nor an error.
                completion(null, null)
            }
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(null, e)
        }
    }

    /**
     * Feeds the login result object into SurveyManager; returns null on success and an error
     * message when the body has no result or cannot be parsed.
     */
    fun setLogin(rawResult: String?): String? {
        return try {
            val resultObject = parseResultObject(rawResult)

            if (resultObject != null) {
                SurveyManager.initWithLoginResult(resultObject)
                null
            } else {
                "No error, but No Result - login"
            }
        } catch (e: Throwable) {
            e.message ?: "No Error Message 2 - GetInitialSetting"
        }
    }

    suspend fun callGetSurveyPack(surveyIdStr: String, completion: (KmmSurveyPack?, Throwable?) -> Unit) {
        try {
            // The locale comes from ToySdkConfig and is sent with the survey command ID.
            val param = SharedUtils.notNullParams(
                mapOf(
                    "commandID" to surveyIdStr,
                    "locale" to ToySdkConfig.nexon_toy_locale,
                )
            )
            // Bridges FetchSurveyPack into this suspend call: the continuation is passed to a
            // coroutine on the shared scope, and this function stays suspended until
            // FetchSurveyPack resumes it with a pack or an exception.
            val surveyPack: KmmSurveyPack = suspendCoroutine { continuation ->
                scope.launch {
                    FetchSurveyPack("/getSurveyPack", param, continuation)
                }
            }
            // A fetched pack is queued before completion runs.
            SurveyManager.addInAppSurveyPackToQueue(surveyPack)
            completion(surveyPack, null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(null, e)
        }
    }

    /**
     * Nothing is caught here, so request and parse failures reach the caller; null means a
     * non-error envelope without a result, and one element that fails to decode fails the whole
     * list.
     */
    suspend fun callGetEventTriggers(): List<KmmAppTestEvent>? {
        val rawResult = sendHttpRequest("getEventTriggers")

        return parseResultArray(rawResult)?.map {
            json.decodeFromJsonElement<KmmAppTestEvent>(it)
        }
    }

    suspend fun callGetJanusRoomInfo(commandId: String, completion: (KmmJanusRoomInfo?, Throwable?) -> Unit) {
        try {
            val param = SharedUtils.notNullParams(
                mapOf(
                    "commandID" to commandId,
                    "locale" to ToySdkConfig.nexon_toy_locale,
                )
            )
            // Suspends until FetchRoomInfo resumes the continuation, as in callGetSurveyPack.
            val roomInfo: KmmJanusRoomInfo = suspendCoroutine { continuation ->
                scope.launch {
                    FetchRoomInfo("/getJanusRoomInfo", param, continuation)
                }
            }
            // Stored in SurveyManager before completion, replacing any earlier room info.
            SurveyManager.janusRoomInfo = roomInfo

            completion(roomInfo, null)
        } catch (e: Throwable) {
            println(e)
            completion(null, e)
        }
    }

    suspend fun callLog(params: Map<String, Any?>) {
        // Suspends until SendCallLog resumes the continuation; no completion is involved and
        // nothing here catches a failure.
        suspendCoroutine<Unit> { continuation ->
            scope.launch {
                SendCallLog(params, continuation)
            }
        }

    }

    /**
     * The returned Job lets the caller cancel the ping coroutine.
     */
    fun callPing(sid: String): Job {
        return scope.launch {
            PingCoroutine(sid)
        }
    }

    internal fun callBookmark(eventId: String, sid: String) {
        // Fire-and-forget: no Job is returned and the caller is not suspended.
        scope.launch {
            BookmarkRequest(eventId, sid)
        }
    }

    /**
     * quickFeedBack
     */
    suspend fun callQuickFeedback(
        feedback: Feedback, sessionToken: String,
        completion: () -> Unit = { },
    ) {
        // The list is empty, so postQuickFeedback always receives an empty list of attachment
        // bytes.
        val pdfFiles = emptyList<Pair<String, ByteArray>>()

        FeedbackRepository.postQuickFeedback(feedback, sessionToken, pdfFiles.map { it.second }, completion)
    }

    fun convertToJanusRoomInfo(rawResult: String?): KmmJanusRoomInfo {
        // A non-error envelope without a result throws here; decode failures of the object also
        // propagate.
        val resultObject = parseResultObject(rawResult) ?: throw Error("No result  - GetJanusRoomInfo")

        return json.decodeFromJsonElement<KmmJanusRoomInfo>(resultObject)
    }

    /**
     * Converts and stores room info in SurveyManager, turning any throw into a returned message so
     * callers get null on success.
     */
    fun setGetJanusRoomInfo(rawResult: String?): String? {
        return try {
            val newJanusRoomInfo = convertToJanusRoomInfo(rawResult)
            SurveyManager.janusRoomInfo = newJanusRoomInfo

            null
        } catch (e: Throwable) {
            e.message ?: "No Error Message  - InAppAnswer"
        }
    }

    suspend fun callCaptureDetail(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("captureDetail", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    suspend fun callCustomLog(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("customLog", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    suspend fun callAppTestUserAuthInfo(
        type: String?,
        guid: String?,
        completion: (Throwable?) -> Unit = { }
    ) {
        // Builds the params map from type and guid and passes a null device token.
        callAppTestUserAuthInfo(null, mapOf("type" to type, "guid" to guid), completion)
    }

    suspend fun callScreenShotDetail(deviceToken: String, params: Map<String, Any?>, completion: (Throwable?) -> Unit) {
        try {
            sendHttpRequest("screenShotDetail", params, null)
            completion(null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(e)
        }
    }

    /**
     * Reads authMethod from the initial settings; unknown values fall back to USER_ID, so "email"
     * gives AuthMethod.USER_ID. A result with no authMethod key still counts as success and leaves
     * SurveyManager.authMethod unchanged.
     */
    fun setGetInitialSettingInfo(rawResult: String?): String? {
        try {
            val resultObject = parseResultObject(rawResult)

            resultObject?.let {
                it["authMethod"]?.let { element ->
                    val authMethodRaw = json.decodeFromJsonElement<String>(element)
                    val authMethod = when (authMethodRaw) {
                        "userId" -> AuthMethod.USER_ID
                        "userCode" -> AuthMethod.USER_CODE
                        "deviceId" -> AuthMethod.DEVICE_ID
                        "nexonId" -> AuthMethod.NEXON_ID
                        else -> AuthMethod.USER_ID
                    }
                    SurveyManager.authMethod = authMethod
                    println("client authMethod set :" + SurveyManager.authMethod)
                }
                // Returns from setGetInitialSettingInfo itself, not just the lambda, so the
                // no-result message below is reached only when resultObject is null.
                return null
            }
            return "No error, but No Result - GetInitialSetting"
        } catch (e: Throwable) {
            return e.message ?: "No Error Message 2 - GetInitialSetting"
        }
    }

    fun setInAppSections(rawResult: String?): String? {
        return try {
            val resultObject = parseResultObject(rawResult)
            if (resultObject != null) {
                // The safe cast makes a sections value that is not an array, such as an object,
                // count as missing.
                val inAppSurveyDataArray = (resultObject["sections"] as? JsonArray)

                if (inAppSurveyDataArray != null) {
                    InAppSurveyStore.initSurveyData(inAppSurveyDataArray)
                    null
                } else {
                    "No Sections found  - InAppSection"
                }

            } else {
                "No result  - InAppSection"
            }
        } catch (e: Throwable) {
            e.message ?: "No Error Message  - InAppSection"
        }
    }

    // Runs block up to attempts times and rethrows the last failure if none succeeds.
    private suspend fun retryWithAttempts(attempts: Int, block: suspend () -> Any?): Any? {
        var lastException: Throwable? = null
        repeat(attempts) {
            try {
                return block()
            } catch (e: Throwable) {
                lastException = e
            }
        }
        // With attempts of zero or less, repeat runs nothing, lastException stays null and
        // IllegalStateException is thrown; with 3 attempts where the first two fail, the third
        // result is returned.
        throw lastException ?: IllegalStateException("All tries failed without an exception")
    }

    /**
     * Tries three shapes in order: a string error, then a numeric status, then an object error.
     * {"error":"bad token"} gives "bad token"; {"error":{"a":"x","b":"y"}} fails the first two and
     * gives "x, y"; non-JSON text gives "No Error Message(wrong JSON)"; null input throws. A body
     * the first shape accepts without an error key, such as {}, yields null.
     */
    private fun extractErrorMessage(rawJsonString: String?): String? {
        var errorMessage: String? = null

        if (rawJsonString != null) {
            errorMessage = try {
                json.decodeFromString<StringErrorCheck>(rawJsonString).error
            } catch (e: Throwable) {
                try {
                    // Checks for a status key first, because ServerErrorCheck defaults status to
                    // 200 and would otherwise accept bodies without one.
                    if ("status" !in json.decodeFromString<JsonObject>(rawJsonString)) throw Throwable("No status")
                    val serverMessage = json.decodeFromString<ServerErrorCheck>(rawJsonString).status.toString()

                    serverMessage
                } catch (e: Throwable) {
                    try {
                        val objectMessage = json.decodeFromString<ObjectErrorCheck>(rawJsonString).error?.values?.joinToString()

                        objectMessage.takeIf { !objectMessage.isNullOrBlank() } ?: "No Error Message(Object)"
                    } catch (e: Throwable) {
                        "No Error Message(wrong JSON)"
                    }
                }
            }

        } else
            throw Throwable("No Error Message (No Source)")

        return errorMessage
    }

    /**
     * Returns the result array, null for a non-error envelope without one, and throws otherwise.
     */
    private fun parseResultArray(rawResult: String?): JsonArray? {
        if (rawResult != null) {
            try {
                val response = json.decodeFromString<AppTestResultJsonArrayResponse>(rawResult)
                val result = response.result

                if (result != null) {
                    return result
                } else {
                    // This throw sits inside the try, so the catch below also takes it and
                    // replaces the envelope's error text with whatever extractErrorMessage derives
                    // from the same body.
                    if (response.status == "error") {
                        throw Throwable(response.error)
                    } else
                        return null
                }
            } catch (e: Throwable) {
                throw Throwable(extractErrorMessage(rawResult))
            }
        } else
            throw Throwable("no result")
    }

    /**
     * Same envelope rules as parseResultArray but for an object result; a status of "error" is
     * also rethrown with a message from extractErrorMessage.
     */
    private fun parseResultObject(rawResult: String?): JsonObject? {
        if (rawResult != null) {
            try {
                val response = json.decodeFromString<AppTestResultJsonObjectResponse>(rawResult)
                val result = response.result

                if (result != null) {
                    return result
                } else {
                    if (response.status == "error") {
                        throw Throwable(response.error)
                    } else
                        return null
                }
            } catch (e: Throwable) {
                throw Throwable(extractErrorMessage(rawResult))
            }
        } else
            throw Throwable("no result")
    }

    internal suspend fun sendHttpRequest(
        subUrl: String,
        params: Map<String, Any?>? = null,
        deviceToken: String? = null,
    ): String {
        println("sendHttpRequest : " + subUrl)
        // The client is obtained from Platform on every request and handed to SendHttpRequest.
        val client = Platform.httpClient()

        // Suspends until SendHttpRequest resumes the continuation with the body text or an
        // exception, which then surfaces at the caller.
        return suspendCoroutine { continuation ->
            scope.launch {
                SendHttpRequest(subUrl, params, deviceToken, client, continuation)
            }
        }
    }

    /**
     * Unlike the commandId overload, returns the raw response text through completion without
     * parsing it or touching SurveyManager.
     */
    suspend fun callGetJanusRoomInfo(
        deviceToken: String,
        params: Map<String, Any?>,
        completion: (String?, Throwable?) -> Unit
    ) {
        try {
            val rawJanusJson = sendHttpRequest("getJanusRoomInfo", params, null)

            completion(rawJanusJson, null)
        } catch (e: Throwable) {
            SharedUtils.printError(e)
            completion(null, e)
        }
    }

}
