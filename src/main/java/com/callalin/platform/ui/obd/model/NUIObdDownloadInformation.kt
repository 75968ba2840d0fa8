/*
 * Mutable download progress counters, all starting at zero, serialized to JSON through NXPJsonUtil
 * with an empty-JSON fallback.
 */
package com.callalin.platform.ui.obd.model

import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import org.json.JSONException
import org.json.JSONObject

@ExcludeFromDocs
data class NUIObdDownloadInformation(
    var downloadedBytes: Long = 0,
    var totalBytes: Long = 0,
    var downloadedFileCount: Int = 0,
    var totalFileCount: Int = 0,
) {
    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        // Reparses the toJsonString output, so any parse failure surfaces as the declared
        // JSONException.
        return JSONObject(toJsonString())
    }

    fun toJsonString(): String {
        return NXPJsonUtil.toJsonString(this).orEmptyJsonString()
    }
}
