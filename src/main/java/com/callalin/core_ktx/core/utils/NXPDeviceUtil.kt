/*
 * Answers device queries: screen height and width in pixels from the window manager's default
 * display, whether an active network is connected or connecting, and the app set ID. The app set
 * ID path first checks the value cached on NXPDevice and, if present, answers the listener
 * synchronously. Otherwise it asks the Play services AppSet client and answers later through
 * NXPDeviceListener. A successful result is stored on NXPDevice, so later calls take the cached
 * path.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.android.NXPDeviceListener
import com.callalin.core_ktx.core.log.ToyLog

/**
 * Device Util.
 *
 * @constructor Create empty Device util
 */
object NXPDeviceUtil {

    /**
     * Get screen height.
     *
     * @param wm WindowManager
     * @return value of screen height
     */
    fun getScreenHeight(wm: WindowManager): Int {
        // getMetrics fills this empty DisplayMetrics in place, so the pixel value is read only
        // after that call.
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.heightPixels
    }

    /**
     * Get screen width.
     *
     * @param wm WindowManager
     * @return value of screen width
     */
    fun getScreenWidth(wm: WindowManager): Int {
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }

    /**
     * Is available network from device connectivity.
     *
     * @param context values of context
     * @return result is available network.
     */
    fun isAvailableNetwork(context: Context): Boolean {
        val connectivityMgr: ConnectivityManager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityMgr.activeNetworkInfo

        // A null activeNetworkInfo, meaning there is no default network, gives false. A network
        // that is still connecting also counts as available, so true does not mean traffic can
        // flow yet.
        return activeNetworkInfo?.isConnectedOrConnecting ?: false
    }

    /**
     * Get app set id.
     *
     * @param context values of context
     * @param listener callback method for device get AppSetID
     */
    fun processGetAppSetId(context: Context, listener: NXPDeviceListener) {
        // An empty cached ID counts as absent and triggers a fresh lookup. On a hit the listener
        // is called on the caller's thread before this method returns.
        if (!NXPDevice.appSetId.isNullOrEmpty()) {
            ToyLog.dd("processGetAppSetId() Scope[${NXPDevice.appSetScope}], ID[${NXPDevice.appSetId}] by NXPDevice")

            // orEmpty only satisfies the non-null parameter type, since the check above already
            // required a non-empty ID.
            listener.onSuccessGetAppSetId(
                NXPDevice.appSetScope, NXPDevice.appSetId.orEmpty()
            )
            return
        }

        val client = AppSet.getClient(context)
        val appSetIdInfoTask: Task<AppSetIdInfo> = client.appSetIdInfo

        // A Task completes once, so at most one of the success, failure and cancel listeners
        // registered below fires. It does so after this method has returned.
        appSetIdInfoTask.addOnSuccessListener { appSetIdInfo: AppSetIdInfo? ->
            if (appSetIdInfo == null) {
                listener.onFailureGetAppSetId(
                    NXPErrorCode.ID_FOR_VENDOR_FAIL_INFO.code,
                    "appSetIdInfo is null."
                )
                return@addOnSuccessListener
            }
            ToyLog.dd(
                "processGetAppSetId() Scope[${appSetIdInfo.scope}], ID[${appSetIdInfo.id}] by AppSetInfo"
            )
            // The ID is cached before the listener is notified, so a listener that calls
            // processGetAppSetId again takes the synchronous path.
            NXPDevice.setAppSetIdInfo(
                appSetIdInfo.scope,
                appSetIdInfo.id
            )
            listener.onSuccessGetAppSetId(appSetIdInfo.scope, appSetIdInfo.id)
        }

        // localizedMessage can be null, and orEmpty turns that into an empty message.
        appSetIdInfoTask.addOnFailureListener { e ->
            listener.onFailureGetAppSetId(
                NXPErrorCode.ID_FOR_VENDOR_EXCEPTION.code, e.localizedMessage.orEmpty()
            )
        }

        // Cancellation gets its own error code, so callers can tell it apart from an exception.
        appSetIdInfoTask.addOnCanceledListener {
            listener.onFailureGetAppSetId(
                NXPErrorCode.ID_FOR_VENDOR_CANCEL.code, "processGetAppSetID canceled."
            )
        }
    }

}
