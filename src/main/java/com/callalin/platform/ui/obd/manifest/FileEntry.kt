/*
 * Holds one file entry from a manifest, with Gson mapping the snake_case JSON keys onto these
 * properties.
 */
package com.callalin.platform.ui.obd.manifest

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which Gson
 * can use when building an instance.
 */
data class FileEntry(
    val objects: Map<String, String> = mapOf(),

    @SerializedName("object_sizes")
    val objectSizes: Map<String, Long> = mapOf(),

    @SerializedName("uncompressed_size")
    val uncompressedSize: Long = 0,

    @SerializedName("compressed_size")
    val compressedSize: Long = 0,

    val hash: String = ""
)
