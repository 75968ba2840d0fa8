/*
 * Forwards push notifications to the game engines by handing each message as JSON to both the
 * Unity and Unreal bridges, and falls back to the messaging service's system notification when
 * that hand-off throws. notifyNotification decides, from the message's force and foreground flags,
 * whether the service must also post a notification. onLocalPush sends local pushes to the engines
 * only while the app is in the foreground, and otherwise passes them to the service.
 */
package com.callalin.platform.ui.push

import android.content.Context
import android.os.Bundle
import com.callalin.core_ktx.core.utils.NXPApplicationUtil as NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.push.interfaces.FcmInterface
import com.callalin.platform.ui.push.model.NUINotificationMessage
import com.callalin.platform.ui.push.model.toJsonForEngine
import org.json.JSONObject

class NUIFcmEngineImpl(val service: NUIBaseFcmMessagingServiceImpl) : FcmInterface {

    override fun notifyNotification(context: Context, message: NUINotificationMessage, extra: Bundle) {
        ToyLog.d(Push.LOCAL_PUSH, "Notification : Engine notifyNotification")
        val isForce = message.isForce()

        try {
            ToyLog.d(Push.LOCAL_PUSH, "Notify Engine sendMessage")
            // The "extension" value arrives as a string and is re-parsed into a nested object.
            // Invalid JSON there throws a JSONException, which the Exception handler below turns
            // into the service fallback.
            val originalObject = JSONObject(message.originalJson)
            if (originalObject.has("extension")) {
                val s = originalObject.optString("extension", "{}")
                originalObject.remove("extension")
                originalObject.put("extension", JSONObject(s))
            }
            message.originalJson = originalObject.toString()

            NUIUnity.unitySendMessage("NPAccount", "OnReceiveNotification", message.originalJson)
            NUIUnreal.forwardNotification(message.toJsonForEngine().toString())

        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
            if (!isForce) {
                service.notifyNotification(context, message, extra, true)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (!isForce) {
                service.notifyNotification(context, message, extra, true)
                return
            }
        }

        // Example: isForeground "0" with isForce false means only the engines get the message.
        // isForeground "1", or any forced message, also posts a system notification.
        if ("1" != message.isForeground() && !isForce) {
            return
        }

        service.notifyNotification(context, message, extra, true)
    }


    override fun onLocalPush(context: Context, bundle: Bundle, message: NUINotificationMessage) {
        ToyLog.d(Push.LOCAL_PUSH, "Received local notification on Engine onLocalPush")

        if (NXApplicationUtil.isRunningForeground(context)) {
            ToyLog.d(Push.LOCAL_PUSH, "Received local notification on foreground at Engine.")

            val messageJson = message.toJsonForEngine()
            // isLocalPush lets the engine tell this payload apart from remote pushes sent through
            // notifyNotification.
            messageJson.put("isLocalPush", true)

            NUIUnity.unitySendMessage("NPAccount", "OnReceiveNotification", messageJson.toString())
            NUIUnreal.forwardNotification(messageJson.toString())

            return
        }

        service.notifyNotification(context, message, bundle, false)
    }
}
