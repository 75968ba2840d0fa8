package example

import android.app.Activity
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission

/**
 * The game's Activity: the host the SDK is called from.
 */
class ExampleGameActivity : Activity() {
    /**
     * The system's answer to a permission request goes on to the SDK, as the game's Activity does.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        NUIRuntimePermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
}
