package kr.co.callalin.npaccount.store

import android.app.Activity

/**
 * The store the game's calls reach on Android; it can be disposed.
 */
interface NPStoreForAndroid : NPStoreInterface {
    fun dispose()
}

interface NPStoreForTestSupport {
    fun setActivityForDebug(activity: Activity?)
}
