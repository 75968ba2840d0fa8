/*
 * Forwards push messages to the native OnReceivePushNotification only while forwarding is switched
 * on, which it is not by default.
 */
package com.callalin.platform.ui.push

object NUIUnreal {
    external fun OnReceivePushNotification(message: String)

    private var enableReceivePushNotificationForForeground = false

    fun forwardNotification(message: String) {
        // Catching Throwable also covers UnsatisfiedLinkError when the native method is not
        // loaded.
        try {
            if (enableReceivePushNotificationForForeground) {
                OnReceivePushNotification(message)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun setEnableReceivePushNotificationForForeground(value: Boolean) {
        enableReceivePushNotificationForForeground = value
    }
}
