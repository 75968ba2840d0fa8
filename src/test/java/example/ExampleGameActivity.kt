package example

import android.app.Activity
import android.content.Intent
import kr.co.callalin.npaccount.lorralor.MTKSDK
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission

/**
 * The game's Activity: the host the SDK is called from. It hands its activity and permission
 * results to the QA SDK, as a game does.
 */
class ExampleGameActivity : Activity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MTKSDK.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MTKSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
class ExampleGameActivity : Activity() {
    /**
     * The system's answer to a permission request goes on to the SDK, as the game's Activity does.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) =
        NUIRuntimePermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
}
