/*
 * Data record for one downloadable resource: its URL, names, decompressed size, hashes, group and
 * object list. Only deltaInfo is mutable, and it starts null.
 */
package com.callalin.platform.ui.obd.worker.resource

import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
data class NUIObdDownloadResourceInfo(
    val url: String = "",
    val resourceName: String,
    val resourceEncodingName: String,
    val decompressedSize: Long = 0L,
    val diffReleaseHash: String = "",
    val groupName: String = "",
    val objects: List<NUIObdResourceObject> = listOf(),
    var deltaInfo: List<NUIObdResourceObject>? = null,
    val verificationHash: String = "",
)
