package standin

import android.util.Base64
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * Stand-in for the resource download (OBD) servers: the game information, the manifests per release
 * and the resource files, served from a folder of releases the game gives ([publish]). Each
 * subfolder of it is one release (sorted by name), whose subfolders are the resource groups
 * ("default" for the files every player gets). A file is a resource as it is, or its compressed
 * object (`name.nxgz`, zlib), or a delta against the same resource of the release before
 * (`name.nxdelta`); each release holds the resources of the one before with its own files over them.
 */
class ObdStandIn(private val serverUrl: () -> String) {

    /**
     * A game the server knows, by its application id: its build versions and its releases. The
     * game information names [current] as the live manifest.
     */
    class Game(val applicationId: String) {
        var mandatoryBuildVersion = "0"
        var optionalBuildVersion = "0"
        var freeSpaceRatio = 1.2f
        var executionInfo = "{}"
        val releases = mutableListOf<String>()
        var current = ""
    }

    val games: MutableMap<String, Game> = ConcurrentHashMap()

    /** the manifests and objects served, by path */
    private val files = ConcurrentHashMap<String, ByteArray>()

    operator fun contains(path: String) = path.startsWith("/game-info/mobile/") || path.startsWith("/obd/")

    /**
     * Publishes the releases of [folder] for [applicationId]; the first becomes the live one.
     */
    fun publish(applicationId: String, folder: File): Game {
        val game = Game(applicationId).also { games[applicationId] = it }
        val resources = mutableMapOf<String, MutableMap<String, ByteArray>>()
        folder.listFiles()!!.filter { it.isDirectory }.sortedBy { it.name }.forEach { release ->
            val deltas = JSONObject()
            release.listFiles()!!.filter { it.isDirectory }.forEach { group ->
                val groupResources = resources.getOrPut(group.name) { mutableMapOf() }
                group.listFiles()!!.forEach { file ->
                    val bytes = file.readBytes()
                    when (file.extension) {
                        "nxgz" -> groupResources[file.nameWithoutExtension] = inflate(bytes)
                        "nxdelta" -> {
                            val name = file.nameWithoutExtension
                            val content = applyDelta(groupResources.getValue(name), bytes).also { groupResources[name] = it }
                            val deltaHash = sha1(bytes)
                            val releaseHash = entry(content).getString("hash")
                            files["/obd/$applicationId/${encode(name)}.0.$deltaHash.$releaseHash.nxdelta"] = deflate(bytes)
                            deltas.put(encode(name), JSONObject(mapOf(
                                "objects" to mapOf("0" to deltaHash),
                                "object_sizes" to mapOf("0" to deflate(bytes).size),
                                "uncompressed_size" to content.size,
                                "hash" to releaseHash
                            )))
                        }
                        else -> groupResources[file.name] = bytes
                    }
                }
            }
            val manifest = JSONObject().put("manifest_name", release.name).put("version", "1.0")
            val subGroups = JSONObject()
            resources.forEach { (group, groupResources) ->
                val entries = JSONObject()
                groupResources.forEach { (name, content) ->
                    val entry = entry(content)
                    val hash = entry.getJSONObject("objects").getString("0")
                    files["/obd/$applicationId/${encode(name)}.0.$hash.nxgz"] = deflate(content)
                    entries.put(encode(name), entry)
                }
                if (group == "default") manifest.put("files", entries) else subGroups.put(group, entries)
            }
            files["/obd/$applicationId/${release.name}"] = manifest.put("sub_groups", subGroups).toString().toByteArray()
            game.releases.lastOrNull()?.takeIf { deltas.length() > 0 }?.let { before ->
                files["/obd/$applicationId/${release.name}-$before"] =
                    JSONObject().put("manifest_name", "${release.name}-$before").put("files", deltas).toString().toByteArray()
            }
            game.releases.add(release.name)
        }
        game.current = game.releases.first()
        return game
    }

