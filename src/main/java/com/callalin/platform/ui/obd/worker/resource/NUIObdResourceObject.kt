/*
 * Describes one resource object by size, download size, index and hash.
 */
package com.callalin.platform.ui.obd.worker.resource

import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
data class NUIObdResourceObject(
    val size: Int,
    val downloadSize: Int,
    val index: Int,
    val hash: String,
)
