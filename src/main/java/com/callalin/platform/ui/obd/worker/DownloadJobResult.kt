/*
 * Result of one download job: Success carries the object file name, its resource object and
 * compressed file, while Failure wraps the thrown error.
 */
package com.callalin.platform.ui.obd.worker

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.file.NUIObdFile
import com.callalin.platform.ui.obd.worker.resource.NUIObdResourceObject

@ExcludeFromDocs
sealed class DownloadJobResult {
    data class Success(val objectFileName: String, val resourceObject: NUIObdResourceObject, val compressedFile: NUIObdFile) : DownloadJobResult()
    data class Failure(val error: Throwable) : DownloadJobResult()
}