    /**
     * The answer (status and body) to a GET of [path], from the byte [range] asks for on.
     */
    fun answer(path: String, range: String?): Pair<Int, ByteArray> {
        if (path.startsWith("/game-info/mobile/")) {
            val applicationId = path.removePrefix("/game-info/mobile/").substringBefore("/")
            val game = games[applicationId]
                ?: return 404 to JSONObject(mapOf("errorCode" to 500404, "errorText" to "unknown game $applicationId")).toString().toByteArray()
            return 200 to JSONObject(gameInformation(game)).toString().toByteArray()
        }
        val body = files[path] ?: return 404 to ByteArray(0)
        val from = range?.substringAfter("bytes=")?.substringBefore("-")?.toIntOrNull() ?: 0
        return when {
            from == 0 -> 200 to body
            from >= body.size -> 416 to ByteArray(0)
            else -> 206 to body.copyOfRange(from, body.size)
        }
    }

    private fun gameInformation(game: Game) = mapOf(
        "name" to game.applicationId, "package_name" to game.applicationId, "market" to 0, "market_id" to game.applicationId,
        "mandatory_build_version" to game.mandatoryBuildVersion, "mandatory_build_version_name" to game.mandatoryBuildVersion,
        "optional_build_version" to game.optionalBuildVersion, "optional_build_version_name" to game.optionalBuildVersion,
        "build_update_url" to "${serverUrl()}/pages/store", "gid" to game.applicationId, "service_status" to 1,
        "version" to game.current, "setup_file_url" to "${serverUrl()}/obd/${game.applicationId}",
        "manifest_name" to game.current, "execution_info" to game.executionInfo, "free_space_ratio" to game.freeSpaceRatio,
        "sub_groups" to emptyList<Any>()
    )

    /**
     * The manifest entry of [content]: one object (the resources here are under 32 MiB), its sha1,
     * its compressed size, and the file's hash, the sha1 of its objects' hashes.
     */
    private fun entry(content: ByteArray): JSONObject {
        val hash = sha1(content)
        return JSONObject(mapOf(
            "objects" to mapOf("0" to hash),
            "object_sizes" to mapOf("0" to deflate(content).size),
            "uncompressed_size" to content.size,
            "compressed_size" to deflate(content).size,
            "hash" to sha1(hash.toByteArray())
        ))
    }

    private fun encode(name: String) = Base64.encodeToString(name.toByteArray(), Base64.NO_WRAP)

    private fun sha1(bytes: ByteArray) = MessageDigest.getInstance("SHA-1").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun deflate(bytes: ByteArray): ByteArray = Deflater().run {
        setInput(bytes)
        finish()
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (!finished()) out.write(buffer, 0, deflate(buffer))
        end()
        out.toByteArray()
    }

    private fun inflate(bytes: ByteArray): ByteArray = Inflater().run {
        setInput(bytes)
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (!finished()) out.write(buffer, 0, inflate(buffer))
        end()
        out.toByteArray()
    }

    /**
     * Applies a delta: each instruction is a header byte, whose top two bits are 0 for a copy from
     * [base] and else for literal bytes that follow, then (for a copy) the offset in 2^((h>>4)&3)
     * bytes and the length in 2^((h>>2)&3) bytes, little-endian.
     */
    private fun applyDelta(base: ByteArray, delta: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var at = 0
        fun number(width: Int) = (0 until width).fold(0L) { value, i -> value or ((delta[at + i].toLong() and 0xFF) shl (8 * i)) }.also { at += width }
        while (at < delta.size) {
            val header = delta[at++].toInt() and 0xFF
            val offset = if (header ushr 6 == 0) number(1 shl ((header ushr 4) and 3)).toInt() else -1
            val length = number(1 shl ((header ushr 2) and 3)).toInt()
            if (offset >= 0) out.write(base, offset, length) else out.write(delta, at, length).also { at += length }
        }
        return out.toByteArray()
    }
}
