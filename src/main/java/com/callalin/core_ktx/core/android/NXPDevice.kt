/*
 * Gathers device-level queries: network availability, screen size, stored country and locale with
 * fallbacks to the system default, identifiers kept in the common preference store, and the Google
 * Play services App Set ID. The App Set ID is cached in appSetScope and appSetId, which
 * setAppSetIdInfo fills after the first successful asynchronous query, so later queries answer at
 * once. setLocale writes the preference and also forwards the code to NXPNXLog, keeping the two in
 * step.
 */
package com.callalin.core_ktx.core.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.android.gms.appset.AppSet
import com.callalin.core_ktx.core.android.NXPDeviceListener
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.stat.NXPNXLog
import java.util.Locale

object NXPDevice {
    /**
     * 네트워크 상태 확인
     *
     * @param context Context
     * @param capability capability
     * @return boolean
     */
    @JvmStatic
    @JvmOverloads
    public fun isAvailableNetwork(
        context: Context,
        capability: Int = NetworkCapabilities.NET_CAPABILITY_INTERNET
    ): Boolean {
        // Returns false instead of throwing when the service is missing, there is no active
        // network, or its capabilities cannot be read. Otherwise the result is whether the active
        // network has the requested capability, which is internet by default.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager

        if (connectivityManager == null) {
            return false
        }

        val activeNetwork = connectivityManager.activeNetwork ?: return false
        val networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
        if (networkCapabilities == null) {
            return false
        } else {
            return networkCapabilities.hasCapability(capability)
        }
    }

    @JvmStatic
    public fun getCountry(): NXPLocale.COUNTRY {
        var countryCode: String? = NXToyCommonPreferenceController.getInstance().country
        // A stored country wins; null or empty falls back to the system locale, so a device set to
        // en_US with nothing stored passes "US" to getCountryCode.
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = Locale.getDefault().country
        }
        return NXPLocale.getCountryCode(countryCode)
    }

    @JvmStatic
    public fun getLocale(): NXPLocale.LOCALE {
        val preferenceController = NXToyCommonPreferenceController.getInstance()
        val locale = NXToyCommonPreferenceController.getInstance().locale
        // Falls back when the preference store itself is missing or the stored locale is null or
        // empty; Locale.toString gives forms such as "ko_KR" for the lookup.
        val needGetDefaultLocale = preferenceController.preference == null
                || locale == null
                || locale.isNullOrEmpty()
        val localeCode = if (needGetDefaultLocale) {
            val defaultLocale = Locale.getDefault().toString()
            NXPLocale.getLocaleCode(defaultLocale)
        } else {
            NXPLocale.getLocaleCode(locale)
        }

        return localeCode
    }

    @JvmStatic
    public fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    @JvmStatic
    public fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Set only by setAppSetIdInfo; queryAppSetId treats a non-empty appSetId as a cached result.
     */
    public var appSetScope: Int = -1
    public var appSetId: String = ""

    @JvmStatic
    public fun queryAppSetId(context: Context, listener: NXPDeviceListener) {
        // On this cached path the listener runs synchronously on the caller's thread, unlike the
        // task callbacks below. Calls made before the first query completes each start their own
        // query.
        if (appSetId.isNotEmpty()) {
            ToyLog.dd("queryAppSetId() Scope[$appSetScope], ID[$appSetId] by NXPDevice")
            listener.onSuccessGetAppSetId(appSetScope, appSetId)
            return
        }

        val appSetIdClient = AppSet.getClient(context)
        val appSetIdInfoTask = appSetIdClient.appSetIdInfo
        // A success with no info object is reported as a failure. Otherwise the result is cached
        // before the listener is told, so a queryAppSetId call made from inside the listener hits
        // the cache.
        appSetIdInfoTask.addOnSuccessListener { appSetIdInfo ->
            if (appSetIdInfo == null) {
                val errorCode: Int = NXToyErrorCode.CODE_ID_FOR_VENDOR_FAIL_INFO.value
                listener.onFailureGetAppSetId(errorCode, "appSetIdInfo is null.")
                return@addOnSuccessListener
            }
            ToyLog.dd("queryAppSetId() Scope[${appSetIdInfo.scope}], ID[${appSetIdInfo.id}] by AppSetInfo")
            setAppSetIdInfo(appSetIdInfo.scope, appSetIdInfo.id)
            listener.onSuccessGetAppSetId(appSetIdInfo.scope, appSetIdInfo.id)
        }
        // Exceptions and cancellation each map to their own error code, so the listener hears one
        // outcome per query.
        appSetIdInfoTask.addOnFailureListener { e ->
            val errorCode: Int = NXToyErrorCode.CODE_ID_FOR_VENDOR_EXCEPTION.value
            listener.onFailureGetAppSetId(errorCode, e.localizedMessage)
        }
        appSetIdInfoTask.addOnCanceledListener {
            val errorCode: Int = NXToyErrorCode.CODE_ID_FOR_VENDOR_CANCEL.value
            listener.onFailureGetAppSetId(errorCode, "getAppSetIdInfo is canceled.")
        }
    }

    public fun getCarrierName(): String {
        return NXToyCommonPreferenceController.getInstance().carrierName
    }

    public fun getDeviceModel(): String {
        return NXToyCommonPreferenceController.getInstance().deviceModel
    }

    public fun getUuid(): String {
        return NXToyCommonPreferenceController.getInstance().uuid
    }

    public fun getUuid2(): String {
        return NXToyCommonPreferenceController.getInstance().uuid2
    }

    @JvmStatic
    public fun setCountry(country: NXPLocale.COUNTRY) {
        NXToyCommonPreferenceController.getInstance().country = country.getCountryCode()
    }

    @JvmStatic
    public fun setLocale(locale: NXPLocale.LOCALE) {
        NXToyCommonPreferenceController.getInstance().locale = locale.getLocaleCode()

        NXPNXLog.setAppLocale(locale.getLocaleCode())
    }

    public fun setAppSetIdInfo(scope: Int, idValue: String) {
        appSetScope = scope
        appSetId = idValue
    }
}
