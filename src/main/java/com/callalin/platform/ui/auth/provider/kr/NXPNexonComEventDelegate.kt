package com.callalin.platform.ui.auth.provider.kr

import android.app.Activity
import kr.co.callalin.android.sns.NPAuthListener

/**
 * What the Nexon sign-in dialog's links ask of the provider: ID or password search, and sign-up.
 */
interface NXPNexonComEventDelegate {
    fun onSearchID(activity: Activity)
    fun onSearchPassword(activity: Activity)
    fun onSignUpNXCom(activity: Activity, npAuthListener: NPAuthListener)
    fun onSimpleSignUp(activity: Activity, nxcomSignupListener: NPAuthListener)
}
