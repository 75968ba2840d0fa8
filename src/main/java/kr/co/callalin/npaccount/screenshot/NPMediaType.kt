/*
 * Supported screenshot image types; the SerializedName tags make Gson read and write each constant
 * as its MIME string.
 */
package kr.co.callalin.npaccount.screenshot

import com.google.gson.annotations.SerializedName

enum class NPMediaType(val mimeType: String) {
    @SerializedName("image/png")
    IMAGE_PNG("image/png"),

    @SerializedName("image/jpeg")
    IMAGE_JPEG("image/jpeg");

    companion object {
        @JvmStatic
        fun fromMimeType(mimeType: String) =
            entries.firstOrNull {
                // Matching ignores case, and an unmatched type yields null.
                it.mimeType.equals(mimeType, ignoreCase = true)
            }
    }
}
