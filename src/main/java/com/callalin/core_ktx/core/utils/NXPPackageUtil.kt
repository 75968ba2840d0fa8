/*
 * Reads facts about the running app from the package manager: its version code and name, package
 * name, target SDK, and the SHA-1 digest of its signing certificate. The public methods return
 * that digest as Base64 or as colon-separated hex. Most lookups fall back to a sentinel (-1, 0, an
 * empty string or false) instead of throwing, but getAppVersion lets the lookup error reach the
 * caller. Two helpers check other packages by name, one for enabled state and one for a signature
 * digest that matches a fixed Base64 value.
 */
package com.callalin.core_ktx.core.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.util.Base64
import com.callalin.core_ktx.core.log.ToyLog
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object NXPPackageUtil {
    /**
     * Returns an empty array when the lookup or hashing fails, including a null signatures array,
     * whose !! throws into the generic catch. Callers treat an empty array as "no hash".
     */
    private fun getSHA1FromKeyStore(context: Context): ByteArray {
        var signatureHash = ByteArray(0)
        try {
            ToyLog.d("Get SHA1 From KeyStore with Package Name : " + context.packageName)

            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            // Each signature gets a fresh digest, but only the last hash survives the loop, so
            // with several signers the result reflects the final entry.
            for (signature in packageInfo.signatures!!) {
                val digest = MessageDigest.getInstance("SHA")
                digest.update(signature.toByteArray())
                signatureHash = digest.digest()
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ToyLog.d(ex.stackTrace.toString())
        } catch (ex: NoSuchAlgorithmException) {
            ToyLog.d(ex.stackTrace.toString())
        } catch (ex: Exception) {
            ToyLog.d(ex.stackTrace.toString())
        }
        return signatureHash
    }

    fun getAppVersionCode(context: Context): Int {
        val versionCode: Int
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // -1 tells callers that the lookup failed.
            return -1
        }
        return versionCode
    }

    /**
     * There is no catch here, so a NameNotFoundException reaches the caller, while a null
     * versionName becomes an empty string.
     */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

    fun getApplicationId(context: Context): String {
        return context.packageName
    }

    fun getBase64SHA1FromKeyStore(context: Context): String {
        val sha1FromKeyStore = getSHA1FromKeyStore(context)
        // An empty hash gives an empty string. NO_WRAP keeps the output on one line with no
        // trailing newline.
        return if (sha1FromKeyStore.isNotEmpty()) {
            Base64.encodeToString(sha1FromKeyStore, Base64.NO_WRAP)
        } else {
            ""
        }
    }

    fun getHexStringSHA1FromKeyStore(context: Context): String {
        val sha1FromKeyStore = getSHA1FromKeyStore(context)
        if (sha1FromKeyStore.isEmpty()) {
            return ""
        }
        return StringBuilder().apply {
            sha1FromKeyStore.forEachIndexed { index, byte ->
                append(String.format("%02x", byte.toInt() and 0xFF).uppercase(Locale.getDefault()))
                if (index < sha1FromKeyStore.size - 1) {
                    append(":")
                }
            }
        }.toString()
    }

    fun getTargetSdkVersion(context: Context): Int {
        val appPackageName = context.packageName
        val packageManager = context.packageManager
        // This stays 0 if the lookup fails, so 0 signals failure.
        var targetSdkVersion = 0
        try {
            val applicationInfo: ApplicationInfo = packageManager.getApplicationInfo(
                appPackageName,
                PackageManager.GET_META_DATA
            )
            targetSdkVersion = applicationInfo.targetSdkVersion
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return targetSdkVersion
    }

    fun isAppEnabled(packageManager: PackageManager, packageName: String): Boolean {
        return try {
            // Any exception, including an unknown package name, reports false.
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: Exception) {
            false
        }
    }

    fun isToyControllerAppInstalled(packageManager: PackageManager): Boolean {
        try {
            val packageInfo =
                packageManager.getPackageInfo(
                    "com.callalin.platform.mobile.toycontroller",
                    PackageManager.GET_SIGNATURES
                )
            if (packageInfo.signatures != null) {
                // One digest serves every signature, since digest() resets it after each call, so
                // each signature is hashed on its own.
                val digest = MessageDigest.getInstance("SHA-1")
                for (signature in packageInfo.signatures!!) {
                    digest.update(signature.toByteArray())
                    // Base64.DEFAULT ends its output with a newline, which is why the expected
                    // string includes one.
                    if (Base64.encodeToString(digest.digest(), Base64.DEFAULT) == "8bv6YOGFv0JgnF+aEwTIpKoHA3w=\n") {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            ToyLog.d("ToyControllerApp was not installed.")
        }
        return false
    }
}
