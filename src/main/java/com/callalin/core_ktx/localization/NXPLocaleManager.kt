/*
 * Holds one shared locale manager that reads localized strings and keeps the chosen locale and
 * country in shared preferences. getInstance(context) must run first: it creates the single
 * instance under a lock and stores the context that string lookups and carrier queries use, and
 * the finalizer drops it so the next call builds a new one. Locale and country reads prefer saved
 * values and fall back to the default locale. loadLocatedCountry sends the carrier's network codes
 * to a service and returns the country code with its English name.
 */
package com.callalin.core_ktx.localization

import android.content.Context
import com.callalin.core_ktx.core.utils.NXPLocalizedString
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.service.NXPService
import com.callalin.core_ktx.core.utils.NXPFinalizer
import java.util.Locale

class NXPLocaleManager : NXPStringResourceReader {
    /**
     * This is set only by getInstance(context), so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context

    companion object {
        val finalizer : NXPFinalizer = NXPFinalizer {
            instance = null
        }

        private var instance : NXPLocaleManager? = null

        @JvmStatic
        fun getInstance(context : Context) : NXPLocaleManager {
            // The lock is taken only while no instance exists, and the context passed by later
            // calls is ignored.
            return instance ?: synchronized(this) {
                if (instance == null){
                    instance = NXPLocaleManager()
                    instance!!.applicationContext = context
                }
                instance!!
            }
        }

        /**
         * This returns null until getInstance(context) has run, and again after the finalizer
         * clears it.
         */
        fun getInstance() : NXPLocaleManager? {
            return instance
        }
    }

    override fun getString(resourceId: Int) : String {
        return getString(resourceId = resourceId, locale = this.getLocale().localeCode)
    }

    override fun getString(resourceId: Int, locale : String): String {
        var resourceLocale = locale
        if (locale.isEmpty()) {
            resourceLocale = ""
        }
        var id = resourceId
        // Negative ids clamp to 0, so any id of 0 or less returns an empty string without a
        // lookup.
        id = maxOf(id, 0)
        if (id != 0) {
            return NXPLocalizedString.getText(applicationContext, resourceLocale, id)
        }
        return ""
    }

    fun getStringEx(resourceId: Int, defaultValue: String) : String {
        // getString answers "" for an id of zero or less, and a missing resource throws
        // Resources.NotFoundException; both get the default.
        val text = runCatching { getString(resourceId) }.getOrDefault("")
        return if (text.isEmpty()) defaultValue else text
    }

    fun getLocale() : NXPLocale.LOCALE {
        var locale : NXPLocale.LOCALE
        if (NXPCommonPreferenceController.preference == null){
            // Without loaded preferences, the default locale string, such as "en_US", is mapped to
            // a LOCALE.
            locale = NXPLocale.getLocaleCode(Locale.getDefault().toString())
        } else {
            val countryCode: String = NXPCommonPreferenceController.locale
            locale = if (countryCode.isEmpty()) NXPLocale.getLocaleCode(Locale.getDefault().toString()) else NXPLocale.getLocaleCode(
                countryCode
            )
        }
        return locale
    }

    fun getCountry(): NXPLocale.COUNTRY {
        var location: NXPLocale.COUNTRY
        // An empty saved country falls back to the default locale's region code, such as "US".
        if (NXPCommonPreferenceController.country.isEmpty()) {
            val country: String = Locale.getDefault().country
            location = NXPLocale.getCountryCode(country)
        } else {
            val country: String = NXPCommonPreferenceController.country
            location = NXPLocale.getCountryCode(country)
        }
        return location
    }

    fun setLocale(locale : NXPLocale.LOCALE?) {
        locale?.let {
            NXPCommonPreferenceController.locale = locale.localeCode
        }
    }

    fun setCountry(location: NXPLocale.COUNTRY?) {
        location?.let {
            NXPCommonPreferenceController.country = location.countryCode
        }
    }

    fun loadLocatedCountry(onSuccess: (countryCode: String, countryName: String) -> Unit) {
        val mcc = NXPTelephonyUtil.getMcc(applicationContext)
        val mnc = NXPTelephonyUtil.getMnc(applicationContext)
        try {
            mnc?.let {
                it.toInt()
            }

            mcc?.let {
                it.toInt()
            }
        } catch (e : Exception){

        }
        // A null or non-numeric code is sent as 0.
        NXPService.getCountry(mnc?.toIntOrNull() ?: 0, mcc?.toIntOrNull() ?: 0, object : NXPNetworkCallback<NXPGetCountryResponse> {
            override fun onSuccess(response: NXPGetCountryResponse) {
                val countryCode = response.result.country
                // For "KR" the name passed on is "South Korea".
                onSuccess(countryCode, Locale("", countryCode).getDisplayCountry(Locale.ENGLISH))
            }

            override fun onFailure(error: NXPError) {
                // On failure only a log line is written, and the caller's onSuccess is never
                // invoked.
                ToyLog.e(DefaultCategory.COMMON, "loadLocatedCountry failed. ${error.errorCode} ${error.errorText}")
            }
        })
    }

}
