/*
 * Collects the permissions to request under an optional title, keyed by permission name in
 * insertion order, and converts the whole set to and from JSON text.
 */
package com.callalin.platform.ui.policy.permission

import com.callalin.core_ktx.core.utils.NXPJsonUtil

data class NUIRequestPermissionInfo(
    var title: String? = null,
    val requestPermissionsHashMap: LinkedHashMap<String, NUIPermission> = LinkedHashMap()
) {
    val size: Int
        get() {
            return requestPermissionsHashMap.size
        }

    @JvmOverloads
    fun addPermission(name: String, description: String? = null) {
        val permission = NUIPermission(name, description)
        // Adding a name again replaces the earlier entry, so each name appears once and keeps its
        // first position.
        requestPermissionsHashMap[name] = permission
    }

    override fun toString(): String {
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }

    companion object {
        @JvmStatic
        fun from(npRequestPermissionInfoString: String): NUIRequestPermissionInfo {
            // Returns an empty instance, not null, when parsing yields null.
            return NXPJsonUtil.fromObject(npRequestPermissionInfoString, NUIRequestPermissionInfo::class.java)
                ?: NUIRequestPermissionInfo()
        }
    }
}
