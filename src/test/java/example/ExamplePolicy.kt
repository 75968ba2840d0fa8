package example

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.widget.TextView
import com.callalin.platform.ui.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The example's policy and permission jobs (J32, J33), and the system's part in them: Robolectric
 * stands in for the device, granting or denying what the SDK asks for.
 */
class ExamplePolicy(private val host: ExampleHost) {

    /**
     * The explanation dialog that is open, or null.
     */
    fun explanationDialog(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)
        ?.takeIf { it.isShowing && it.findViewById<TextView>(R.id.permissionConfirmMessage) != null }

    /**
     * Answers the request the SDK made of the system: [grant] grants every permission asked for,
     * otherwise each is denied; the answer goes to the game's Activity, as the system's does.
     */
    private var answered: Any? = null

    /**
     * The request the SDK made of the system and that is not answered yet, or null.
     */
    fun pendingRequest() = shadowOf(host.activity).lastRequestedPermission?.takeIf { it !== answered }

    fun text(dialog: AlertDialog, id: Int): CharSequence = dialog.findViewById<TextView>(id)!!.text

    fun click(dialog: AlertDialog, id: Int) = dialog.findViewById<TextView>(id)!!.performClick()

    fun answerSystemRequest(grant: Boolean): Boolean {
        val request = pendingRequest() ?: return false
        answered = request
        if (grant) shadowOf(host.activity.application).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        host.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        return true
    }

    /**
     * Asks for [permissions] with [explanation]; [answer] is the user's and the system's:
     * "grant" or "deny" agrees in the explanation dialog and the system then grants or denies,
     * "disagree" refuses in the dialog.
     */
    fun requestPermissions(job: String, answer: String, permissions: List<String>, explanation: String) {
        var result: String? = null
        host.account.requestPermissions(host.activity, permissions.toTypedArray(), 7, explanation) { code, names, grants ->
            result = "requestCode=$code " + names.indices.joinToString { "${names[it]}=${if (grants[it] == PackageManager.PERMISSION_GRANTED) "granted" else "denied"}" }
        }
        host.waitUntil(2) { result != null || explanationDialog() != null }
        explanationDialog()?.let { dialog ->
            println("[$job] explanation dialog: " + listOf(R.id.permissionConfirmMessageTop, R.id.permissionConfirmMessage, R.id.permissionConfirmMessageBottom)
                .joinToString(" | ") { text(dialog, it).toString().replace("\n", " / ") })
            click(dialog, if (answer == "disagree") R.id.permissionDisagreeButton else R.id.permissionAgreeButton)
            host.waitUntil(2) { result != null || pendingRequest() != null }
        }
        if (answerSystemRequest(answer == "grant")) println("[$job] system request answered: $answer")
        host.waitUntil(2) { result != null }
        println("[$job] ${result ?: "no answer"}")
    }
}
