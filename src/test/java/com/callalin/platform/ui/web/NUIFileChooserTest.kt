/*
 * Checks that NUIWebView's chrome client turns a page's file input into a chooser activity and
 * hands the picked Uri back to the page's callback. The test calls onShowFileChooser with params
 * that accept images, catches the started activity with Robolectric, and sends a result through
 * NXPActivityResultManager under the started request code, which is how the chooser's answer
 * returns to the callback.
 */
package com.callalin.platform.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import com.callalin.core_ktx.core.android.NXPActivityResultManager
import example.ExampleHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NUIFileChooserTest {
    private lateinit var host: ExampleHost

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun aPagesFileInputGetsTheFileChosenInTheChooser() {
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.CAMERA)
        val web = NUIWebView(host.activity)
        val input = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        var chosen: Array<Uri>? = null

        // The lambda is the page's value callback, and it stores the chosen Uris.
        web.webView.webChromeClient!!.onShowFileChooser(web.webView, { chosen = it }, input)
        host.waitUntil(2) { shadowOf(host.activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(host.activity).nextStartedActivityForResult
        // The chooser wraps the content request in EXTRA_INTENT, and that intent carries the
        // accepted type.
        assertEquals("image/*", started.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        // Using the started request code sends the result back to the pending file chooser.
        NXPActivityResultManager.onActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/7")))

        // Exactly one Uri, the one that was returned, reaches the page.
        assertEquals("content://media/7", chosen!!.single().toString())
    }
}
