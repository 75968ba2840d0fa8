package kr.co.callalin.npaccount.jnisupport

import com.google.gson.Gson

/**
 * What the engine bridges share: one Gson with the default settings for the results they send to
 * native code.
 */
object NXPToyResultListenerJNISupport {
    private val defaultGson = Gson()

    @JvmStatic
    fun sharedDefaultGson(): Gson = defaultGson
}
