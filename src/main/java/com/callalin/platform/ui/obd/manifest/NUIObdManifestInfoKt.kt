/*
 * Provides a SHA-1 hex digest for byte arrays and computes which objects of one file entry differ
 * from another's.
 */
package com.callalin.platform.ui.obd.manifest

import com.callalin.core_ktx.core.extensions.toHexString
import java.security.MessageDigest

fun ByteArray.sha1HexString(): String {
    val digest = MessageDigest.getInstance("SHA-1")
    digest.update(this)
    val hash = digest.digest()
    return hash.toHexString(true)
}

fun FileEntry.getDifferenceObjects(target: FileEntry): FileEntry {
    val differenceObjects = mutableMapOf<String, String>()
    val differenceSizes = mutableMapOf<String, Long>()
    // Keeps keys whose hash differs or is missing in target, e.g. {0=a, 1=b} against {0=a} leaves
    // {1=b}; sizes default to 0, and its own totals and hash are kept.
    objects.forEach { (key, value) ->
        if (value != target.objects[key]) {
            differenceObjects[key] = value
            differenceSizes[key] = objectSizes[key] ?: 0
        }
    }
    return FileEntry(
        differenceObjects,
        differenceSizes,
        uncompressedSize,
        compressedSize,
        hash
    )
}
