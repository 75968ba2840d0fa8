/*
 * Stores this library's app and device settings in one SharedPreferences file per service id, held
 * by a single process-wide object. initialize(context) must run first: it opens the file and fills
 * in uuid, country and locale when they are missing. It also refreshes uuid2, deviceModel and os
 * on every run, and adds the file name to a set kept in the default preferences. Until then the
 * nullable store makes getters return their defaults and setPreference-based writes do nothing,
 * while the members that use !! throw. Most values are typed getter/setter pairs over fixed keys.
 * Lists and maps are kept as JSON text converted through NXPJsonUtil with Gson TypeTokens, and
 * per-item values use keys built from a prefix plus an id.
 */
package com.callalin.core_ktx.core.utils.preference

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.localization.NXPLocale
import java.util.Locale
import java.util.UUID

/**
 * The unchecked suppression covers the casts of Gson results to generic lists and maps further
 * down.
 */
@Suppress("UNCHECKED_CAST")
object NXPCommonPreferenceController {
    /**
     * Base of the file name built in initialize; the braces there are literal, so service id "abc"
     * gives the file "{NPACommon}.{abc}".
     */
    const val PREF_NAME: String = "NPACommon"
    /**
     * Key in the default preferences whose string set lists every service-specific file name that
     * initialize has opened.
     */
    const val KEY_SET_NAME: String = "NXPCommonPrefKeySetName"
    /**
     * Read by installedSdkApiVersion; nothing in this object writes this key.
     */
    const val KEY_BUILD_SDK_API_VERSION = "build_sdk_api_version"
    const val KEY_RSA_KEYPAIR_CREATION_METHOD: String = "nxp_rsa_cipher_method"

    /**
     * Sentinel meaning "not stored"; installedSdkApiVersion replaces it with the running device's
     * SDK level.
     */
    private const val DEFAULT_INT_VALUE = -1

    /**
     * Null until initialize runs; every accessor either null-checks it or uses !! and throws
     * before then.
     */
    private var sharedPreference: SharedPreferences? = null

    /**
     * Gives Java callers a static way to reach the object; it returns the singleton itself.
     */
    @JvmStatic
    fun getInstance(): NXPCommonPreferenceController = this

    /**
     * The User-Agent of the WebView, sent with every request.
     */
    var userAgent: String
        get() = sharedPreference?.getString("userAgent", "") ?: ""
        set(value) {
            setPreference<String>("userAgent", value)
        }

    // Falls back to a fresh random UUID (not stored) when none is saved.
    var uuid: String = ""
        /**
         * Synchronized on the object, and rereads the store on every call, so the backing field
         * acts only as scratch space. While no UUID is saved, each call returns a different random
         * value.
         */
        @Synchronized get() {
            field = NXPCommonPreferenceController.sharedPreference?.getString("uuid", "") ?: ""
            if (field.isEmpty()) {
                ToyLog.dd("UUID not exist. get uuid from storage.")
                field = UUID.randomUUID().toString()
                ToyLog.dd("MakeUUID : {$field}")
                return field
            }
            return field
        }
        set(value) {
            // Writes only to the store, not the backing field; the next get reads the store
            // anyway.
            setPreference("uuid", value)
        }

    var locale: String
        get() = sharedPreference?.getString("locale", "") ?: ""
        set(value) {
            setPreference<String>("locale", value)
        }

    /**
     * initialize overwrites this on every run with the Android ID, or "" when the platform returns
     * none.
     */
    var uuid2: String
        get() = sharedPreference?.getString("uuid2", "") ?: ""
        set(value) {
            setPreference<String>("uuid2", value)
        }

    /**
     * Read from Settings.Secure in initialize; it may be null when the platform returns nothing.
     */
    private var androidID: String? = null

    /**
     * Set only by initialize from Build.MODEL; it stays "" before that.
     */
    var deviceModel: String = ""
        private set

    /**
     * Set only by initialize, to the fixed value "A".
     */
    var os: String = ""
        private set

    var advertisingId: String
        get() = sharedPreference?.getString("advertisingId", "") ?: ""
        set(value) {
            setPreference<String>("advertisingId", value)
        }

