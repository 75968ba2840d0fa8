package com.callalin.platform.auth.util

import android.content.Context
import android.os.Build
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import java.util.UUID

/**
 * The identifiers an OTP check sends: one per check, and this device's.
 */
object NXPIdentifierUtil {
    @JvmStatic
    fun generateOtpAuthIdentifier(): String = UUID.randomUUID().toString()

    /**
     * "android:<package>:<model>:<device UUID>"; the fourth field is the device's UUID.
     */
    @JvmStatic
    fun getOtpDeviceIdentifier(context: Context): String =
        "android:${context.packageName}:${Build.MODEL.replace(":", "")}:${NXPCommonPreferenceController.getInstance().uuid}"
}
