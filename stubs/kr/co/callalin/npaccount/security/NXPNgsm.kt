package kr.co.callalin.npaccount.security

import java.util.UUID

/**
 * Stand-in for the NGSM anti-cheat module (a native vendor library that no registry serves): it
 * makes one token for the running game, and tells the detect listener each detection. Only the
 * members the SDK calls, and [detect], through which the example or a test reports a detection as
 * the module would.
 */
object NXPNgsm {
    private val token = UUID.randomUUID().toString()
    private var detectListener: ((String) -> Unit)? = null

    fun getToken(): String = token

    fun setDetectListener(listener: ((String) -> Unit)?) {
        detectListener = listener
    }

    fun detect(name: String) {
        detectListener?.invoke(name)
    }
}
