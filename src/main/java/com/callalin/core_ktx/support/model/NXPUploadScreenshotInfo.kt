package com.callalin.core_ktx.support.model

/**
 * What a screenshot upload sends beside the image: its MIME type and the issue it belongs to.
 */
interface NXPUploadScreenshotInfo {
    val mimeType: String
    val id: String
    val title: String
    val situation: String
    val location: String
}
