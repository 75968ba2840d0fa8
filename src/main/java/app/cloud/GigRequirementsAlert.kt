/*
 * Shows an alert with no title warning that a gig's requirements are not met, and passes the
 * user's choice to cb: true for proceed, false for cancel, while the unused third button does
 * nothing.
 */
package app.cloud

import app.util.AlertHelper
import app.util.StringResources

fun GigRequirementsAlert(
    context: Any?,
    cb: (Boolean) -> Unit
) {
    val title = null
    val proceed =
        StringResources.get(context, "common_text_proceed")
    val cancel = StringResources.cancel(context)
    val msg =
        StringResources.get(context, "common_msg_gig_not_meet_requirements")

    AlertHelper.showAlert(
        context = context,
        title = title,
        body = msg,
        cancelText = cancel,
        confirmText = proceed,
        thirdButtonText = null,
        cancelBlock = { cb(false) },
        confirmBlock = { cb(true) },
        thirdButtonBlock = {}
    )
}
