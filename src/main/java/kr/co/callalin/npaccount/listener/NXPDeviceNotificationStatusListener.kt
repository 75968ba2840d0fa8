package kr.co.callalin.npaccount.listener

import com.callalin.platform.ui.push.NUIDeviceNotificationStatus

/**
 * Told whether the device lets the app post notifications.
 */
fun interface NXPDeviceNotificationStatusListener {
    fun onResult(status: NUIDeviceNotificationStatus)
}
