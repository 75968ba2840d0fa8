package com.callalin.platform.auth.playnow

import android.content.Context
import java.util.UUID

/**
 * The play-now user's credential, kept on the device: the identifier the device signs in with.
 */
class NXPLocalCredential(val identifier: String) {
    companion object {
        private const val PREF_NAME = "NXPLocalCredential"
        private const val KEY_IDENTIFIER = "identifier"

        /** the device's credential, or null if it has none */
        @JvmStatic
        fun load(context: Context): NXPLocalCredential? =
            prefs(context).getString(KEY_IDENTIFIER, null)?.let { NXPLocalCredential(it) }

        /** the device's credential, made on first use */
        @JvmStatic
        fun loadOrCreate(context: Context): NXPLocalCredential = load(context)
            ?: NXPLocalCredential(UUID.randomUUID().toString()).also { prefs(context).edit().putString(KEY_IDENTIFIER, it.identifier).commit() }

        @JvmStatic
        fun delete(context: Context) {
            prefs(context).edit().remove(KEY_IDENTIFIER).commit()
        }

        private fun prefs(context: Context) = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }
}
