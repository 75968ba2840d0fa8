/*
 * Keeps a manifest of local files keyed by their base64-encoded names, split into a top-level map
 * and named sub-group maps, with per-group version strings and size totals, and writes it as JSON.
 * restoreManifest clears the top-level entries and the requested groups. It then rebuilds entries
 * only for names in a live manifest whose files exist under the resource path, reporting progress
 * for each name before saving. In the get and set helpers, an empty group name selects the
 * top-level map and any other name selects that group's map.
 */
package com.callalin.platform.ui.obd.manifest

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.obd.file.NUIObdFile
import java.util.concurrent.ConcurrentHashMap

@ExcludeFromDocs
class NUIObdManifestInfo {

    @SerializedName("is_local_created")
    var isLocalCreated: Boolean = false

    @SerializedName("manifest_name")
    var manifestName: String = ""

    var version: String = "1.0" // manifest version

    /**
     * Maps group name to version; initialize removes only the groups being restored, so other
     * groups keep their versions.
     */
    @SerializedName("sub_groups_version")
    val subGroupsVersion: MutableMap<String, String> = mutableMapOf()

    @SerializedName("chunk_size")
    var chunkSize: Long = 0

    @SerializedName("total_uncompressed_size")
    var totalUncompressedSize: Long = 0

    @SerializedName("total_compressed_size")
    var totalCompressedSize: Long = 0

    @SerializedName("total_sizes")
    var totalSizes: TotalSizes? = null

    /**
     * Keyed by the base64-encoded file name; with no SerializedName it is written under the key
     * files, and it stays null until initialize or setFileEntry creates it.
     */
    var files: ConcurrentHashMap<String, FileEntry>? = null // encoding name, file entry
    @SerializedName("sub_groups")
    var subGroups: ConcurrentHashMap<String, MutableMap<String, FileEntry>>? = null // group name, encoding name, file entry

    /**
     * 매니패스트를 초기화한 이후, 로컬 리소스 파일로부터 복원한다.
     *
     * @param liveManifest 원본 매니패스트
     * @param onProgress 진행률 콜백
     */
    fun restoreManifest(
        applicationContext: Context,
        liveManifest: NUIObdManifestInfo, // 복사할 원본 매니패스트
        groups: Array<String>,
        onProgress: (Int, Int, String, Boolean, String) -> Unit,
        callback: (() -> Unit)? = null
    ) {
        initialize(groups) // 매니패스트 초기화
        // 로컬에서 복사한다
        val resourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)
        // Counts every processed name, found or not, so the last progress call reports current
        // equal to total. Example: three live files plus two entries in a requested group give
        // total 5, then calls with current 1 through 5.
        var current = 0
        val filesTotal = liveManifest.files?.count() ?: 0
        // Only requested groups count toward the total; live groups missing from groups are
        // neither counted nor restored.
        val subGroupsTotal = liveManifest.subGroups?.filterKeys {
                groups.contains(it)
            }?.values?.sumOf { it.count() } ?: 0
        val total = filesTotal + subGroupsTotal

