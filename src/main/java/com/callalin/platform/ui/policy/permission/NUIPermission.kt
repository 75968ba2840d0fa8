/*
 * Holds one permission's name, an optional description and group, and its grant result, which
 * starts as PERMISSION_DENIED until set.
 */
package com.callalin.platform.ui.policy.permission

import android.content.pm.PackageManager

import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUIPermission @JvmOverloads constructor(
    var name: String,
    var description: String? = null,
    var groupName: String? = null,
    var grantResult: Int = PackageManager.PERMISSION_DENIED,
) {
    override fun toString(): String {
        // Falls back to "{}" when the JSON conversion returns null.
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
