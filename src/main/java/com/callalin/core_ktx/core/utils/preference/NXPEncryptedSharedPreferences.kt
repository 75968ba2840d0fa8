/*
 * Implements SharedPreferences by forwarding each call to a backing store chosen once, on first
 * use. Below API level M, or after a key store failure was flagged in
 * NXPCommonPreferenceController, it uses SecureSharedPreference. Otherwise it builds
 * EncryptedSharedPreferences, retries once after wiping the file, and falls back to
 * SecureSharedPreference if that also fails.
 */
package com.callalin.core_ktx.core.utils.preference

import android.content.Context
import android.content.SharedPreferences
import android.os.Build.VERSION_CODES
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences.PrefKeyEncryptionScheme
import androidx.security.crypto.EncryptedSharedPreferences.PrefValueEncryptionScheme
import androidx.security.crypto.MasterKeys
import com.callalin.core_ktx.core.log.ToyLog
import java.io.IOException
import java.security.GeneralSecurityException

/**
 * 보안性이 강화된 SharedPreference
 */
class NXPEncryptedSharedPreferences(context: Context, fileName: String) :
    SharedPreferences {

    /**
     * Kotlin's default lazy is synchronized, so this choice runs at most once per instance.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        if (NXPCommonPreferenceController.installedSdkApiVersion < VERSION_CODES.M
            || NXPCommonPreferenceController.didOccurredKeyStoreException
        ) {
            SecureSharedPreference(context, fileName)
        } else {
            // 1차 시도
            runCatching {
                createEncryptedSharedPreference(context, fileName)
            }.recoverCatching {
                // The plain file of the same name, which EncryptedSharedPreferences writes into,
                // is cleared with a synchronous commit before the retry, losing every value stored
                // there.
                ToyLog.e("In NXPEncryptedSharedPreferences, exception: $it")

                // 예외 발생시 preference clear 후 재시도
                context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit()

                // 2차 시도
                createEncryptedSharedPreference(context, fileName)
            }.getOrElse {
                // The shared flag set below makes instances resolved later skip the encrypted
                // attempt.
                ToyLog.e("In NPTEncryptedSharedPreferences, secondary exception: $it")

                // 2차 시도도 실패한 경우 Secure shared preference 사용
                NXPCommonPreferenceController.didOccurredKeyStoreException = true
                SecureSharedPreference(context, fileName)
            }
        }
    }

    @Throws(IOException::class, GeneralSecurityException::class)
    internal fun createEncryptedSharedPreference(
        context: Context,
        fileName: String
    ): SharedPreferences {
        // Gets or creates the master key in the Android Keystore; names use deterministic
        // AES256-SIV so a key always maps to the same stored name, and values use AES256-GCM.
        return EncryptedSharedPreferences.create(
            fileName,
            MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
            context,
            PrefKeyEncryptionScheme.AES256_SIV,
            PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * Any override, even contains or toString, first triggers the lazy selection, so it may create
     * the encrypted store or wipe the file.
     */
    override fun contains(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    override fun edit(): SharedPreferences.Editor {
        return sharedPreferences.edit()
    }

    override fun getAll(): MutableMap<String, *> {
        return sharedPreferences.all
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return sharedPreferences.getFloat(key, defValue)
    }

    override fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return sharedPreferences.getLong(key, defValue)
    }

    override fun getString(key: String, defValue: String?): String? {
        return sharedPreferences.getString(key, defValue)
    }

    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? {
        return sharedPreferences.getStringSet(key, defValues)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun toString(): String {
        return sharedPreferences.toString()
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
