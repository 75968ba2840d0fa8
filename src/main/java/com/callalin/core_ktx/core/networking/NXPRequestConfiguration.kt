/*
 * Gathers the client and device values a request needs. gid and clientID are fixed at
 * construction. Every other property is a getter that reads the common preferences or NXPDevice on
 * each access, so the values follow later changes in those sources.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.android.NXPDevice

class NXPRequestConfiguration internal constructor(val gid: String,
                                           val clientID: String) {

    val acceptCountry: String
        get() {
            return NXPDevice.getCountry().countryCode
        }

    val acceptLanguage: String
        get() {
            // The stored locale, the same value used to localize connection error text.
            return commonPreferenceController.locale
        }

    val adid: String
        get() {
            return commonPreferenceController.advertisingId
        }

    val appSetID: String
        get() {
            // A missing app set ID is reported as an empty string rather than null.
            return NXPDevice.appSetId ?: ""
        }

    val appSetScope: Int
        get() {
            return NXPDevice.appSetScope
        }

    val appVersionCode: Int
        get() {
            return commonPreferenceController.appVersionCode
        }

    val applicationID: String
        get() {
            return commonPreferenceController.appId
        }

    val carrierName: String
        get() {
            return commonPreferenceController.carrierName
        }

    val deviceCountry: String
        get() {
            // Taken from the JVM default locale, unlike acceptCountry, which comes from NXPDevice.
            return java.util.Locale.getDefault().country
        }

    val deviceModel: String
        get() {
            return commonPreferenceController.deviceModel
        }

    val initialCountry: String
        get() {
            return commonPreferenceController.initialCountry
        }

    val mcc: String
        get() {
            return commonPreferenceController.mcc
        }

    val mnc: String
        get() {
            return commonPreferenceController.mnc
        }

    val policyApiVersion: Int
        get() {
            return commonPreferenceController.policyApiVer
        }

    val termsApiVersion: Int
        get() {
            return commonPreferenceController.termsApiVer
        }

    val uuid: String
        get() {
            return NXPDevice.getUuid()
        }

    val uuid2: String
        get() {
            return NXPDevice.getUuid2()
        }

    /**
     * Initialized during construction, before any getter above can be called, even though it is
     * declared after them.
     */
    private val commonPreferenceController: NXToyCommonPreferenceController =
        NXToyCommonPreferenceController.getInstance()
}
