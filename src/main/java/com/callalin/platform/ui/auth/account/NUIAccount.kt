package com.callalin.platform.ui.auth.account

import android.app.Activity
import com.callalin.platform.auth.model.NXPAuthError

/**
 * The signed-in user's account in its authentication environment: what the SDK can do with it.
 */
interface NUIAccount {
    /** deletes the account; [callback] gets null once it is deleted, else why not */
    fun delete(activity: Activity, callback: NUIAccountDeletionCallback)
}

fun interface NUIAccountDeletionCallback {
    fun onResult(error: NXPAuthError?)
}

/** called when the page an account opened is closed */
fun interface NUICloseCallback {
    fun onClose()
}

interface NUIAccountIDFindable {
    fun findAccountID(activity: Activity, callback: NUICloseCallback?)
}

interface NUIAccountPasswordFindable {
    fun resetPassword(activity: Activity, callback: NUICloseCallback?)
}

interface NUIAccountSignUpAvailable {
    fun signUp(activity: Activity, callback: NUICloseCallback?)
}

/** the texts of the alert shown before an account is deleted */
interface NUIAccountDeletionAlertInfo {
    val title: String?
    val description: String?
    val highlightedText: String?
    val questionText: String?
    val warningText: String?
    val updateIntervalText: String?
    val currentPlayingGamesText: String?
    val cancelButtonText: String?
    val confirmButtonText: String?
}