    var appId: String
        get() = sharedPreference?.getString("appId", "") ?: ""
        set(value) {
            setPreference<String>("appId", value)
        }

    /**
     * Returns -1 both when nothing is saved and when the store is not open yet.
     */
    var appVersionCode: Int
        get() = sharedPreference?.getInt("appVersionCode", -1) ?: -1
        set(value) {
            setPreference<Int>("appVersionCode", value)
        }

    var country: String
        get() = sharedPreference?.getString("country", "") ?: ""
        set(value) {
            setPreference("country", value)
        }

    var language: String
        get() = sharedPreference?.getString("language", "") ?: ""
        set(value) {
            setPreference<String>("language", value)
        }

    var isTermsOfAgree: Boolean
        get() = sharedPreference?.getBoolean(
            "isTermsOfAgree",
            false
        ) ?: false
        set(value) {
            setPreference<Boolean>("isTermsOfAgree", value)
        }

    var isDebugMode: Boolean
        get() = sharedPreference?.getBoolean("isDebugMode", false) ?: false
        set(value) {
            setPreference<Boolean>("isDebugMode", value)
        }

    var saveTerms: String
        get() = sharedPreference?.getString("saveTerms", "") ?: ""
        set(value) {
            setPreference<String>("saveTerms", value)
        }

    var eveDomain: String
        get() = sharedPreference?.getString("eveDomain", "") ?: ""
        set(value) {
            setPreference<String>("eveDomain", value)
        }

    var eveApi: String
        get() = sharedPreference?.getString("eveApi", "") ?: ""
        set(value) {
            setPreference<String>("eveApi", value)
        }

    var serviceClientId: String
        get() = sharedPreference?.getString("serviceClientId", "") ?: ""
        set(value) {
            setPreference<String>("serviceClientId", value)
        }


    /**
     * Defaults to the text "0", not to an empty string; mnc below does the same.
     */
    var mcc: String
        get() = sharedPreference?.getString("mcc", "0") ?: "0"
        set(value) {
            setPreference<String>("mcc", value)
        }

    var mnc: String
        get() = sharedPreference?.getString("mnc", "0") ?: "0"
        set(value) {
            setPreference<String>("mnc", value)
        }

    var carrierName: String
        get() = sharedPreference?.getString("carrierName", "") ?: ""
        set(value) {
            setPreference<String>("carrierName", value)
        }

    /**
     * Like mcc, defaults to the text "0" when unsaved.
     */
    var nkMemberAccessCode: String
        get() = sharedPreference?.getString("nkMemberAccessCode", "0") ?: "0"
        set(value) {
            setPreference("nkMemberAccessCode", value)
        }

    var hasPhoneNumberFlag: Boolean
        get() = sharedPreference?.getBoolean(
            "hasPhoneNumberFlag",
            false
        ) ?: false
        set(value) {
            setPreference<Boolean>("hasPhoneNumberFlag", value)
        }

    var isInitializedHasPhoneNumberFlag: Boolean
        get() = sharedPreference?.getBoolean(
            "isInitializedHasPhoneNumberFlag",
            false
        ) ?: false
        set(value) {
            setPreference<Boolean>("isInitializedHasPhoneNumberFlag", value)
        }

    var pushAgree: Int
        get() = sharedPreference?.getInt("pushAgree", 0) ?: 0
        set(value) {
            setPreference<Int>("pushAgree", value)
        }

    /**
     * Stored under "nxpPushPolicies", which differs from the property name; keep that in mind when
     * reading the raw store.
     */
    var pushPolicies: String
        get() = sharedPreference?.getString("nxpPushPolicies", "") ?: ""
        set(value) {
            setPreference<String>("nxpPushPolicies", value)
        }

    var googleSignInInsteadOfGcidLogin: Int
        get() = sharedPreference?.getInt("googleSignInInsteadOfGcidLogin", 0) ?: 0
        set(value) {
            setPreference("googleSignInInsteadOfGcidLogin", value)
        }

    var useGcid: Boolean
        get() = sharedPreference?.getBoolean("useGcid", false) ?: false
        set(value) {
            setPreference<Boolean>("useGcid", value)
        }

