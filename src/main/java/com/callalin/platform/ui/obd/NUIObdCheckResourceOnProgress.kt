/*
 * Handles each progress step of the check by analyzing one resource with NUIObd.analyzeResource.
 * It records any group whose status is not Latest in a shared map, which
 * NUIObdCheckResourceOnComplete reads later.
 */
package com.callalin.platform.ui.obd

import android.content.Context

internal class NUIObdCheckResourceOnProgress(
    private val applicationContext: Context,
    private val groupResourceStatus: MutableMap<String, NUIObd.ResourceStatus>,
    private val onProgress: (Int, Int) -> Unit
) : (Int, Int, String, Boolean, String) -> Unit {
    override fun invoke(converter: Int, progressValue: Int, encodingName: String, mapGroupFile: Boolean, groupName: String) {
        val resourceStatus = NUIObd.analyzeResource(applicationContext, encodingName, mapGroupFile, groupName)
        // Only groups that are not up to date are recorded.
        if (resourceStatus != NUIObd.ResourceStatus.Latest) {
            groupResourceStatus[groupName.ifEmpty { "default" }] = resourceStatus
        }

        // Argument order is swapped here: progressValue goes out as the current value and
        // converter as the total.
        onProgress.invoke(progressValue, converter)
    }

}
