package com.callalin.platform.ui.push

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the Unity engine's message forward (UnityPlayer.UnitySendMessage): the engine is not
 * here, so it records each message it is sent (game object, method, message) in [sent].
 */
object NUIUnity {
    val sent: MutableList<Triple<String, String, String?>> = CopyOnWriteArrayList()

    @JvmStatic
    fun unitySendMessage(gameObject: String, methodName: String, message: String?) {
        sent.add(Triple(gameObject, methodName, message))
    }
}
