package app.cloud

import app.util.Logger
import enums.CloudKmmResponseType
import enums.SystemType
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url
import io.ktor.http.contentType
import io.lorralor.sharedmodule.Platform
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import model.KmmAnswer
import model.KmmBranchLogic
import model.ParseCloudCallArrayResponse
import model.ParseCloudCallBooleanResponse
import model.ParseCloudCallObjectResponse
import model.ParseCloudCallStringResponse
import model._ParseError

/**
 * Shared holder for every server call: each public suspend function wraps a coroutine launched in
 * scope inside suspendCoroutine, so the request runs apart from the caller and the caller resumes
 * only when that coroutine calls resume or resumeWithException. Most of them resume through
 * Platform.runOnUiThread, so the caller continues on the UI thread. Request bodies are built from
 * plain maps by convertMapToJson and listToJsonArray.
 */
object CloudClient {

    /**
     * Headers appended to every sdkCall request after its fixed headers, in insertion order; it is
     * public because the public inline sdkCall can only reach public members, and entries stay in
     * place for all later sdkCall requests.
     */
    val customHeaders:MutableMap<String,String> = mutableMapOf()
    /**
     * Runs request coroutines on Dispatchers.Default, detached from the caller's coroutine, so
     * cancelling the caller does not stop a request already sent; it is public for the same inline
     * reason as customHeaders.
     */
    val scope = CoroutineScope(Job() + Dispatchers.Default)
    /**
     * In this file it only encodes _ParseError into an exception message, so prettyPrint makes
     * that message multi-line JSON.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        prettyPrint = true
        coerceInputValues = true
        allowStructuredMapKeys = true
    }

    /**
     * Converts a list element by element, recursing into nested lists and maps. A null list gives
     * an empty array, and null elements or unsupported types are printed and left out; for example
     * listOf(1, "a", listOf(true), null) becomes [1,"a",[true]].
     */
    private fun listToJsonArray(list:List<Any?>?):JsonArray{
        return buildJsonArray {
            list?.forEach {
                when(it){
                    is Boolean->{ add(it) }
                    is String ->{ add(it) }
                    is Number ->{ add(it) }
                    is KmmAnswer ->{
                        Json.serializersModule
                        // Encodes with the default Json instance rather than the configured json
                        // property, so default settings apply, such as leaving out properties that
                        // hold their default values.
                        add(Json.encodeToJsonElement(KmmAnswer.serializer(),it))
                    }
                    is KmmBranchLogic ->{
                        Json.serializersModule
                        add(Json.encodeToJsonElement(KmmBranchLogic.serializer(),it))
                    }
                    is List<*>  ->{
                        add(listToJsonArray(it as List<Any?>))
                    }
                    is Map<*, *>->{
                        // Keys are cast to String without a check, and a nested empty map yields
                        // null here, so it is skipped rather than added as {}.
                        convertMapToJson(it as Map<String, Any>)?.let { add(it) }
                    }
                    else -> {
                        println(it)
                    }
                }
            }
        }
    }
    // Uses the server's "error" field from the exception message when present
    private fun toCloudError(error: Throwable): Throwable {
        // Splits the exception text at the first literal "error":" so that the second part starts
        // at the server's message.
        val errorMessage = error.message?.split("\"error\":\"")?.toTypedArray()
        if(errorMessage != null && errorMessage.size > 1 && errorMessage[1].length > 5){
            // The last three characters are dropped from the text after the marker. For example, a
            // message ending with "error":"Bad input"}" leaves Bad input"}" after the split, and
            // this line returns Bad input. A tail of five characters or fewer falls through to the
            // whole message.
            return Throwable(errorMessage[1].dropLast(3))
        }else{
            // The original exception type and stack trace are not passed on: only the message text
            // is kept, or "Unknown Error" when there is none.
            return error.message?.let { Throwable(it) } ?: kotlin.Throwable("Unknown Error")
        }
    }
    /**
     * Builds a JsonObject from a string-keyed map, skipping null values and values of other types.
     * An empty map returns null, which callers use to send no body. A null map skips the early
     * return and yields an empty object. Example: mapOf("a" to 1, "b" to null, "c" to
     * emptyMap<String, Any>()) gives {"a":1}.
     */
    fun convertMapToJson(map: Map<String, Any?>?): JsonObject? {
        val keys = map?.keys;

        if(keys?.isEmpty() == true){
            return null;
        }
        return buildJsonObject {
            keys?.forEach { key->
                val o = map?.get(key);
                if( o != null){
                    when(o){
                        is Boolean->{ put(key,o); }
                        is String ->{ put(key,o); }
                        is Number ->{ put(key,o); }
                        is List<*>  ->{
                            put(key, listToJsonArray(o as List<Any?>?));
                        }
                        is Map<*, *>->{
                            convertMapToJson(o as Map<String, Any?>)?.let { put(key,it) };
                        }
                        else -> {
                            // Values of types not listed above are printed and left out of the
                            // object.
                            print(o);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts to a cloud function and decodes the reply according to responseType. The caller's
     * params get the current user's id under "id" unless they already carry one. Example: with
     * myUserId "u1", {"x":1} becomes {"x":1,"id":"u1"}, while {"id":"u2"} is sent unchanged.
     */
    suspend fun parseCloudKMM(functionName: String, params: Map<String, Any?>?, responseType: CloudKmmResponseType): Any? =
        suspendCoroutine{cont->
            val myUserId = SdkConfig.myUserId
            val finalParams = when{
                myUserId == null->{ params }
                params == null -> { mapOf("id" to myUserId) }
                params["id"] == null -> { params + ("id" to myUserId) }
                else-> {
                    params
                }
            }
            val httpClient = Platform.httpClient()
            // The session token is only sent for the APP system type; for other types the header
            // is left out.
            val sessionToken = if(SdkConfig.systemType == SystemType.APP) SdkConfig.sessionToken else null

            scope.launch {
                try {
                    // APP calls go to /parse/functions/<name> under the server URL, while every
                    // other system type posts straight to /<name>.
                    val url = if(SdkConfig.systemType == SystemType.APP) Url("${SdkConfig.serverUrlStr}/parse/functions/${functionName}") else Url("${SdkConfig.serverUrlStr}/${functionName}")
                    Logger.printLog("server url : $url");
                    Logger.printLog("cloud call: $functionName");
                    Logger.printLog("cloud call params: $finalParams")
                    val finalJson = convertMapToJson(finalParams);
                    val response:HttpResponse = httpClient.post(url){
                        headers {
                            append(HttpHeaders.ContentType, "application/json");
                            if(sessionToken!=null){ append("X-Parse-Session-Token", sessionToken); }
                            SdkConfig.clientKey?.let { append("X-Parse-Client-Key", it) }
                            SdkConfig.restAPIKey?.let { append("X-Parse-REST-API-Key", it) }
                            SdkConfig.applicationId?.let { append("X-Parse-Application-Id", it) }
                            if(SdkConfig.systemType == SystemType.APP_TEST_PATCHER) {
                                SdkConfig.campaignId?.let { append("project-name", it) }
                                // The user code is read from the original params, not finalParams.
                                // A non-String value fails the cast, and that failure ends in the
                                // general catch below.
                                params?.get("userCode")?.let {
                                    val userCode = it as String
                                    if(!userCode.isBlank()){ append("user-code", userCode) }
                                }
                            }
                        }
                        // When convertMapToJson returned null, for an empty map, no body is set,
                        // although the Content-Type header above is still appended.
                        finalJson?.let {
                            contentType(ContentType.Application.Json)
                            setBody(finalJson)
                        }
                    }
                    Logger.printLog("cloud call KMM was successful: <${functionName}>");

                    // Each wrapper type is decoded and its result field is returned. A decode
                    // failure for JSON_OBJECT resumes the caller with null, while failures for the
                    // other types reach the general catch and pass through toCloudError.
                    val parseObject = when (responseType) {
                        CloudKmmResponseType.BOOLEAN -> { response.call.body<ParseCloudCallBooleanResponse>().result }
                        CloudKmmResponseType.STRING -> { response.call.body<ParseCloudCallStringResponse>().result }
                        CloudKmmResponseType.JSON_ARRAY -> { response.call.body<ParseCloudCallArrayResponse>().result }
                        CloudKmmResponseType.JSON_OBJECT -> {
                            try {
                                response.call.body<ParseCloudCallObjectResponse>().result
                            }catch(e: Throwable){
                                Logger.printLog("There is no query result, we are returning null : <${functionName}>");
                                null
                            }
                        }
                        else -> { response.call.body<Any?>() }
                    }
                    Platform.runOnUiThread{ cont.resume(parseObject) }
                }catch (e: ResponseException){
                    Logger.printLog("cloud call KMM was FAILED: <${functionName}>");
                    e.printStackTrace()
                    try {
                        // Tries to read the error body as _ParseError; if that read fails, the
                        // inner catch resumes the caller with that failure's message instead.
                        val error: _ParseError = e.response.call.body()
                        error.setParams(functionName, finalParams)
                        // An error text ending in "403)", or code 209 with one of the two session
                        // messages, triggers sessionTokenCallback. The caller still receives the
                        // exception afterwards.
                        if (error.error?.endsWith("403)") == true || (error.code == 209 && (error.error  == "Invalid session token" || error.error == "Session token is expired."))){
                            SdkConfig.sessionTokenCallback?.invoke()
                        }
                        // The whole _ParseError, after setParams received the function name and
                        // the final params, becomes the exception message as JSON.
                        val errorMessage = json.encodeToString(error)
                        Platform.runOnUiThread{ cont.resumeWithException(Throwable(errorMessage)) }
                    } catch (e: Throwable){
                        Platform.runOnUiThread{ cont.resumeWithException(Throwable(e.message)) }
                    }
                } catch (e: Throwable) {
                    Platform.runOnUiThread{ cont.resumeWithException(toCloudError(e)) }
                }
            }
        }

    /**
     * Posts to <server>/<name> with the same "id" merge as parseCloudKMM, done inside the launched
     * coroutine. The session token is added only when withSession is true. The body is read as a
     * String and converted by Platform.convertHttpResponse.
     */
    suspend fun routeCall(functionName: String, params: Map<String, Any?>?, withSession: Boolean): Any? =
        suspendCoroutine{cont->
            Logger.printLog("route call name : "+functionName);
            scope.launch {
                val httpClient = Platform.httpClient()
                try {
                    val url = Url("${SdkConfig.serverUrlStr}/${functionName}")
                    Logger.printLog("urlstring : "+url);
                    val myUserId = SdkConfig.myUserId
                    val finalParams = when{
                        myUserId == null->{ params }
                        params == null -> { mapOf("id" to myUserId) }
                        params["id"] == null -> { params + ("id" to myUserId) }
                        else-> {
                            params
                        }
                    }
                    Logger.printLog("route call params: $finalParams");
                    val targetCampaignId = SdkConfig.getUserCode();
                    // project-name is sent only for the APP_TEST_SDK and APP_TEST_PATCHER system
                    // types. user-code is sent whenever getUserCode returns a value.
                    val projectName = when(SdkConfig.systemType){
                        SystemType.APP_TEST_SDK,
                        SystemType.APP_TEST_PATCHER -> SdkConfig.campaignId
                        else->null
                    }
                    val finalDataJson = convertMapToJson(finalParams)

                    val response:HttpResponse = httpClient.post(url){
                        headers {
                            targetCampaignId?.let { append("user-code", it) }
                            projectName?.let { append("project-name", it) }
                            SdkConfig.clientKey?.let { append("X-Parse-Client-Key", it) }
                            SdkConfig.restAPIKey?.let { append("X-Parse-REST-API-Key", it) }
                            SdkConfig.applicationId?.let { append("X-Parse-Application-Id", it) }
                            if(withSession){ SdkConfig.sessionToken?.let { append("X-Parse-Session-Token", it) } }
                            // setToySdkHeaders receives the headers builder itself, and
                            // Content-Type is appended after it.
                            SdkConfig.setToySdkHeaders(this)
                            append(HttpHeaders.ContentType, "application/json")
                        }
                        finalDataJson?.let {
                            contentType(ContentType.Application.Json)
                            setBody(finalDataJson)
                        }
                    }
                    val callResponse = response.call.body<String>();
                    Logger.printLog("route call result: "+ callResponse)
                    val result = Platform.convertHttpResponse(callResponse)
                    Platform.runOnUiThread { cont.resume(result) }
                }catch(e: Throwable){
                    e.printStackTrace()
                    Platform.runOnUiThread { cont.resumeWithException(toCloudError(e)) }
                }
            }
        }

    /**
     * Inline and reified, so the body is serialized as T and the reply decoded as K at each call
     * site. functionName is appended to serverUrlStr with no separator, so any slash must be in
     * one of the two.
     */
    suspend inline fun <reified T, reified K> sdkCall(functionName: String, body: T): K =
        suspendCoroutine{ cont->
            scope.launch {
                val httpClient = Platform.httpClient()
                try {
                    val urlString = SdkConfig.serverUrlStr+functionName
                    val response:HttpResponse = httpClient.request(urlString){
                        val targetCampaignId = SdkConfig.getUserCode();
                        headers {
                            targetCampaignId?.let { append("user-code", it) }
                            SdkConfig.campaignId?.let { append("project-name", it) }
                            // Platform system and version go on every sdkCall request, unlike the
                            // other calls.
                            append("app-system", Platform.system)
                            append("app-version", Platform.version)
                            SdkConfig.setToySdkHeaders(this)
                            customHeaders.entries.forEach {
                                append(it.key, it.value)
                            }
                        }
                        contentType(ContentType.Application.Json)
                        setBody(body)
                        this.method = HttpMethod.Post
                    }
                    val callResponse:K = response.call.body<K>();
                    Platform.runOnUiThread{ cont.resume(callResponse) }
                }catch(e: Throwable){
                    e.printStackTrace()
                    // Repeats toCloudError's message extraction here because a public inline
                    // function cannot call that private method.
                    val errorMessage = e.message?.split("\"error\":\"")?.toTypedArray()
                    Platform.runOnUiThread{
                        if(errorMessage != null && errorMessage.size > 1 && errorMessage[1].length > 5){
                            cont.resumeWithException(Throwable(errorMessage[1].dropLast(3)))
                        }else{
                            cont.resumeWithException(e.message?.let { Throwable(it) } ?: Throwable("Unknown Error"))
                        }
                    }
                }
            }
        }

    /**
     * Posts params as JSON to any URL and returns the body text, or null on any failure; no SDK
     * headers or keys are added.
     */
    suspend fun simpleHttp(urlString: String, params: Map<String, Any?>?): String? =
        suspendCoroutine{cont->
            scope.launch {
                val httpClient = Platform.httpClient()
                try {
                    val url = Url(urlString)
                    val finalDataJson = convertMapToJson(params)
                    val response:String = httpClient.post(url){
                        contentType(ContentType.Application.Json)
                        setBody(finalDataJson)
                    }.body()
                    // Resumes directly on the scope's Default dispatcher thread, not through
                    // Platform.runOnUiThread as the other calls do.
                    cont.resume(response)
                }catch(e: Throwable){
                    cont.resume(null)
                }
            }

        }



    /** Posts [parameters] to the server [path] and gives its answer as a cloud call's object. */
    suspend fun sendCloudObjectRequest(path: String, parameters: Map<String, Any>?): ParseCloudCallObjectResponse =
        suspendCoroutine<ParseCloudCallObjectResponse?> { cont -> scope.launch { CloudObjectRequest(path, parameters, cont)() } }!!

    /** Posts [parameters] to the server [path] and gives its answer as JSON. */
    suspend fun sendCloudJsonRequest(path: String, parameters: Map<String, Any>?): JsonObject? =
        suspendCoroutine { cont -> scope.launch { CloudJsonRequest(path, parameters, cont)() } }
}