        // Only the live keys are used; each entry is rebuilt from the local file's own object
        // hashes, so live hashes and sizes are not copied.
        liveManifest.files?.forEach { (encodeName, _) ->
            val fileName = encodeName.base64DecodeStr()
            val file = NUIObdFile("$resourcePath/$fileName")
            if (file.exists()) {
                createFileEntry("$resourcePath/$fileName") {
                    files?.set(encodeName, it)
                    onProgress.invoke(total, ++current, encodeName, true, "")
                }
            } else {
                // A missing local file is reported with false and leaves no entry, because
                // initialize already cleared files.
                onProgress.invoke(total, ++current, encodeName, false, "")
            }
        }
        // Groups are visited in the order of the groups argument, and the group name goes to
        // onProgress so callers can tell group entries from top-level ones.
        groups.forEach { group ->
            liveManifest.subGroups?.get(group)?.forEach { (encodeName, _) ->
                val fileName = encodeName.base64DecodeStr()
                val file = NUIObdFile("$resourcePath/$fileName")
                if (file.exists()) {
                    createFileEntry("$resourcePath/$fileName") {
                        subGroups?.getOrPut(group) {
                            LinkedHashMap()
                        }?.set(encodeName, it)
                        onProgress.invoke(total, ++current, encodeName, true, group)
                    }
                } else {
                    onProgress.invoke(total, ++current, encodeName, false, group)
                }
            }
        }
        isLocalCreated = true
        save(applicationContext)
        callback?.invoke()
    }

    /**
     * 내부 파일 이름은 무조건 기본 암호화를 거치므로, 기본 암호화된 시트는 실체 파일 이름이 아니다.
     */
    fun getFileEntry(groupName: String, encodingName: String): FileEntry? {
        return if (groupName.isEmpty()) {
            getFileEntry(encodingName)
        } else {
            getGroupFileEntry(groupName, encodingName)
        }
    }

    fun getFileEntry(encodingName: String): FileEntry? {
        return files?.get(encodingName)
    }

    fun setFileEntry(groupName: String, encodingName: String, fileEntry: FileEntry) {
        if (groupName.isEmpty()) {
            setFileEntry(encodingName, fileEntry)
        } else {
            setGroupFileEntry(groupName, encodingName, fileEntry)
        }
    }

    fun setFileEntry(encodingName: String, fileEntry: FileEntry) {
        if (files == null) {
            files = ConcurrentHashMap()
        }
        files?.set(encodingName, fileEntry)
    }

    fun getGroupFileEntry(groupName: String, encodingName: String): FileEntry? {
        return subGroups?.get(groupName)?.get(encodingName)
    }

    fun setGroupFileEntry(groupName: String, encodingName: String, fileEntry: FileEntry) {
        if (subGroups == null) {
            subGroups = ConcurrentHashMap()
        }
        subGroups?.getOrPut(groupName) {
            ConcurrentHashMap()
        }?.set(encodingName, fileEntry)
    }

    fun getSubGroupsKeys() : Array<String> {
        return subGroups?.keys?.toTypedArray() ?: arrayOf()
    }

    fun setSubGroupsVersion(groups: Set<String>, version: String) {
        groups.forEach { group -> subGroupsVersion[group] = version }
    }

    fun setSubGroupVersion(groupName: String, version: String) {
        subGroupsVersion[groupName] = version
    }

    fun getSubGroupVersion(groupName: String) : String? {
        return subGroupsVersion[groupName]
    }

    /**
     * Removes the name from the top-level map and from every group, leaving group maps in place
     * even if they become empty.
     */
    fun deleteFileEntry(encodingName: String) {
        // 모든 그룹을 뒤져서 파일을 삭제한다.
        files?.remove(encodingName)
        subGroups?.forEach {
            it.value.remove(encodingName)
        }
    }

    fun deleteSubGroup(groupName: String) {
        subGroups?.remove(groupName)
    }

    fun deleteSubGroupsVersion(group: String) {
        subGroupsVersion.remove(group)
    }

    /**
     * 기본 암호화된 파일이 있는지 확인한다.
     */
    fun exists(fileName: String): Boolean {
        // Takes a plain file name and encodes it, unlike the getters, which expect the encoded
        // name; the top-level map is checked first, then each group.
        val encodingName = fileName.base64EncodeStr()
        if (files?.containsKey(encodingName) == true) {
            return true
        }
        return subGroups?.values?.any {
            it.containsKey(encodingName)
        } ?: false
    }

    /**
     * 그룹 매니패스트는 래핑되어 있으므로 map을 list로 변환해준다.
     */
    fun convertSubGroupMapToList() : List<Map<String, String>> {
        // Appends manifestName under the key default when it is non-empty, replacing any group
        // actually named default. Example: versions {a=2} and manifestName m give [{group=a,
        // version=2}, {group=default, version=m}].
        return (subGroupsVersion.toMap() + (if (manifestName.isEmpty()) mapOf() else mapOf("default" to manifestName))).map {
            mapOf("group" to it.key, "version" to it.value)
        }
    }

    /**
     * 파일 엔트리를 생성한다.
     */
    fun createFileEntry(filePath: String, callback : ((FileEntry) -> Unit)? = null) {
        val file = NUIObdFile(filePath)
        // Keys are the hash positions as strings, so hashes [h0, h1] become {0=h0, 1=h1}.
        val objects = file.getObjectHashList().withIndex().associate { (index, objectHash) ->
            index.toString() to objectHash
        }
        // The running total grows even when no callback is given.
        totalUncompressedSize += file.length()
        // The entry has no object sizes and a compressed size of 0; its hash is the SHA-1 of the
        // object hashes joined in index order.
        callback?.invoke(
            FileEntry(
                objects,
                mapOf(),
                file.length(),
                0L,
                objects.values.joinToString("").toByteArray().sha1HexString()
            )
        )
    }

    private fun initialize(groups: Array<String>) {
        // 기본 데이터 공백
        isLocalCreated = false
        manifestName = ""
        // Only the listed groups lose their versions and entries, while files is cleared in full,
        // so top-level entries are always rebuilt.
        subGroupsVersion.keys.removeAll(groups.toSet())
        chunkSize = 0
        totalUncompressedSize = 0
        totalCompressedSize = 0
        version = "1.0"
        totalSizes = null
        if (files == null) {
            files = ConcurrentHashMap()
        }
        if (subGroups == null) {
            subGroups = ConcurrentHashMap()
        }
        files?.clear()
        subGroups?.keys?.removeAll(groups.toSet())
    }

    fun save(applicationContext: Context) {
        save(
            NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.MANIFEST),
            "localManifest"
        )
    }

    /**
     * 매니패스트를 파일로 저장한다.
     */
    fun save(path: String, fileName: String) {
        val jsonString = NXPJsonUtil.toJsonString(this)
        // If serialization yields null nothing is written; otherwise the whole JSON replaces the
        // file's contents.
        if (jsonString != null) {
            val manifestFile = NUIObdFile(path, fileName, true)
            manifestFile.overwrite(jsonString.toByteArray())
        }
    }

    companion object {
        /**
         * 32 MiB, that is 33,554,432.
         */
        const val CHUNK_SIZE: Long = 32 * 1024 * 1024
    }
}
