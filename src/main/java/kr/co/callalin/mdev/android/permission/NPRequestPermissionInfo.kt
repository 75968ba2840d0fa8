package kr.co.callalin.mdev.android.permission

import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.policy.permission.NUIPermission

/**
 * This data class is used to request permissions.
 *
 * @see NUIPermission
 */
data class NPRequestPermissionInfo(
    /**
     * Sets the page title to be displayed in the popup.
     */
    var title: String? = null,

    /**
     * The set of key-value pairs of permissions to be presented. It contains the permission name and descriptions of the permission.
     */
    val requestPermissionsHashMap: LinkedHashMap<String, NUIPermission> = LinkedHashMap()
) {

    /**
     * Adds permissions to be presented in the popup.
     *
     * @param name a permission name to present to users.
     * @param description a reason for requesting the permission from the user.
     */
    fun addPermission(name: String, description: String? = null) {
        // Map keys are permission names, so adding a name again replaces its description but keeps
        // its original position in the popup order.
        requestPermissionsHashMap[name] = NUIPermission(name, description)
    }

    @ExcludeFromDocs
    override fun toString(): String {
        // Falls back to an empty JSON object when serialization returns null, so this never
        // returns null.
        return NXPJsonUtil.toJsonString(this) ?: "{}"
    }
}
