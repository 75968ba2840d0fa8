/*
 * Implements SharedPreferences over a plain preference file whose keys stay readable and whose
 * values are Base64 strings of AES-encrypted, type-tagged text. Editor writes through encode. Each
 * getter reads back through decode and returns its default when the entry is absent, does not
 * decrypt, or holds another type.
 */
package com.callalin.core_ktx.core.utils.preference

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.callalin.core.util.CipherUtil
import org.json.JSONArray
import java.io.File
import java.security.SecureRandom

/**
 * Preferences whose values are kept AES-encrypted in a plain preference file, with a random key
 * kept apart in the app's no-backup folder. Used where the Android keystore is not available.
 */
class SecureSharedPreference(context: Context, fileName: String) : SharedPreferences {
    private val preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    /**
     * A key file is reused only at exactly 16 bytes, the AES-128 key length. Otherwise a fresh
     * random key overwrites it, and values already stored become unreadable.
     */
    private val key = File(context.noBackupFilesDir, "$fileName.key").let { file ->
        file.takeIf { it.length() == 16L }?.readBytes() ?: ByteArray(16).also { SecureRandom().nextBytes(it); file.writeBytes(it) }
    }

    private fun encode(value: Any): String {
        // One letter tags the type for decode. putInt(42) stores the ciphertext of "I42", and a
        // set of a and b stores "S["a","b"]". Strings and any other value become "T" plus their
        // toString.
        val plain = when (value) {
            is Set<*> -> "S" + JSONArray(value.toList()).toString()
            is Boolean -> "B$value"
            is Int -> "I$value"
            is Long -> "L$value"
            is Float -> "F$value"
            else -> "T$value"
        }
        return Base64.encodeToString(CipherUtil.encryptWithAES128(key, plain.toByteArray()), Base64.NO_WRAP)
    }

    private fun decode(stored: String?): Any? = stored?.let {
        val plain = CipherUtil.decryptWithAES128(key, Base64.decode(it, Base64.NO_WRAP))?.let(::String)
            ?: return null
        // encode always writes the tag letter, so the value is everything after the first
        // character.
        val value = plain.substring(1)
        when (plain[0]) {
            'S' -> JSONArray(value).let { array -> (0 until array.length()).map { array.getString(it) }.toMutableSet() }
            'B' -> value.toBoolean()
            'I' -> value.toInt()
            'L' -> value.toLong()
            'F' -> value.toFloat()
            else -> value
        }
    }

    override fun getAll(): MutableMap<String, *> =
        preferences.all.mapValues { decode(it.value as? String) }.toMutableMap()

    /**
     * A value stored as another type, such as an Int, fails the cast and yields defValue.
     */
    override fun getString(key: String, defValue: String?): String? = decode(preferences.getString(key, null)) as? String ?: defValue

    /**
     * decode builds sets of String only, so this unchecked cast holds for values written through
     * this class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? =
        decode(preferences.getString(key, null)) as? MutableSet<String> ?: defValues

    override fun getInt(key: String, defValue: Int): Int = decode(preferences.getString(key, null)) as? Int ?: defValue

    override fun getLong(key: String, defValue: Long): Long = decode(preferences.getString(key, null)) as? Long ?: defValue

    override fun getFloat(key: String, defValue: Float): Float = decode(preferences.getString(key, null)) as? Float ?: defValue

    override fun getBoolean(key: String, defValue: Boolean): Boolean =
        decode(preferences.getString(key, null)) as? Boolean ?: defValue

    override fun contains(key: String): Boolean = preferences.contains(key)

    override fun edit(): SharedPreferences.Editor = Editor(preferences.edit())

    /**
     * The listener receives the underlying preferences, whose values are ciphertext, so changed
     * values should be read through this object.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.registerOnSharedPreferenceChangeListener(listener)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)

    private inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(key: String, value: Any?) = apply {
            // A null value removes the key, so putString(key, null) acts like remove.
            if (value == null) editor.remove(key) else editor.putString(key, encode(value))
        }

        override fun putString(key: String, value: String?) = put(key, value)
        override fun putStringSet(key: String, values: MutableSet<String>?) = put(key, values)
        override fun putInt(key: String, value: Int) = put(key, value)
        override fun putLong(key: String, value: Long) = put(key, value)
        override fun putFloat(key: String, value: Float) = put(key, value)
        override fun putBoolean(key: String, value: Boolean) = put(key, value)
        override fun remove(key: String) = apply { editor.remove(key) }
        override fun clear() = apply { editor.clear() }
        override fun commit(): Boolean = editor.commit()
        override fun apply() = editor.apply()
    }
}
