package com.callalin.datasdk

/**
 * The logged-in user's fields. info() gives them as they are put into every log header.
 */
class NXDUserInfo(private val userInfo: Map<String, Any?>) {

    fun info(): Map<String, Any?> {
        return userInfo
    }
}
