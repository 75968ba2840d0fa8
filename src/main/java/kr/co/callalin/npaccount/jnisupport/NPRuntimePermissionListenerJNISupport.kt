package kr.co.callalin.npaccount.jnisupport

import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt

/**
 * The engine's form of the permission listener: told the whole result in one object.
 */
fun interface NPRuntimePermissionListenerJNISupport {
    fun onResult(result: NXToyRuntimePermissionResultExt)
}
