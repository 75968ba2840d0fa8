package com.callalin.datasdk.core

import com.callalin.datasdk.NXDUserInfo

/**
 * Holds the logged-in user's info and extra info that go into every log header. Both are null
 * while no user is set.
 */
class NPAUserManager private constructor() {
    companion object {
        private val instance = NPAUserManager()

        fun getInstance(): NPAUserManager {
            return instance
        }
    }

    @Volatile
    private var userInfo: NXDUserInfo? = null

    @Volatile
    private var userExtraInfo: Map<String, Any?>? = null

    fun getUserInfo(): NXDUserInfo? {
        return userInfo
    }

    fun getUserExtraInfo(): Map<String, Any?>? {
        return userExtraInfo
    }

    fun setUserInfo(userInfo: NXDUserInfo?) {
        this.userInfo = userInfo
    }

    fun setUserExtraInfo(userExtraInfo: Map<String, Any?>?) {
        this.userExtraInfo = userExtraInfo
    }
}
