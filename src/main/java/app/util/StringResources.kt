/*
 * Resolves string resources by their key name at runtime, returning the key itself when there is
 * no Android Context or the resource is missing. The named shortcuts wrap get() for common labels.
 */
package app.util

import android.content.Context

object StringResources {

    fun get(context: Any?, strId: String): String {
        (context as? Context)?.let {
            // getIdentifier returns 0 when no string with this name exists in the app package.
            val id = it.resources.getIdentifier(strId, "string", it.packageName)
            if (id != 0) {
                return it.getString(id)
            }
        }
        return strId
    }

    fun format(context: Any?, strId: String, formatArgs: List<Any>): String {
        (context as? Context)?.let {
            val id = it.resources.getIdentifier(strId, "string", it.packageName)
            if (id != 0) {
                return it.resources.getString(id, *formatArgs.toTypedArray())
            }
        }
        // A missing resource returns the bare key with formatArgs ignored, not a formatted string.
        return strId
    }

    fun unknown(context: Any?): String {
        return get(context, "common_text_unknown")
    }

    fun cancel(context: Any?): String {
        return get(context, "common_text_cancel")
    }

    fun ok(context: Any?): String {
        return get(context, "common_text_ok")
    }

    fun confirm(context: Any?): String {
        return get(context, "common_text_confirm")
    }

}
