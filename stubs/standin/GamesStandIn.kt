package standin

import com.callalin.core_ktx.core.extensions.hexStringToBytes
import org.json.JSONObject
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * The games part of the stand-in server: each user's cloud saves (SDK API, by auth token) and game
 * meta (by user, world and character). Its answers are (HTTP status, JSON body).
 */
class GamesStandIn {
    class Save(val data: String, val createdAt: String, val modifiedAt: String)

    /** each user's saves by file key */
    val saves: MutableMap<String, MutableMap<String, Save>> = ConcurrentHashMap()

    /** the game meta of each "user/world/character" */
    val metas: MutableMap<String, Map<String, Any>> = ConcurrentHashMap()

    /** the cloud save paths: the list, and one save by its hex-encoded file key */
    object CloudSavePaths {
        operator fun contains(path: String) = path.startsWith("/user-meta/cloud-save/")
    }

    private fun saveJson(npsn: String, fileKey: String, save: Save, withData: Boolean) = JSONObject(
        mapOf("guid" to npsn, "fileKey" to fileKey, "createdAt" to save.createdAt, "modifiedAt" to save.modifiedAt)
    ).apply { if (withData) put("data", save.data) }

    /**
     * Puts, reads or deletes a save of [npsn], or lists them; a save the user does not have is 404
     * with code 200404.
     */
    fun cloudSave(npsn: String, request: PlatformStandInServer.Received): Pair<Int, String> {
        val userSaves = saves.getOrPut(npsn) { ConcurrentHashMap() }
        if (request.path == "/user-meta/cloud-save/meta/list") {
            val list = userSaves.map { (fileKey, save) -> saveJson(npsn, fileKey, save, false) }
            return 200 to JSONObject(mapOf("result" to mapOf("metaList" to list))).toString()
        }
        val fileKey = String(request.path.removePrefix("/user-meta/cloud-save/").hexStringToBytes())
        val save = when (request.method) {
            "PUT" -> Instant.now().toString().let { now ->
                Save(request.json.getString("data"), userSaves[fileKey]?.createdAt ?: now, now).also { userSaves[fileKey] = it }
            }
            "DELETE" -> userSaves.remove(fileKey)
            else -> userSaves[fileKey]
        } ?: return 404 to JSONObject(mapOf("code" to 200404, "message" to "no save $fileKey")).toString()
        return 200 to JSONObject(mapOf("result" to saveJson(npsn, fileKey, save, request.method == "GET"))).toString()
    }

    /**
     * Sets, reads or deletes the game meta of a user's character, or lists the meta of users.
     */
    fun gameMeta(request: PlatformStandInServer.Received): String {
        val body = request.json
        val key = "${body.optString("guid")}/${body.optString("worldId")}/${body.optString("characterId")}"
        val ids = mapOf("guid" to body.optString("guid"), "worldId" to body.optString("worldId"), "characterId" to body.optString("characterId"))
        val result: Any = when (request.path) {
            "/sdk/setGameMetaInfo.nx" -> (ids + ("meta" to body.optJSONObject("meta")?.let { meta -> meta.keys().asSequence().associateWith { meta.get(it) } }.orEmpty())).also { metas[key] = it }
            "/sdk/getGameMetaInfo.nx" -> metas[key] ?: (ids + ("meta" to emptyMap<String, Any>()))
            "/sdk/deleteGameMetaInfo.nx" -> ids.also { metas.remove(key) }
            else -> body.getJSONArray("npsns").let { array -> (0 until array.length()).map { array.getString(it) } }.let { npsns ->
                mapOf("contents" to metas.values.filter { it["guid"] in npsns }.groupBy { it["guid"] })
            }
        }
        return JSONObject(mapOf("errorCode" to 0, "result" to result)).toString()
    }
}