    var useArenaCSByRegion: Boolean
        get() = sharedPreference?.getBoolean(
            "useArenaCSByRegion",
            false
        ) ?: false
        set(value) {
            setPreference<Boolean>("useArenaCSByRegion", value)
        }

    var userArenaRegion: Int
        get() = sharedPreference?.getInt("userArenaRegion", 0) ?: 0
        set(value) {
            setPreference<Int>("userArenaRegion", value)
        }

    /**
     * Defaults to 1 when unsaved; termsApiVer follows the same rule.
     */
    var policyApiVer: Int
        get() = sharedPreference?.getInt("policyApiVer", 1) ?: 1
        set(value) {
            setPreference<Int>("policyApiVer", value)
        }

    var termsApiVer: Int
        get() = sharedPreference?.getInt("termsApiVer", 1) ?: 1
        set(value) {
            setPreference<Int>("termsApiVer", value)
        }

    var useBanDialog: Boolean
        get() = sharedPreference?.getBoolean("useBanDialog", false) ?: false
        set(value) {
            setPreference<Boolean>("useBanDialog", value)
        }

    var kakaoOptions: String
        get() = sharedPreference?.getString("kakaoOptions", "") ?: ""
        set(value) {
            setPreference("kakaoOptions", value)
        }

    /**
     * Defaults to -1 when unsaved or before initialize.
     */
    var nxkATL: Int
        get() = sharedPreference?.getInt("nxkATL", -1) ?: -1
        set(value) {
            setPreference<Int>("nxkATL", value)
        }

    var useNgsm: Int
        get() = sharedPreference?.getInt("useNgsm", 0) ?: 0
        set(value) {
            setPreference<Int>("useNgsm", value)
        }

    /**
     * Unlike most integer flags here, this one defaults to 1.
     */
    var useNexonCI: Int
        get() = sharedPreference?.getInt("useNexonCI", 1) ?: 1
        set(value) {
            setPreference<Int>("useNexonCI", value)
        }

    var useGbArena: Boolean
        get() = sharedPreference?.getBoolean("useGbArena", false) ?: false
        set(value) {
            setPreference("useGbArena", value)
        }

    var customerService: String
        get() = sharedPreference?.getString("customerService", "") ?: ""
        set(value) {
            setPreference("customerService", value)
        }

    var offerwall: String
        get() = sharedPreference?.getString("offerwall", "") ?: ""
        set(value) {
            setPreference("offerwall", value)
        }

    var banner: String
        get() = sharedPreference?.getString("banner", "") ?: ""
        set(value) {
            setPreference("banner", value)
        }

    var endingBanner: String
        get() = sharedPreference?.getString("endingBanner", "") ?: ""
        set(value) {
            setPreference("endingBanner", value)
        }

    /**
     * Stored under "toySessionMessage"; the default "[]" is an empty JSON array, so parsing it
     * never sees an empty string.
     */
    var cachingSessionMessage: String
        get() = sharedPreference?.getString("toySessionMessage", "[]") ?: "[]"
        set(value) {
            setPreference<String>("toySessionMessage", value)
        }

    var serviceTitle: String
        get() = sharedPreference?.getString("serviceTitle", "") ?: ""
        set(value) {
            setPreference<String>("serviceTitle", value)
        }
    var initialCountry: String
        get() = sharedPreference?.getString("initialCountry", "") ?: ""
        set(value) {
            setPreference<String>("initialCountry", value)
        }

    /**
     * Stored under the key "userCountry", not under a key matching the property name.
     */
    var initCountryFlag: String
        get() = sharedPreference?.getString("userCountry", "") ?: ""
        set(value) {
            setPreference<String>("userCountry", value)
        }

    var loginUIType: String
        get() = sharedPreference?.getString("loginUIType", "") ?: ""
        set(value) {
            setPreference<String>("loginUIType", value)
        }

    /**
     * Long value; 0 means nothing saved.
     */
    var phoneNumberSaveTime: Long
        get() = sharedPreference?.getLong("phoneNumberSaveTime", 0) ?: 0
        set(value) {
            setPreference<Long>("phoneNumberSaveTime", value)
        }

