/*
 * Resets persisted and in-memory state. clearAllPreferences empties a fixed set of named
 * SharedPreferences files plus any names recorded in a string set in the default preferences.
 * disposeToyInstance reads a static finalizer field from each of a list of classes by reflection
 * and calls finalize on it. resetApplication runs clearing, then disposal, then
 * NXPApplicationManager.onCreate, returning false with no context or on any disposal failure, so
 * onCreate runs only after both earlier steps.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import androidx.preference.PreferenceManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.log.ToyLog

/**
 * Disposal Util.
 *
 * @constructor Create empty Nxp disposal util
 */
object NXPDisposalUtil {

    /**
     * Each constant is a SharedPreferences file name, not a key. clearAllPreferences empties every
     * listed file through clearPreferences.
     */
    const val APP_PREF_NAME = "toy_pref"
    const val NEXON_COM_PREF_NAME = "nxinfo"
    const val AUTH_PLUGIN_PRE_NAME = "NPSNSPref"
    const val PUSH_PREF_NAME = "NotificationData"
    const val PUSH_CLASS_PREF_NAME = "RECV_CLASS_NAME"
    const val PUSH_GCM_PREF_NAME = "NPAccountGCMPref"
    const val PROMOTION_PREF_NAME = "promotion_pref"
    const val EVE_PREF_NAME = "eve_pref"
    const val STORE_PREF_NAME = "com.callalin.platform.store.internal.preferences.APP_SETTINGS"
    const val APPLE_SIGNIN_PREF_NAME = "nxpAppleSignInOAuthPreference"
    const val ENCRYPTED_SESSION_PREF_NAME = "encryptedSessionPref"

    /**
     * All Preferences 재설정.
     *
     * @param context Context
     */
    fun clearAllPreferences(context: Context) {
        // The list is mutable so stored names can be appended. A duplicate name just clears an
        // already empty file again.
        val preferences: MutableList<String> = mutableListOf(
            APP_PREF_NAME, NEXON_COM_PREF_NAME, AUTH_PLUGIN_PRE_NAME, PUSH_PREF_NAME,
            PUSH_CLASS_PREF_NAME, PUSH_GCM_PREF_NAME, PROMOTION_PREF_NAME, EVE_PREF_NAME,
            STORE_PREF_NAME, APPLE_SIGNIN_PREF_NAME,
            ENCRYPTED_SESSION_PREF_NAME
        )

        // clear preference list by NXPCommonPreference key set
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Extra preference file names are kept as a string set under this key in the default
        // preferences. A missing or empty set adds nothing.
        val cachedKeySet: Set<String>? = prefs.getStringSet("NXPCommonPrefKeySetName", null)

        if (!cachedKeySet.isNullOrEmpty()) {
            preferences.addAll(cachedKeySet)

            // Only this key is removed, after its names are queued, so the next call will not see
            // them. Other entries in the default preferences stay.
            prefs.edit().remove("NXPCommonPrefKeySetName").apply()
        }

        clearPreferences(context, preferences)
    }

    /**
     * 지정된 Preferences 재설정
     *
     * @param context Context
     * @param prefNameList Preferences List
     */
    fun clearPreferences(context: Context, prefNameList: List<String>) {
        // Each name opens a private file, creating it if absent. apply empties the in-memory copy
        // at once and writes to disk asynchronously.
        prefNameList.forEach { prefName ->
            val sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            sharedPreferences.edit().clear().apply()
        }
    }

    /**
     * reflection을 이용해서 싱글톤 형태로 사용중이던 instance들을 초기화한다.
     *
     * @return Boolean값을 반환한다. 여러가지 객체 중 한개라도 finalize가 실패하면 false를 반환한다.
     */
    fun disposeToyInstance(): Boolean {
        // ret is only the starting value; result below tracks failures.
        val ret = true
        // Each of the 21 names must be a class declaring a static field named finalizer that holds
        // an NXPFinalizer.
        val ciarray = Array(21) { "" }
        ciarray[0] = "kr.co.callalin.npaccount.NPAccount"
        ciarray[1] = "com.callalin.platform.store.NexonStore"
        ciarray[2] = "kr.co.callalin.npaccount.billing.NXPBilling"
        ciarray[3] = "kr.co.callalin.npaccount.NXToyLocaleManager"
        ciarray[4] = "kr.co.callalin.npaccount.promotion.NXBannerManager"
        ciarray[5] = "kr.co.callalin.npaccount.board.NXBoardManager"
        ciarray[6] = "kr.co.callalin.npaccount.plate.NXToyPlateManager"
        ciarray[7] = "kr.co.callalin.npaccount.setting.NPOptionManager"
        ciarray[8] = "kr.co.callalin.npaccount.promotion.NPPromotionPrefCtl"
        ciarray[9] = "kr.co.callalin.npaccount.eve.NXPEvePrefCtl"
        ciarray[10] = "com.callalin.platform.store.vendor.VendorHolder"
        ciarray[11] = "kr.co.callalin.mdev.android.activity.NPActivityResultManager"
        ciarray[12] = "kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager"
        ciarray[13] = "kr.co.callalin.mdev.work.NXPJobManager"
        ciarray[14] = "kr.co.callalin.npaccount.auth.NXPProviderManager"
        ciarray[15] = "kr.co.callalin.npaccount.services.NXPService"
        ciarray[16] = "kr.co.callalin.npaccount.promotion.NPPromotionManager"
        ciarray[17] = "kr.co.callalin.npaccount.push.NXPPush"
        ciarray[18] = "kr.co.callalin.npaccount.security.device.NXPTrustedDevice"
        ciarray[19] = "com.callalin.platform.games.Games"
        ciarray[20] = "com.callalin.legacy.core.session.NXToySessionManager"

        var result = ret
        for (cistr in ciarray) {
            // isAccessible lets private fields be read, and get(null) works because the field is
            // static. A missing class, a missing field, a null value, a wrong type or a throwing
            // finalize is caught below.
            try {
                (Class.forName(cistr).getDeclaredField("finalizer").also {
                    it.isAccessible = true
                }.get(null) as NXPFinalizer).finalize()
            } catch (exception: Exception) {
                ToyLog.e("failed to finalize instance of $cistr. exception : $exception")
                exception.printStackTrace()
                // A failure does not stop the loop, so every class is tried. For example, 20
                // successes and one ClassNotFoundException still return false.
                result = false
            }
        }
        return result
    }

    /**
     * toy Instance 초기화 및 재생성
     *
     * @return Boolean값을 반환한다. 여러가지 객체 중 한개라도 finalize가 실패하면 false를 반환한다.
     */
    fun resetApplication(): Boolean {
        // applicationContext is preferred, with baseContext as the fallback. With neither, nothing
        // is cleared or disposed.
        val context =
            NXPApplicationManager.applicationContext ?: NXPApplicationManager.baseContext

        if (context != null) {
            clearAllPreferences(context)

            // At this point preferences are already cleared. On failure they stay cleared and
            // onCreate is not rerun.
            if (!disposeToyInstance()) {
                return false
            }

            // If application is null, onCreate is skipped but true is still returned.
            NXPApplicationManager.application?.let { application ->
                NXPApplicationManager.onCreate(application)
            }

            return true
        } else {
            return false
        }
    }
}
