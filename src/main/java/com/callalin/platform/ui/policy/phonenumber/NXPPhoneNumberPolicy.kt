package com.callalin.platform.ui.policy.phonenumber

import android.app.Activity
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener

/**
 * The phone number policy: a number read, subscribed or unsubscribed for the signed-in user.
 */
interface NXPPhoneNumberPolicy {
    fun getPolicy(activity: Activity, phoneNumber: String?, listener: NUILegacyListener?)

    fun putPolicy(phoneNumber: String?, listener: NUILegacyListener?)

    fun deletePolicy(phoneNumber: String?, listener: NUILegacyListener?)
}
