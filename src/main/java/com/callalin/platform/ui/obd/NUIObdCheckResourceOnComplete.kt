/*
 * Finishes a resource check. Local files missing from the live manifest are queued for deletion.
 * Groups marked Latest are stamped with the live manifest name, and the local manifest is saved.
 * It then fills the shared downloadInformation totals from NUIObd.downloadResources and resumes
 * the waiting continuation with UpdateNeeded or Latest.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.platform.ui.obd.manifest.NUIObdManifestInfo
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class NUIObdCheckResourceOnComplete(
    private val localFileList: List<String>,
    private val groupResourceStatus: Map<String, NUIObd.ResourceStatus>,
    private val applicationContext: Context,
    private val groups: Array<String>,
    private val continuation: CancellableContinuation<Result<NUIObd.ResourceStatus>>,
    private val liveManifest: NUIObdManifestInfo,
    private val liveManifestName: String
) : () -> Unit {
    override fun invoke() {
        localFileList.forEach {
            // Any local file that the live manifest does not list is queued in the shared delete
            // set.
            if (!liveManifest.exists(it)) {
                NUIObd.addDeleteResource(it)
            }
        }

        val latestResourceStatus = groupResourceStatus.filterValues {
            it == NUIObd.ResourceStatus.Latest
        }

        // Groups that are already up to date take the version of the current live manifest.
        latestResourceStatus.keys.forEach {
            // "default" is the key NUIObdCheckResourceOnProgress uses for an empty group name. It
            // updates the top-level manifest name rather than a sub-group entry.
            if (it == "default") {
                NUIObd.localManifest.manifestName = liveManifestName
            } else {
                NUIObd.localManifest.setSubGroupVersion(
                    it,
                    liveManifestName
                )
            }
        }

        NUIObd.localManifest.save(applicationContext)

        // The status depends only on pending downloads; deletions alone still yield Latest.
        val resourceStatus = if (NUIObd.downloadResources.isNotEmpty()) {
            NUIObd.ResourceStatus.UpdateNeeded
        } else {
            NUIObd.ResourceStatus.Latest
        }

        NUIObd.downloadInformation.downloadedBytes = 0
        // Each resource counts the sum of its object sizes, replaced by its delta sum when that
        // sum is positive. For example, objects of 100 and 200 with deltas totalling 50 count as
        // 50, and with all-zero deltas they count as 300. Sizes are widened to Long before
        // summing.
        NUIObd.downloadInformation.totalBytes = NUIObd.downloadResources.sumOf {
            var downloadSize = it.objects.sumOf { it.downloadSize.toLong() }

            val deltaInfo = it.deltaInfo
            if (deltaInfo != null) {
                val deltaSize = deltaInfo.sumOf { it.downloadSize.toLong() }
                // The delta size is used only when there is something to download
                if (deltaSize > 0L) {
                    downloadSize = deltaSize
                }
            }
            return@sumOf downloadSize
        }
        NUIObd.downloadInformation.downloadedFileCount = 0
        // This counts resources, not the objects inside them.
        NUIObd.downloadInformation.totalFileCount = NUIObd.downloadResources.size
        NUIObd.downloadGroups.addAll(groups)

        // Resumes only after all shared state is set, because the caller reads downloadInformation
        // right after resuming.
        continuation.resume(Result.success(resourceStatus))
    }

}
