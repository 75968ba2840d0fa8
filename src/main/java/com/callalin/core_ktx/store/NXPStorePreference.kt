/*
 * Stores the store UUID and the OneStore license key in a private SharedPreferences file.
 * initialize must run first; until then both getters return an empty string and both setters
 * return false without writing anything.
 */
package com.callalin.core_ktx.store

import android.content.Context

object NXPStorePreference {
    /**
     * Null until initialize runs; calling initialize again only swaps the wrapper, and the same
     * file keeps its values.
     */
    private var preference: StorePreference? = null

    private const val UUID_KEY = "com.callalin.platform.store.internal.uuid"
    private const val ONESTORE_LICENSE_KEY = "com.callalin.platform.store.internal.ONESTORE_LICENSE"

    fun initialize(context: Context) {
        preference = StorePreference(context)
    }

    val licenseKeyForOneStore: String
        get() { return preference?.getString(ONESTORE_LICENSE_KEY, "") ?: "" }

    fun setLicenseKeyForOneStore(licenseKey: String): Boolean {
        return preference?.putString(ONESTORE_LICENSE_KEY, licenseKey) ?: false
    }

    val uuid: String
        get() { return preference?.getString(UUID_KEY, "") ?: "" }

    fun setUUID(uuid: String): Boolean {
        return preference?.putString(UUID_KEY, uuid) ?: false
    }

    private class StorePreference(context: Context) {
        private val preference = context.getSharedPreferences("com.callalin.platform.store.internal.preferences.APP_SETTINGS", Context.MODE_PRIVATE)

        fun getString(key: String, defaultValue: String? = null): String? {
            return preference.getString(key, defaultValue)
        }

        fun putString(key: String, value: String?): Boolean {
            // Null or empty values are refused with false, so a stored key can never be cleared
            // through this path.
            if (value != null && value.isNotEmpty()) {
                return preference.edit().putString(key, value).commit()
            }
            return false
        }
    }
}
