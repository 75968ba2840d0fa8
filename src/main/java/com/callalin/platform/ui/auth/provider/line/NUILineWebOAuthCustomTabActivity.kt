package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.browser.customtabs.CustomTabsIntent

/**
 * The LINE sign-in in a Custom Tab of the browser it is given: the tab opens the authorization
 * page, and the redirect back to this activity ends it with the sign-in result; coming back
 * without one is a cancel.
 */
class NUILineWebOAuthCustomTabActivity : Activity() {
    private var dataHandler: NUILineWebOAuthDataHandler? = null
    private var isRecreated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val handler = NUILineWebOAuthDataHandler(this, savedInstanceState?.getString("state")).also { dataHandler = it }
        // Recreated while the tab is open: the tab's redirect answers the saved state.
        isRecreated = savedInstanceState != null
        if (isRecreated) return
        CustomTabsIntent.Builder().build().apply {
            intent.setPackage(getIntent().getStringExtra("keyBrowserPackageName"))
            launchUrl(this@NUILineWebOAuthCustomTabActivity, handler.createLoginUri())
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        if (uri == null || uri.path?.endsWith("/complete") != true) {
            setResult(NUILineWebOAuthHelper.FAIL)
        } else {
            setResult(NUILineWebOAuthHelper.SUCCESS, Intent().putExtra("bundle", dataHandler?.createLoginResult(uri.query.orEmpty())))
        }
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("state", dataHandler?.state)
    }

    override fun onResume() {
        super.onResume()
        // Recreated and back from the tab without a redirect: a cancel, as onRestart gives a kept instance.
        if (isRecreated && !isFinishing) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Back from the tab without a redirect.
        if (!isFinishing) {
            setResult(RESULT_CANCELED)
            finish()
        }
    }
}