    /**
     * JSON array of integers, read first by getDefaultLoginTypeList.
     */
    var optionUseMemberships: String
        get() = sharedPreference?.getString("optionUseMemberships", "") ?: ""
        set(value) {
            setPreference<String>("optionUseMemberships", value)
        }
    /**
     * JSON array of integers, used by getDefaultLoginTypeList only when optionUseMemberships
     * yields no entries.
     */
    var useMemberships: String
        get() = sharedPreference?.getString("useMemberships", "") ?: ""
        set(value) {
            setPreference<String>("useMemberships", value)
        }

    /**
     * Parses optionUseMemberships and, if that gives null or an empty list, parses useMemberships
     * instead when it is non-empty. For example, "[3]" with "[1,2]" returns [3], while "[]" with
     * "[1,2]" returns [1,2].
     */
    fun getDefaultLoginTypeList(): ArrayList<Int>? {
        val optionStrUseMembership = optionUseMemberships
        ToyLog.d("LoginTypeList. optionStrUseMembership : {$optionStrUseMembership}")
        // The anonymous TypeToken subclass keeps the generic ArrayList<Int> type so that Gson can
        // build the right list.
        val type = object: TypeToken<ArrayList<Int>>() {}.type
        var combinedList =
            NXPJsonUtil.fromObject(
                optionStrUseMembership,
                type
            ) as ArrayList<Int?>?
        ToyLog.d("Using Membership List. useMembershipList : {$combinedList}")
        if (combinedList == null || combinedList.isEmpty()) {
            val useMembershipString = useMemberships
            if (useMembershipString.isNotEmpty()) {
                combinedList =
                    NXPJsonUtil.fromObject(
                        useMembershipString,
                        type
                    ) as ArrayList<Int?>?
            }
        }
        // The cast does not check element types, so the list returned is whatever the JSON parser
        // produced.
        return combinedList as ArrayList<Int>?
    }

    var didOccurredKeyStoreException: Boolean
        get() = sharedPreference?.getBoolean(
            "didOccurredKeyStoreException",
            false
        ) ?: false
        set(value) {
            setPreference<Boolean>("didOccurredKeyStoreException", value)
        }

