/*
 * Checks that the downloaded resources of the requested groups match the remote manifest, and
 * repairs the local record. Per-file results from restoreManifest are compared entry by entry. A
 * missing file or a mismatched entry marks its group UpdateNeeded, and a mismatched file is
 * deleted. Groups that stay Latest then get the current manifest name stamped and saved. Every
 * outcome is logged and returned through onResult.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.toUIError
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.util.NUILocaleManager

internal suspend fun validateResource(
    onResult: (Int, String) -> Unit,
    applicationContext: Context,
    groups: Array<String>,
    onProgress: (Int, Int) -> Unit,
) {
    val gameInformation = NUIObd.gameInformation

    // Each exit path shown here reports through this helper, so the plex log and the caller's
    // callback carry the same code; an error object is logged only for non-success codes.
    fun reportResult(code: Int, message: String) {
        NUIObd.functionResultPlexLog(NUIObdPlexLog.PlexLogFunction.ValidateResource) { json ->
            if (code != NUIObdErrorCode.Success.code) {
                json.put("error", NUIObdPlexLog.Error(code, message).toJsonObject())
            }
        }
        onResult(code, message)
    }

    if (gameInformation == null) {
        ToyLog.e(OBD.OBD, "Game information has not been initialized.")
        reportResult(
            NUIObdErrorCode.Uninitialized.code,
            NUILocaleManager.localizedContext(applicationContext)
                .getString(R.string.npres_common_api_integration_error),
        )
        return
    }
    val setupFileUrl = gameInformation.setupFileUrl
    val manifestName = gameInformation.manifestName

    // Its return value is not used; the callbacks below read NUIObd.localManifest instead.
    NUIObd.getLocalManifest(applicationContext)

    NUIObd.getManifest(applicationContext, setupFileUrl, manifestName).onSuccess { remoteManifest ->
        val resourcePath = NUIObdFile.getSystemPath(applicationContext, NUIObdFile.Companion.Path.RESOURCE)

        var errorCode = NUIObdErrorCode.Success.code
        var errorMessage = ""

        // Example: groups ["a", "b"] with only "a" among the remote sub-group keys gives {a:
        // Latest}, then default is added, giving {a: Latest, default: Latest}.
        val subGroups: MutableMap<String, NUIObd.ResourceStatus> = groups.associateWith {
            NUIObd.ResourceStatus.Latest
        }.filterKeys {
            remoteManifest.getSubGroupsKeys().contains(it)
        }.toMutableMap()

        subGroups["default"] = NUIObd.ResourceStatus.Latest
        ToyLog.dd("Validate group set : $groups")
        NUIObd.localManifest.restoreManifest(
            applicationContext,
            remoteManifest,
            groups,
            { fileCount, totalCount, filePath, isFileExists, groupName ->
                val status = if (isFileExists.not()) {
                    ToyLog.dd("Resource does not exist locally : ${filePath.base64DecodeStr()}($filePath)")
                    // A failure does not stop the loop; the recorded code and message are the ones
                    // reported when the completion callback runs.
                    errorCode = NUIObdErrorCode.ValidateResourceFailed.code
                    errorMessage = NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_integrity_check_corrupted_file_detected)
                    NUIObd.ResourceStatus.UpdateNeeded
                } else {
                    val remoteFileEntry = remoteManifest.getFileEntry(groupName, filePath)

                    val localFileEntry = NUIObd.localManifest.getFileEntry(groupName, filePath)

                    // When both entries are missing, null equals null and the file counts as
                    // Latest.
                    if (remoteFileEntry?.objects != localFileEntry?.objects) {
                        ToyLog.dd("Validation status is corrupted : ${filePath.base64DecodeStr()}($filePath)")
                        NUIObdFile(
                            resourcePath,
                            filePath.base64DecodeStr(),
                        ).deleteSafely()

                        NUIObd.localManifest.deleteFileEntry(filePath)
                        errorCode = NUIObdErrorCode.ValidateResourceFailed.code
                        errorMessage = NUILocaleManager.localizedContext(applicationContext)
                            .getString(R.string.npres_integrity_check_corrupted_file_detected)
                        NUIObd.ResourceStatus.UpdateNeeded
                    } else {
                        NUIObd.ResourceStatus.Latest
                    }
                }

                if (status != NUIObd.ResourceStatus.Latest) {
                    // Files with an empty group name are tracked under default.
                    val key = groupName.ifEmpty { "default" }
                    subGroups[key] = status
                }

                // The total count comes first, then the current file count.
                onProgress(totalCount, fileCount)
            },
            {
                // Only groups with no missing or mismatched file get the remote manifest name as
                // their version; groups marked UpdateNeeded keep their previous value.
                val latestGroups = subGroups.filter { it.value == NUIObd.ResourceStatus.Latest }
                latestGroups.keys.forEach { updatedGroup ->
                    if (updatedGroup == "default") {
                        NUIObd.localManifest.manifestName = gameInformation.manifestName
                    } else {
                        NUIObd.localManifest.setSubGroupVersion(updatedGroup, gameInformation.manifestName)
                    }
                }
                NUIObd.localManifest.save(applicationContext)
                reportResult(errorCode, errorMessage)
            },
        )
    }.onFailure { error ->
        (error as NXPError).toUIError().run {
            reportResult(this.code, this.message)
        }
    }
}
