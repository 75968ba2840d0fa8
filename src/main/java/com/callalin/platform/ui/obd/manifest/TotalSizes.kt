/*
 * Groups the files size and the patch_prepart size, bound by Gson.
 */
package com.callalin.platform.ui.obd.manifest

import com.google.gson.annotations.SerializedName

data class TotalSizes(
    val files: SizeInfo,
    @SerializedName("patch_prepart") val patchPrepart: SizeInfo,
)
