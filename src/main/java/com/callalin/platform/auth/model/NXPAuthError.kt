package com.callalin.platform.auth.model

/**
 * Why a provider's sign-in failed; [dataSet] carries what the caller needs to go on (such as the
 * sign-in info of an account that must act first).
 */
class NXPAuthError(val code: Int, val message: String?, val detail: String?) {
    val errorCode: Int get() = code
    val errorText: String? get() = message
    val dataSet: MutableMap<String, Any> = mutableMapOf()
}
