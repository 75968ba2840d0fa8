/*
 * Treats a random per-device id, stored in the plugin's preferences, as the guest account. Reading
 * guestUserId makes and commits one when none is stored, and deleteGuestUserId removes it, so the
 * next read makes a new one. Sign-in and login hand the id on with no network call; logout and the
 * access token answer success at once. Backup codes are issued, checked and redeemed through the
 * request postman, and a successful restore replaces the current session with the restored guest.
 * isConnected depends only on whether the id is stored.
 */
package com.callalin.platform.ui.auth.provider.guest

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import java.util.UUID
import kr.co.callalin.npaccount.auth.request.NXToyCreateMGTokenRequest
import kr.co.callalin.npaccount.auth.request.NXToyRestoreGuestDataRequest
import kr.co.callalin.npaccount.auth.request.NXToyValidateMGTokenRequest
import kr.co.callalin.npaccount.auth.result.NXToyRestoreGuestDataResult
import kr.co.callalin.android.sns.NPAuthFriendsListener
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.android.sns.NPAuthPlugin

/**
 * The guest sign-in: the device's guest id, made on the first sign-in and kept until it is
 * deleted, is the account.
 */
class NXPGuest(context: Context) : NPAuthPlugin(context), NXPSignIn {
    companion object {
        private const val SERVICE_NAME = "guest"
        private const val KEY_GUEST_USER_ID = "guestUserId"
    }

    /**
     * A read may write: the first read on a device, or the first after deletion, commits a new
     * UUID. commit() writes synchronously, so the id is stored before it is returned.
     */
    private val guestUserId: String
        get() = pref.getString(KEY_GUEST_USER_ID, null)
            ?: UUID.randomUUID().toString().also { editor.putString(KEY_GUEST_USER_ID, it).commit() }

    fun deleteGuestUserId() {
        editor.remove(KEY_GUEST_USER_ID).commit()
    }

    /** issues a backup code of the signed-in guest */
    fun createBackupCode(callback: (NXToyResult) -> Unit) =
        NXToyRequestPostman.getInstance().postRequest(NXToyCreateMGTokenRequest()) { callback(it) }

    /**
     * Only checks the code; the device's id and the session stay as they are.
     */
    fun validateBackupCode(backupCode: String, callback: (NXToyResult) -> Unit) =
        NXToyRequestPostman.getInstance().postRequest(NXToyValidateMGTokenRequest(backupCode)) { callback(it) }

    /**
     * Restores the guest of [backupCode] on this device, whose guest id signs in to it from now
     * on; the restored guest is signed in.
     */
    fun restore(backupCode: String, callback: (NXToyResult) -> Unit) =
        NXToyRequestPostman.getInstance().postRequest(NXToyRestoreGuestDataRequest(backupCode, guestUserId)) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.value && result is NXToyRestoreGuestDataResult) {
                // A successful result of another type, or any error, leaves the session unchanged;
                // the callback gets the result either way.
                NXToySessionManager.getInstance().onUpdateUser(NXToySession(result.result.guid, result.result.npToken, NXToyLoginType.LoginTypeGuest.value))
            }
            callback(result)
        }

    override fun signIn(activity: Activity, listener: NXPProviderAuthenticationListener) {
        // Always succeeds, and creates the id if the device has none.
        listener.onSuccess(NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeGuest.value, guestUserId))
    }

    override fun getProviderCode(): Int = NXToyLoginType.LoginTypeGuest.value

    override fun getServiceName(): String = SERVICE_NAME

    override fun login(activity: Activity?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "", Bundle().apply { putString(KEY_GUEST_USER_ID, guestUserId) })
    }

    override fun logout(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "", null)
    }

    /**
     * Answers as isConnect does, with no user data.
     */
    override fun getUserInfo(context: Context?, listener: NPAuthListener?) = isConnect(context, listener)

    override fun getFriends(context: Context?, nextPage: Boolean, listener: NPAuthFriendsListener?) {
        listener?.onResult(90200, "", false, null)
    }

    override fun getAccessToken(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(AuthErrorCode.Success.value, "", Bundle())
    }

    override fun isConnect(context: Context?, listener: NPAuthListener?) {
        listener?.onResult(if (isConnected()) AuthErrorCode.Success.value else 90200, "", null)
    }

    /**
     * Checks only that the id is stored; any earlier read of guestUserId makes this true.
     */
    override fun isConnected(): Boolean = pref.contains(KEY_GUEST_USER_ID)
}
