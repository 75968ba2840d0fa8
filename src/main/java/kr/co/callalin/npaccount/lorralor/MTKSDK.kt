/*
 * Sets up the Lorralor SDK and forwards activity results, permission results and log strings to
 * MTKManager. initialize must run first. Until then, and whenever the last login failed,
 * sessionManager reports not ready and every forwarding call returns early. activityTracker
 * supplies the activity used to show survey pages, and the livestream handler feeds its payloads
 * into handleNXLog.
 */
package kr.co.callalin.npaccount.lorralor

import http.HttpClientHandle
import mtk.MTKManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.android.NXPEngine
import com.callalin.core_ktx.lorralor.NXPMTKStringCallback
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebInfo

/**
 * Entry point for the Lorralor SDK. Every forwarding call is a no-op until MTKToySessionManager
 * reports a ready session.
 */
object MTKSDK {

    /**
     * The default callback ignores its input, so debug messages sent before setLogger are dropped.
     */
    private var loggerCallback: NXPMTKStringCallback = NXPMTKStringCallback { }
    private var sessionManager: MTKToySessionManager? = null
    private val activityTracker = MTKActivityTracker()

    private fun loadMTKClasses(context: Context): Boolean {

        return try {
            // Reads an SDK field so the SDK classes are loaded up front
            HttpClientHandle.marker
            // A survey URL opens in a web view over the tracked resumed activity. If no activity
            // is tracked, the URL is ignored and onSurveyClosed is never called.
            MTKManager.initContext(context) { url ->
                activityTracker.activity?.let { activity ->
                    NUIWeb.showWeb(
                        activity,
                        NUIWebInfo(url, false),
                        true,
                    ) { _, _ ->
                        MTKManager.onSurveyClosed()
                    }
                }
            }
            // Surface-view screenshots are enabled only when NXPEngine.isEngine is true.
            MTKManager.setUseSurfaceViewScreenshot(NXPEngine.isEngine)
            MTKManager.setupDebugMessageBlock(::handleDebugMessage)
            true
        } catch (e: Exception) {
            ToyLog.d("Lorralor sdk not found :$e")
            false
        } catch (e: LinkageError) {
            ToyLog.d("Lorralor sdk not found :$e")
            false
        }
    }

    internal fun handleDebugMessage(result: String) {
        if (!this.isLoggedIn()) {
            return
        }

        loggerCallback.op(result)
    }

    fun setLogger(cb: NXPMTKStringCallback) {
        loggerCallback = cb
    }

    fun initialize(applicationContext: Context) {
        // Skip setup when the Lorralor SDK is not available
        if (!loadMTKClasses(applicationContext)) {
            return
        }

        // Given an Application context, the tracker sees only activities resumed after this call.
        activityTracker.register(applicationContext)

        sessionManager = MTKToySessionManager().also {
            NXToySessionManager.getInstance().addToySessionObserver(it)
        }

        // The handler is not stored in a field here. Its payloads pass through handleNXLog and its
        // login check.
        MTKLivestreamHandler(::handleNXLog).also {
            NXToySessionManager.getInstance().addToySessionObserver(it)
        }
    }

    fun onActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        if (!this.isLoggedIn() || activity == null) {
            return
        }

        MTKManager.onActivityResult(activity, requestCode, resultCode, data)
    }

    fun onRequestPermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        // Null permissions become an empty array, but null grantResults drops the call.
        if (!this.isLoggedIn() || activity == null || grantResults == null) {
            return
        }

        MTKManager.onRequestPermissionResult(activity, requestCode, permissions ?: arrayOf(), grantResults)
    }

    fun handleNXLog(nxLogString: String?) {
        // Null or empty log strings are never passed to the SDK.
        if (!this.isLoggedIn() || nxLogString.isNullOrEmpty()) {
            return
        }
        MTKManager.handleNXLog(nxLogString)
    }

    /**
     * Also false when initialize has not run or returned early, because sessionManager is then
     * null.
     */
    private fun isLoggedIn(): Boolean {
        return sessionManager?.isReady ?: false
    }
}
