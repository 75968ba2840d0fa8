package com.callalin.platform.ui.push.interfaces

import android.content.Context
import android.os.Bundle
import com.callalin.platform.ui.push.model.NUINotificationMessage

/**
 * What the messaging service hands a push to: the native app's form or the engine's.
 */
interface FcmInterface {
    fun notifyNotification(context: Context, message: NUINotificationMessage, extra: Bundle)

    fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage)
}
