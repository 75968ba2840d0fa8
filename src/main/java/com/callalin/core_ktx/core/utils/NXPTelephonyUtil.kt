package com.callalin.core_ktx.core.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory

/**
 * Telephony Util
 */
@Suppress("MemberVisibilityCanBePrivate")
object NXPTelephonyUtil {
    /**
     * Get PhoneNumber ([TelephonyManager.getLine1Number]).
     * If the SIM card has not been checked or the permission has not been granted, it cannot be obtained ([String.isEmpty]).
     *
     * Manifest.permission.READ_PHONE_STATE
     */
    @JvmStatic
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getPhoneNumber(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""

        val phoneNumber: String = try {
            // line1Number may throw SecurityException without READ_PHONE_STATE; a null result
            // becomes "".
            telephonyManager.line1Number?.run { this } ?: ""
        } catch (exception: Throwable) {
            ToyLog.e(
                category = DefaultCategory.COMMON,
                message = "SecurityException occurred while calling the getLine1Number method. exception:$exception",
            )
            ""
        }
        // The phone number itself is written to the log.
        ToyLog.dd("getPhoneNumber:[$phoneNumber]")
        return phoneNumber
    }

    /**
     * Get network operator name
     */
    @JvmStatic
    fun getNetworkOperatorName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing TelephonyManager yields "" instead of null.
        val networkOperatorName = telephonyManager?.networkOperatorName ?: ""
        ToyLog.dd("getNetworkOperatorName:[$networkOperatorName]")
        return networkOperatorName
    }

    /**
     * Get Mcc
     * Mobile Country Code, international code as per ITU-T specification.
     */
    @JvmStatic
    fun getMcc(context: Context): String? {
        // simOperator is MCC followed by MNC; the first 3 digits are the MCC, e.g. "45005" gives
        // "450". Fewer than 3 chars yields null.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        val mcc = telephonyManager.simOperator ?: ""
        var strMcc: String? = null
        if (mcc.length == 3) {
            strMcc = mcc
        } else if (mcc.length > 3) {
            strMcc = mcc.substring(0, 3)
        }
        return strMcc
    }

    /**
     * Get Mnc
     * Mobile Network Code, 2 - 3 digit based on Mobile Country Code (as described in ITU-T E.212).
     */
    @JvmStatic
    fun getMnc(context: Context): String? {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return null
        val strMnc = telephonyManager.simOperator ?: ""
        var mnc: String? = null
        // Everything after the 3-digit MCC is the MNC: "45005" gives "05", "310260" gives "260".
        // Under 5 chars yields null.
        if (strMnc.length >= 5) {
            mnc = strMnc.substring(3)
        }
        return mnc
    }
}
