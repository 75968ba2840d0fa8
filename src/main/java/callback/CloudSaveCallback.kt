package callback

import com.callalin.platform.ui.model.NUIError

/**
 * Told the outcome of a cloud save get: the save's guid, key, data and times, and the error (code
 * 0 on success).
 */
fun interface CloudSaveCallback {
    fun invoke(guid: String?, fileKey: String?, data: String?, createdAt: String?, modifiedAt: String?, error: NUIError)
}