    /**
     * Synchronized on the object. Only String, Int, Long and Boolean are written; a null value or
     * any other type hits the else branch and returns without writing or removing anything.
     */
    @Synchronized
    private fun <T> setPreference(key: String?, value: T?) {
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            when (value) {
                is String -> editor?.putString(key, value as String?)
                is Int -> editor?.putInt(key, (value as Int?)!!)
                is Long -> editor?.putLong(key, (value as Long?)!!)
                is Boolean -> editor?.putBoolean(key, (value as Boolean?)!!)
                else -> return
            }
            // commit writes synchronously, so the value is on disk when the setter returns.
            editor?.commit()
            editor?.apply()
        }
    }


    fun isAvailableGbKrpcEnvironment(): Boolean {
        getDefaultLoginTypeList()
        return false
    }


    fun isAvailableGbArenaEnvironment(): Boolean {
        getDefaultLoginTypeList()
        return false
    }

    fun isAvailableGbJppcEnvironment(): Boolean {
        getDefaultLoginTypeList()
        return false
    }

    var useGbJppc: Boolean
        get() = sharedPreference?.getBoolean("useGbJppc", false) ?: false
        set(value) {
            setPreference<Boolean>("useGbJppc", value)
        }

    var useGbKrpc: Boolean
        get() = sharedPreference?.getBoolean("useGbKrpc", false) ?: false
        set(value) {
            setPreference<Boolean>("useGbKrpc", value)
        }

    var useGbNpsn: Boolean
        get() = sharedPreference?.getBoolean("useGbNpsn", false) ?: false
        set(value) {
            setPreference<Boolean>("useGbNpsn", value)
        }

    /**
     * Removed by removeLastAccessCommunityId; reads give 0 afterwards.
     */
    var lastAccessCommunityId: Long
        get() = sharedPreference?.getLong("last_access_community_id", 0L) ?: 0L
        set(value) {
            setPreference<Long>("last_access_community_id", value)
        }

    /**
     * The only Boolean here whose default is true when unsaved or before initialize.
     */
    var useTPA: Boolean
        get() = sharedPreference?.getBoolean("useTPA", true) ?: true
        set(value) {
            setPreference<Boolean>("useTPA", value)
        }

    /**
     * Defaults to "{}", an empty JSON object; removeCacheEnterToyResultJsonString deletes the key,
     * so reads fall back to that default.
     */
    var cacheEnterToyResultJsonString: String
        get() = sharedPreference?.getString(
            "NXToyEnterToyResultCache",
            "{}"
        ) ?: "{}"
        set(value) {
            setPreference<String>("NXToyEnterToyResultCache", value)
        }

    /**
     * Returns an empty HashMap when nothing is saved, otherwise the JSON parsed as a string map.
     * The !! throws if called before initialize.
     */
    fun getPushRegistrationConditionalValues(): Map<String, String>? {
        val conditionalValueString: String =
            sharedPreference?.getString("pushRegistrationConditionalKey", "")!!
        if (conditionalValueString.isEmpty()) {
            return HashMap<String, String>()
        }
        val type = object: TypeToken<Map<String, String>>() {}.type
        return NXPJsonUtil.fromObject(
            conditionalValueString,
            type
        ) as Map<String, String>?
    }

    /**
     * Serializes the whole map and replaces any earlier value; it writes directly rather than
     * through setPreference, so it is not synchronized.
     */
    fun setPushRegistrationConditionalValues(map: Map<String, String>) {
        val conditionalValueString =
            NXPJsonUtil.toJsonString(map)
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor!!.putString("pushRegistrationConditionalKey", conditionalValueString)
            editor.commit()
            editor.apply()
        }
    }

    /**
     * The key carries the group code, so group 7 uses "showtoday_7" and each group keeps its own
     * date.
     */
    fun setNotShowDateForShowToday(groupCode: Int, yyyyMMdd: String) {
        val key = "showtoday_$groupCode"
        setPreference(key, yyyyMMdd)
    }

    fun getNotShowDateForShowToday(groupCode: Int): String {
        val key = "showtoday_$groupCode"
        return sharedPreference?.getString(key, "") ?: ""
    }

    /**
     * Per-banner key such as "banner_12"; it is distinct from the plain "banner" key used by the
     * banner property.
     */
    fun setNotShowDateForBanner(sn: Int, yyyyMMdd: String) {
        val key = "banner_$sn"
        setPreference(key, yyyyMMdd)
    }

    fun getNotShowDateForBanner(sn: Int): String {
        val key = "banner_$sn"
        return sharedPreference?.getString(key, "") ?: ""
    }

    /**
     * The braces are literal in the key, so guid "g1" reads "purchase_histories_{g1}";
     * setPurchaseHistories builds the same form.
     */
    fun getPurchaseHistories(guid: String): Int {
        return sharedPreference?.getInt("purchase_histories_{$guid}", 0) ?: 0
    }

    /**
     * The identifier is used as the raw key in the same file, so it shares key space with the
     * named properties. Returns "" when absent and throws before initialize.
     */
    fun getCachedResponse(identifier: String): String {
        return sharedPreference!!.getString(identifier, "")!!
    }

    /**
     * Stored through setPreference, so nothing is written before initialize.
     */
    fun setCachedResponse(identifier: String, response: String) {
        setPreference(identifier, response)
    }

    /**
     * The key is the prefix plus the guid, e.g. "hasPhoneNumberFlagabc"; an empty guid lands on
     * the same key as the hasPhoneNumberFlag property.
     */
    fun setPhoneNumberFlag(guid: String, hasPhoneNumber: Boolean) {
        setPreference<Boolean>("hasPhoneNumberFlag$guid", hasPhoneNumber)
    }

    /**
     * Whether the user [guid]'s phone number is to be collected again (set after agreeing to terms).
     */
    fun hasPhoneNumberFlag(guid: String): Boolean = sharedPreference?.getBoolean("hasPhoneNumberFlag$guid", false) ?: false

    /**
     * True when no permission set has ever been saved, or when the saved set lacks this
     * permission; throws before initialize.
     */
    fun isFirstTimeAskingPermission(permission: String): Boolean {
        val requestedPermissions = sharedPreference!!.getStringSet("requestedPermissions", null)
        return requestedPermissions == null || !requestedPermissions.contains(permission)
    }

    fun saveRequestedPermissions(permissions: Array<String>) {
        // A copy: the store sees no change in the set it returned, and would not save it.
        val permissionStrings = HashSet(sharedPreference!!.getStringSet("requestedPermissions", HashSet())!!)
        // A set is used, so asking for an already recorded permission again leaves the stored set
        // unchanged.
        permissionStrings.addAll(listOf(*permissions))
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor!!.putStringSet("requestedPermissions", permissionStrings)
            editor.commit()
            editor.apply()
        }
    }

    /**
     * After removal, getPushRegistrationConditionalValues returns an empty map.
     */
    fun removePushRegistrationConditionalValues() {
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor!!.remove("pushRegistrationConditionalKey")
            editor.commit()
            editor.apply()
        }
    }

    /**
     * Returns the stored SDK level, or the running device's Build.VERSION.SDK_INT when none is
     * saved. For example, nothing saved on an API 33 device gives 33, and a saved 30 gives 30.
     */
    val installedSdkApiVersion: Int
        get() {
            val savedValue = sharedPreference?.getInt(KEY_BUILD_SDK_API_VERSION, DEFAULT_INT_VALUE)
                ?: DEFAULT_INT_VALUE
            return if (savedValue == DEFAULT_INT_VALUE) {
                Build.VERSION.SDK_INT
            } else savedValue
        }

    /**
     * Stored under KEY_RSA_KEYPAIR_CREATION_METHOD; "" means no method has been recorded.
     */
    var lastKeyPairCreationMethod: String
        get() = sharedPreference?.getString(KEY_RSA_KEYPAIR_CREATION_METHOD, "") ?: ""
        set(method) {
            setPreference(KEY_RSA_KEYPAIR_CREATION_METHOD, method)
        }

    /**
     * Removes one cached response by its raw key and commits synchronously; throws before
     * initialize.
     */
    @SuppressLint("ApplySharedPref")
    fun removeCacheResponse(identifier: String) {
        sharedPreference!!.edit().remove(identifier).commit()
    }

    /**
     * The store must be opened first, because every read and write below goes through it and would
     * otherwise be skipped.
     */
    fun initialize(context: Context) {
        // Each service id gets its own file, so settings of different services in one app do not
        // mix.
        val prefName = "{$PREF_NAME}.{" + NXPApplicationConfigManager.getInstance()
            .serviceId + "}"
        sharedPreference =
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        // The Android ID is only kept in memory here; uuid2 below is what persists it.
        androidID =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // The getter never gives an empty UUID, so the stored value is what tells whether one is saved.
        if (sharedPreference?.getString("uuid", "").isNullOrEmpty()) {
            // Saving through the setter makes later uuid reads stable instead of returning a new
            // random value each time.
            val createUUID: String = UUID.randomUUID().toString()
            uuid = createUUID
        }
        ToyLog.dd("Set UUID : $uuid")

        // Only filled in when empty, so a country saved earlier survives restarts; a default
        // locale of en_US gives "US".
        if (country.isEmpty()) {
            country = Locale.getDefault().country
        }
        ToyLog.dd("Set default country : $country")

        // The system locale text goes through NXPLocale.getLocaleCode, and its localeCode is saved
        // only when no locale exists.
        if (locale.isEmpty()) {
            val systemLocale = Locale.getDefault().toString()
            locale = NXPLocale.getLocaleCode(systemLocale).localeCode
        }
        ToyLog.dd("Set default locale : $locale")

        // Refreshed on every initialize, unlike uuid, country and locale, which are only filled in
        // when missing.
        uuid2 = androidID ?: ""

        // Kept in memory only; toString shows it only when the store is not open.
        deviceModel = Build.MODEL

        os = "A"

        // The default preferences file is separate from the service-specific one and holds the
        // list of opened file names.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)

        val keySet =
            sharedPref.getStringSet(KEY_SET_NAME, HashSet())
        // Adding to a set means repeated initialize calls for the same service leave one entry.
        keySet?.add(prefName)

        val editor = sharedPref.edit()
        editor.putStringSet(KEY_SET_NAME, keySet)
        editor.apply()
        editor.apply()
    }

    /**
     * Clears every key in this service's file, including uuid; until initialize runs again or uuid
     * is set, the uuid getter returns a new random value on each call.
     */
    fun removeAll() {
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor?.clear()
            editor?.commit()
            editor?.apply()
        }
    }

    /**
     * Exposes the raw store for direct use; null before initialize.
     */
    val preference: SharedPreferences?
        get() = sharedPreference

    /**
     * Removes every key beginning with "hasPhoneNumberFlag": the plain flag and all per-guid
     * flags. isInitializedHasPhoneNumberFlag is untouched because its key has a different prefix.
     */
    fun removePhoneNumberFlag() {
        val source = sharedPreference

        val filteredMap = source?.all?.filterKeys { key ->
            key.isNotEmpty() && key.startsWith("hasPhoneNumberFlag")
        } ?: mapOf()

        sharedPreference?.edit()?.apply {
            for (key in filteredMap.keys) {
                remove(key)
            }
            commit()
            apply()
        }
    }

    /**
     * Afterwards cacheEnterToyResultJsonString reads back as "{}".
     */
    fun removeCacheEnterToyResultJsonString() {
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor!!.remove("NXToyEnterToyResultCache")
            editor.commit()
            editor.apply()
        }
    }

    /**
     * Stored under "region_change_alert_shown"; removeRegionChangeAlertShown deletes it, so reads
     * fall back to false.
     */
    var isRegionChangeAlertShown: Boolean
        get() = sharedPreference?.getBoolean("region_change_alert_shown", false) ?: false
        set(value) {
            setPreference<Boolean>("region_change_alert_shown", value)
        }
    fun removeRegionChangeAlertShown() {
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor!!.remove("region_change_alert_shown")
            editor.commit()
            editor.apply()
        }
    }
    /**
     * The community's last admin thread the user was shown (NewLastTimeInfo's JSON), for the
     * community's daily limit.
     */
    val communityLastAdminThreadStartDate: String
        get() = sharedPreference?.getString("community_last_admin_thread_start_date", "") ?: ""

    /**
     * Stored through setPreference, so it is ignored before initialize.
     */
    fun setCommunityLastAdminThreadStartDate(value: String) {
        setPreference<String>("community_last_admin_thread_start_date", value)
    }

    /**
     * Afterwards lastAccessCommunityId reads back as 0.
     */
    fun removeLastAccessCommunityId() {
        sharedPreference?.let {
            val editor = sharedPreference?.edit()
            editor!!.remove("last_access_community_id")
            editor.commit()
            editor.apply()
        }
    }

    /**
     * Uses the same literal-brace key form as getPurchaseHistories, e.g.
     * "purchase_histories_{g1}".
     */
    fun setPurchaseHistories(guid: String, count: Int) {
        setPreference<Int>("purchase_histories_{$guid}", count)
    }

    /**
     * When the store is open, returns every stored key as JSON and leaves out the in-memory device
     * fields. Otherwise it returns only androidID, deviceModel and os, in that insertion order.
     */
    override fun toString(): String {
        val jsonObject: MutableMap<String, String?> = LinkedHashMap()
        jsonObject["androidID"] = androidID
        jsonObject["deviceModel"] = deviceModel
        jsonObject["os"] = os

        return if (sharedPreference != null && sharedPreference!!.all != null) {
            NXPJsonUtil.toJsonString(sharedPreference?.all) ?: ""
        } else NXPJsonUtil.toJsonString(jsonObject) ?: ""
    }

    /**
     * The day (UTC yyyyMMdd) each event builder placement was asked not to be shown again, by
     * placement slug; the map is kept as its text.
     */
    fun getEventBuilderDoNotShowToday(): MutableMap<String, String> = NXPJsonUtil.fromObject<MutableMap<String, String>>(
        sharedPreference?.getString("eventBuilderDoNotShowToday", "{}"), object : TypeToken<MutableMap<String, String>>() {}.type
    ) ?: mutableMapOf()

    /**
     * Stores the text as given; getEventBuilderDoNotShowToday parses it as a JSON object of
     * strings, so callers pass that form.
     */
    fun setEventBuilderDoNotShowToday(value: String) = setPreference("eventBuilderDoNotShowToday", value)
}
