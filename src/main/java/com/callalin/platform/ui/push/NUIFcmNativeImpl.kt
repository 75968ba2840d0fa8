/*
 * Handles local pushes for apps with no game-engine bridge. While the app is in the foreground a
 * local push is only logged and then dropped. In the background it is passed to the messaging
 * service with the same false flag that the engine implementation uses.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.os.Bundle
import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.model.NUINotificationMessage

class NUIFcmNativeImpl(val service: NUIBaseFcmMessagingServiceImpl) : FcmInterface {

    override fun notifyNotification(context: Context, message: NUINotificationMessage, extra: Bundle) {
    }


    override fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage) {
        // No in-app delivery path exists here, so a foreground local push produces nothing
        // visible.
        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d(Push.LOCAL_PUSH, "Received local notification on foreground.")
            return
        }

        service.notifyNotification(context, message, bundle, false)
    }
}
