/*
 * Runs one-time SDK setup whenever the application lifecycle manager delivers an Application to
 * the callback that this object registers when it is first referenced. Setup starts an advertising
 * ID request and ignores its callback, builds a user-agent string and stores it in the common
 * preferences, then asks for the app set ID and only logs the outcome. The callback is added in
 * the object's init block, so the object must be touched before the manager sends the Application.
 */
package com.callalin.platform.ui

import android.app.Application
import android.content.Context
import android.os.Build
import com.callalin.core_ktx.core.android.NXPApplicationLifeCycleManager
import com.callalin.core_ktx.core.android.NXPDeviceListener
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.utils.NXPStringUtil
import com.callalin.core_ktx.core.utils.NXPAdsUtil as NXAdsUtil

object GameScaleSDKInitializer {
    init {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks {
            initialize(it)
        }
    }

    private fun initApplicationUserAgent(applicationContext: Context) {
        val displayMetrics = applicationContext.resources.displayMetrics
        val width = displayMetrics.widthPixels
        val height = displayMetrics.heightPixels
        val density = displayMetrics.density
        val packageInfo = applicationContext.packageManager.getPackageInfo(applicationContext.packageName, 0)
        val versionName = packageInfo.versionName ?: "Unknown"
        // Models that fail the ASCII check are replaced with "Unknown device" rather than being
        // dropped from the string.
        val rawModel = if (NXPStringUtil.isValidASCIIText(Build.MODEL)) Build.MODEL else null
        val model = rawModel ?: "Unknown device"
        // For example, package "com.example", version "1.0", model "Pixel", release "14", density
        // 2.75 and a 1080x2400 screen give "com.example/1.0 (Pixel; Android 14; Density/2.75;
        // 1080x2400)".
        val builder = "${applicationContext.packageName}/$versionName ($model; Android ${Build.VERSION.RELEASE}; Density/$density; ${width}x$height)"
        // The whole string is checked again because the package name, version name or release can
        // still contain non-ASCII text; if the check fails, the fixed error text below is stored
        // in its place.
        val userAgent = if (NXPStringUtil.isValidASCIIText(builder)) builder else null
        NXToyCommonPreferenceController.getInstance().userAgent = userAgent ?: "Unexpected Character inputted on userAgent!!"
    }

    private fun initialize(application: Application) {
        // The callback ignores all three of its arguments, so this call is made only for its side
        // effects.
        NXAdsUtil.getAdvertisingIdAfterCaching(application.applicationContext) { _, _, _ -> }
        val context = application.applicationContext
        initApplicationUserAgent(context)

        NXPDevice.queryAppSetId(context, object : NXPDeviceListener {
            override fun onFailureGetAppSetId(
                errorCode: Int,
                errorMessage: String
            ) {
                ToyLog.e("onFailureGetAppSetId() : code[$errorCode], message[$errorMessage]")
            }

            override fun onSuccessGetAppSetId(scope: Int, idValue: String) {
                ToyLog.dd("onSuccessGetAppSetId() Scope[$scope], ID[$idValue]")
            }
        })
    }
}
