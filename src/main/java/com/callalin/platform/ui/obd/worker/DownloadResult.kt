/*
 * Per-resource download outcome; both cases keep the resource info, so callers know which resource
 * succeeded with a string pair or failed.
 */
package com.callalin.platform.ui.obd.worker

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.worker.resource.NUIObdDownloadResourceInfo

@ExcludeFromDocs
sealed class DownloadResult {
    data class Success(val info: NUIObdDownloadResourceInfo, val resourcePair: Pair<String, String>) : DownloadResult()
    data class Failure(val info: NUIObdDownloadResourceInfo, val cause: Throwable) : DownloadResult()
}
