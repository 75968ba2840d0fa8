package kr.co.callalin.npaccount.jnisupport.listener

/**
 * The engine's form of the notification status listener: told the status's code.
 */
fun interface NXPDeviceNotificationStatusListenerForEngine {
    fun onResult(code: Int)
}
