package callback

import com.callalin.platform.ui.model.NUIError

/**
 * Told the outcome of a cloud save put or delete: the save's guid, key and times, and the error
 * (code 0 on success).
 */
fun interface ToastHelper {
    fun invoke(guid: String?, fileKey: String?, createdAt: String?, modifiedAt: String?, error: NUIError)
}
