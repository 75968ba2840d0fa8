package com.callalin.platform.ui.auth.provider.arena.view

import android.app.Activity
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.platform.ui.R
import kr.co.callalin.npaccount.auth.request.NXPArenaChangePasswordRequest

/**
 * Changes the password of the Arena account of the e-mail given: the current password, then the
 * new one.
 */
class NXPArenaChangePasswordDialog : NXPArenaResetPasswordDialog() {
    override fun request(entered: String, newPassword: String): NXToyRequest = NXPArenaChangePasswordRequest(email, entered, newPassword)

    override val firstHint: Int = R.string.npres_auth_arena_password

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, mode: Int, email: String?): NXPArenaChangePasswordDialog =
            NXPArenaChangePasswordDialog().withArguments(activity, mode, email)
    }
}
