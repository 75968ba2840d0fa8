package example

import android.app.Activity
import android.content.Intent
import com.callalin.core_ktx.core.android.NXPActivityResultManager
import kr.co.callalin.npaccount.lorralor.MTKSDK
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission

/**
 * The game's Activity: the host the SDK is called from. It hands its activity and permission
 * results to the SDK and the QA SDK, as a game does.
 */
class ExampleGameActivity : Activity() {
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MTKSDK.onActivityResult(this, requestCode, resultCode, data)
        NXPActivityResultManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        @Suppress("UNCHECKED_CAST")
        NUIRuntimePermission.onRequestPermissionsResult(this, requestCode, permissions as Array<String>, grantResults)
        MTKSDK.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
