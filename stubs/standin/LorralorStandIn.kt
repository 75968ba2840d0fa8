package standin

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the QA SDK's server (ServerType.Lorralor, under /lorralor/): the commands a
 * signed-in user gets at login, the reports of skipped commands, the screen-capture uploads and the
 * survey pages. [userOf] gives the account a token belongs to.
 */
class LorralorStandIn(private val userOf: (token: String) -> String?) {
    /** the commands every login gets (commandID, filter, action), as the QA SDK reads them */
    val commands: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** what each login sent (the features the game allows, its OS and locale), by user */
    val logins: MutableList<Pair<String, JSONObject>> = CopyOnWriteArrayList()

    /** the commands the SDK reported it skipped, with why */
    val skipped: MutableList<JSONObject> = CopyOnWriteArrayList()

    /** the screenshots uploaded for each command, in order */
    val captures: MutableMap<String, MutableList<ByteArray>> = ConcurrentHashMap()

    /** the token each command's survey page takes, by command id */
    private val surveyTokens = ConcurrentHashMap<String, String>()

    /** uploads asked for and not finished: upload id to (command, bytes) */
    private val uploads = ConcurrentHashMap<String, Pair<String, ByteArray?>>()

    fun handle(exchange: HttpExchange, baseUrl: String) {
        val path = exchange.requestURI.path.removePrefix("/lorralor")
        val body = exchange.requestBody.readBytes()
        val user = exchange.requestHeaders.getFirst("user-code")?.let(userOf)
        val signedIn = user != null && user == exchange.requestHeaders.getFirst("nexon-member-sn")
        var eTag: String? = null
        val (status, answer) = when {
            path.startsWith("/captures/") -> {
                val id = path.removePrefix("/captures/")
                val upload = uploads[id]
                if (exchange.requestMethod != "PUT" || upload == null) 403 to "not an upload: $id"
                else {
                    uploads[id] = upload.first to body
                    eTag = hex(body)
                    200 to ""
                }
            }
            path.startsWith("/qrSurvey/") -> {
                val (commandId, token) = path.removePrefix("/qrSurvey/").split("/").let { it[0] to it.getOrElse(1) { "" } }
                if (surveyTokens[commandId] != token) 403 to "not your survey"
                else 200 to "<html><body><h1>Survey $commandId</h1><form><input name=\"answer\"></form></body></html>"
            }
            !signedIn -> 401 to JSONObject(mapOf("error" to "invalid user code")).toString()
            path == "/loginWithData" -> {
                logins.add(user!! to JSONObject(String(body)))
                val list = commands.map { command ->
                    val token = surveyTokens.getOrPut(command.getString("commandID")) { UUID.randomUUID().toString() }
                    JSONObject(command.toString()).put("authToken", token)
                }
                200 to JSONObject(mapOf("commandList" to JSONArray(list), "refreshInterval" to 300000)).toString()
            }
            path == "/reportSkippedCommand" -> {
                skipped.add(JSONObject(String(body)))
                200 to "{}"
            }
            path == "/screenCapture/uploadUrls" -> {
                val request = JSONObject(String(body))
                val names = request.getJSONArray("names")
                val urls = (0 until names.length()).map { i ->
                    val id = UUID.randomUUID().toString()
                    uploads[id] = request.getString("userCode") to null
                    mapOf("uploadId" to id, "key" to names.getString(i), "url" to "$baseUrl/lorralor/captures/$id")
                }
                200 to JSONArray(urls).toString()
            }
            path == "/screenCapture/uploadComplete" -> {
                val request = JSONObject(String(body))
                val infos = request.getJSONArray("infos")
                val done = (0 until infos.length()).map { infos.getJSONObject(it) }.map { info ->
                    val (commandId, bytes) = uploads.remove(info.getString("uploadId")) ?: return reply(exchange, 400, "unknown upload", null)
                    if (bytes == null || hex(bytes) != info.getString("ETag")) return reply(exchange, 400, "upload not finished", null)
                    commandId to bytes
                }
                done.forEach { (commandId, bytes) -> captures.getOrPut(commandId) { CopyOnWriteArrayList() }.add(bytes) }
                200 to JSONObject(mapOf("uploaded" to done.size)).toString()
            }
            else -> 404 to "not found: $path"
        }
        reply(exchange, status, answer, eTag)
    }

    private fun reply(exchange: HttpExchange, status: Int, answer: String, eTag: String?) {
        val bytes = answer.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer.startsWith("<html>")) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        eTag?.let { exchange.responseHeaders.add("ETag", it) }
        exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun hex(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
