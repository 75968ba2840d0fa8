/*
 * Runs a LINE login either in a web dialog or in a separate custom-tab activity, and returns the
 * outcome as a status code paired with a result bundle. doLineLogin asks the view-type finder
 * which way to launch. It then suspends in one of the two private flows until a callback resumes
 * it. The custom-tab flow registers a result callback keyed by providerCode before starting the
 * activity, while the web flow resumes from URL scheme actions or from the dialog's close
 * listener. SUCCESS, FAIL and CANCEL serve both as the expected activity result codes and as the
 * first element of each returned pair.
 */
package com.callalin.platform.ui.auth.provider.line

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.core.os.bundleOf

import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.auth.provider.NUIWebOAuthViewTypeFinder
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

import kotlinx.coroutines.suspendCancellableCoroutine

import com.callalin.core_ktx.core.android.NXPActivityResultManager as NPActivityResultManager

/**
 * providerCode is both the request code passed to startActivityForResult and the key for the
 * registered result callback, so a result is only accepted when the two match.
 */
class NUILineWebOAuthHelper(private val providerCode: Int) {

    companion object {
        const val SUCCESS = 200
        const val FAIL = 400
        const val CANCEL = 0
    }

    private val viewTypeFinder = NUIWebOAuthViewTypeFinder()

    /**
     * Resumes with the bundle stored under the "bundle" extra on SUCCESS, and with an empty bundle
     * on FAIL or CANCEL.
     */
    private suspend fun doCustomTabLogin(activity: Activity, packageName: String): Pair<Int, Bundle> {

        return suspendCancellableCoroutine { cont ->

            val activityResultCallback = object : NPActivityResultManager.ActivityResultCallback {
                override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                    ToyLog.dd("line login request code: $requestCode, result code: $resultCode")

                    // A result carrying a different request code ends the login as FAIL instead of
                    // being ignored.
                    if (requestCode != providerCode) {
                        cont.safeResume(Pair(FAIL, bundleOf()))
                        return
                    }

                    when (resultCode) {
                        SUCCESS -> {
                            data?.getBundleExtra("bundle")?.let {
                                cont.safeResume(Pair(resultCode, it))
                            }
                        }
                        FAIL, CANCEL -> {
                            cont.safeResume(Pair(resultCode, bundleOf()))
                        }

                    }
                }
            }

            // Registered before the activity starts, so the callback is already in place when the
            // result comes back.
            NPActivityResultManager.getInstance().registerActivityResultCallback(providerCode, activityResultCallback)

            Intent(activity, NUILineWebOAuthCustomTabActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                // Hands the browser package chosen by the view-type finder to the custom-tab
                // activity.
                putExtra("keyBrowserPackageName", packageName)
                activity.startActivityForResult(this, providerCode)
            }
        }
    }

    private suspend fun doWebViewLogin(activity: Activity): Pair<Int, Bundle> {
        return suspendCancellableCoroutine { cont ->
            val dataHandler = NUILineWebOAuthDataHandler(activity)
            // The same dataHandler builds the login URL here and later turns the complete-scheme
            // data into the result bundle.
            val url = dataHandler.createLoginUri().toString()

            // Declared before the scheme actions so that they can dismiss the dialog
            var webDialog: NUIWebDialogBase? = null

            val webInfo = NUIWebInfo(url)
            val completeUri = "nexonlineauth://" + activity.packageName + "/complete"
            val failedUri = "nexonlineauth://" + activity.packageName + "/fail"
            webInfo.setHasTitleBar(false)
            webInfo.addSchemeAction(completeUri, object : NUIWebSchemeActionListener {
                override fun actionPerformed(scheme: String, schemeData: String) {
                    ToyLog.dd("line login success result: ${scheme}")
                    (webDialog as NUIWebDialog?)?.dismiss()
                    val bundle = dataHandler.createLoginResult(schemeData)
                    cont.safeResume(Pair(SUCCESS, bundle))
                }
            })
            webInfo.addSchemeAction(failedUri, object : NUIWebSchemeActionListener {
                override fun actionPerformed(scheme: String, schemeData: String) {
                    ToyLog.e(Authentication.AUTHENTICATION, "line login fail result: ${schemeData}")
                    (webDialog as NUIWebDialog?)?.dismiss()
                    cont.safeResume(Pair(FAIL, bundleOf()))
                }
            })

            webDialog = NUIWebDialog.newInstance(activity, webInfo, false)
            // Closing the dialog resumes the login with CANCEL and an empty bundle.
            webDialog.setCloseListener { _, _ ->
                cont.safeResume(Pair(CANCEL, bundleOf()))
            }
            (webDialog as NUIWebDialog).showDialog(activity, "LineLogin")
        }
    }

    /**
     * The when covers both view types; packageName is used only for the custom tab, where it names
     * the browser to open.
     */
    suspend fun doLineLogin(activity: Activity): Pair<Int, Bundle> {

        val deviceInfo = viewTypeFinder.getLaunchingViewTypeAndPackage(activity)
        val viewType = deviceInfo.first
        val packageName = deviceInfo.second

        return when (viewType) {
            NUIWebOAuthViewTypeFinder.ViewType.WEB -> {
                doWebViewLogin(activity)
            }
            NUIWebOAuthViewTypeFinder.ViewType.CUSTOM_TAB -> {
                doCustomTabLogin(activity, packageName)
            }
        }
    }
}
