/*
 * Runs a resource check and reports it once through onResult, logging every outcome first. It runs
 * three guards in order: migration, whether game information is set, and whether the build version
 * allows continuing. Each failed guard reports ERROR and returns early. Once the guards pass, it
 * resets the shared NUIObd download state and fetches the manifest information. It then hands off
 * to NUIObd.checkResource, which suspends until NUIObdCheckResourceOnComplete resumes it with a
 * status or a failure.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.obd.log.NUIObdPlexLog
import com.callalin.platform.ui.obd.model.NUIObdDownloadInformation
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The sequential checks are as follows.
 * 1. Whether the data handled by the previous sdk has been migrated
 * 2. Whether the game information has been initialized
 * 3. Whether the build needs an update
 * 4. Whether there is a resource to update, by comparing the live manifest with the local resources
 */
internal suspend fun checkResource(
    groups: Array<String>,
    applicationContext: Context,
    onResult: (Int, String, Int, String) -> Unit,
    onProgress: (Int, Int) -> Unit
) {
    // Every exit path below calls this exactly once. It writes the CheckResource plex log entry,
    // then forwards the numeric status, the download information as JSON, the code and the text to
    // onResult.
    val callback =
        { status: NUIObd.ResourceStatus, information: NUIObdDownloadInformation, code: Int, text: String ->
            NUIObd.functionResultPlexLog(
                NUIObdPlexLog.PlexLogFunction.CheckResource
            ) { json ->
                if (code == NUIObdErrorCode.Success.code) {
                    json.put("resource_status", status.toString())
                    json.put("download_info", information.toJsonObject())
                    json.put("local_resource_version", NUIObd.localManifest.convertSubGroupMapToList())
                    // An empty string is logged when game information is null.
                    json.put("live_resource_version", NUIObd.gameInformation?.manifestName ?: "")
                } else {
                    // Failures log only the code and the text, without resource or version
                    // details.
                    json.put("error", NUIObdPlexLog.Error(code, text).toJsonObject())
                }
            }

            onResult.invoke(status.status, information.toJsonString(), code, text)
        }
    // Passed down to NUIObd.checkResource, so callers see the progress it reports unchanged.
    val progress = { processValue: Int, totalValue: Int ->
        onProgress.invoke(processValue, totalValue)
    }
    ToyLog.dd("[CheckResource] Group information : ${groups.contentToString()}")

    //1. Migration
    if (!NUIObd.migration(applicationContext)) {
        val error = NUILocaleManager.localizedContext(applicationContext)
            .getString(R.string.npres_resource_patch_status_check_failed)
        callback(
            NUIObd.ResourceStatus.ERROR,
            NUIObd.downloadInformation,
            NUIObdErrorCode.MigrationFailure.code,
            error
        )
        return
    }

    //2. initialize
    val gameInformation = NUIObd.gameInformation
    // The guards run before the reset below, so these early errors report whatever
    // downloadInformation the previous check left behind.
    if (gameInformation == null) {
        ToyLog.e(OBD.OBD, "Game information has not been initialized.")
        val error = NUILocaleManager.localizedContext(applicationContext)
            .getString(R.string.npres_common_api_integration_error)
        callback(
            NUIObd.ResourceStatus.ERROR,
            NUIObd.downloadInformation,
            NUIObdErrorCode.Uninitialized.code,
            error
        )
        return
    }

    // ERROR and UPDATE_NEEDED both stop the check as a required update; any other build status
    // continues.
    if (NUIObd.buildVersionStatus == NUIObd.BuildVersionStatus.ERROR ||
        NUIObd.buildVersionStatus == NUIObd.BuildVersionStatus.UPDATE_NEEDED
    ) {
        val error = NUILocaleManager.localizedContext(applicationContext)
            .getString(R.string.npres_update_required_common)
        callback(
            NUIObd.ResourceStatus.ERROR,
            NUIObd.downloadInformation,
            NUIObdErrorCode.BuildUpdateNeeded.code,
            error
        )
        return
    }

    // Clears results from any earlier check so the completion handler starts from empty
    // collections and a fresh downloadInformation.
    NUIObd.downloadGroups.clear()
    NUIObd.diffManifestMap.clear()
    NUIObd.downloadResources.clear()
    NUIObd.deleteResources.clear()
    NUIObd.downloadInformation = NUIObdDownloadInformation()

    // The fold turns both outcomes into a Result of ResourceStatus. A successful fetch with a null
    // liveManifest becomes a LiveManifestFailed error. Otherwise the result comes from
    // NUIObd.checkResource.
    NUIObd.getManifestInformation(applicationContext, gameInformation, groups).fold(
        onSuccess = {
            val liveManifest = NUIObd.liveManifest ?: return@fold Result.failure<NUIObd.ResourceStatus>(
                NXPError(
                    NUIObdErrorCode.LiveManifestFailed.code,
                    NUILocaleManager.localizedContext(applicationContext)
                        .getString(R.string.npres_common_error_unknown)
                )
            )

            NUIObd.checkResource(
                applicationContext,
                liveManifest,
                gameInformation.manifestName,
                groups,
                progress
            )
        },
        onFailure = { Result.failure<NUIObd.ResourceStatus>(it) }
    ).onSuccess {
        callback(it, NUIObd.downloadInformation, NUIObdErrorCode.Success.code, "")
    }.onFailure {
        val error = it as NXPError
        // A null errorText is reported as an empty string.
        callback(NUIObd.ResourceStatus.ERROR, NUIObd.downloadInformation, error.errorCode, error.errorText ?: "")
    }
}
