package com.callalin.datasdk.core

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Gives the values of the common log header and body. Device and app values are read from the
 * system each time; the sequence numbers and the log key are counted here; the rest are values
 * held by this class, null (or 0, or false) while none is held.
 */
class NPALogInfo private constructor() {
    companion object {
        private const val PREFERENCES_NAME = "datasdk_loginfo"
        private const val KEY_LOG_KEY = "logkey"
        private const val KEY_SDK_IID = "sdkiid"

        private val instance = NPALogInfo()

        fun getInstance(): NPALogInfo {
            return instance
        }
    }

    private val sequenceNo = AtomicLong(0L)
    private val typeSequenceNos = HashMap<String?, Long>()
    @Volatile
    private var currentLogKey: Long = 0L

    @Volatile
    private var commonBodyInfo: Map<String, Any?>? = null
    @Volatile
    private var uuid2: String? = null
    @Volatile
    private var adid: String? = null
    @Volatile
    private var appSetId: String? = null
    @Volatile
    private var testcaseid: Long = 0L
    @Volatile
    private var resourceUserIdentifier: String? = null
    @Volatile
    private var gameClientInfo: Map<String, Any?>? = null
    @Volatile
    private var extraCommonFieldInfo: Map<String, Any?>? = null
    @Volatile
    private var countryName: String? = null
    @Volatile
    private var enterGameScreen: Boolean = false

    private fun getContext(): Context? {
        return NPAContextManager.getInstance().getContext()
    }

    fun getCommonBodyInfo(): Map<String, Any?>? {
        return commonBodyInfo
    }

    /**
     * Each call gives the next number, starting at 1 in every run of the app.
     */
    fun getSequenceNo(): Long {
        return sequenceNo.incrementAndGet()
    }

    /**
     * Like getSequenceNo(), but counted separately for each log type.
     */
    fun getTypeSequenceNo(logType: String?): Long {
        synchronized(typeSequenceNos) {
            val next = (typeSequenceNos[logType] ?: 0L) + 1L
            typeSequenceNos[logType] = next
            return next
        }
    }

    /**
     * The key of this run of the app: one more than the last run's, kept in the SDK's
     * preferences. It is 0 while there is no context to read them with.
     */
    fun getCurrentLogKey(): Long {
        if (currentLogKey == 0L) {
            synchronized(this) {
                if (currentLogKey == 0L) {
                    val preferences = getContext()?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) ?: return 0L
                    val logKey = preferences.getLong(KEY_LOG_KEY, 0L) + 1L
                    preferences.edit().putLong(KEY_LOG_KEY, logKey).apply()
                    currentLogKey = logKey
                }
            }
        }
        return currentLogKey
    }

    /**
     * The first IPv4 address of the device that is not a loopback one, or null.
     */
    fun getClientIPAddress(): String? {
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
        for (networkInterface in interfaces) {
            for (address in networkInterface.inetAddresses) {
                if (!address.isLoopbackAddress && address is Inet4Address) {
                    return address.hostAddress
                }
            }
        }
        return null
    }

    fun getUuid2(): String? {
        return uuid2
    }

    /**
     * An id made once for this install of the app and kept in the SDK's preferences.
     */
    fun getSdkIid(): String? {
        val preferences = getContext()?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) ?: return null
        synchronized(this) {
            preferences.getString(KEY_SDK_IID, null)?.let { return it }
            val sdkIid = UUID.randomUUID().toString()
            preferences.edit().putString(KEY_SDK_IID, sdkIid).apply()
            return sdkIid
        }
    }

    fun getAdid(): String? {
        return adid
    }

    fun getAppSetId(): String? {
        return appSetId
    }

    fun getAppVersion(): String? {
        val context = getContext() ?: return null
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun getAppVersionCode(): Long? {
        val context = getContext() ?: return null
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * For example "Android 14".
     */
    fun getOsName(): String {
        return "Android ${Build.VERSION.RELEASE}"
    }

    /**
     * "1" stands for Android, as in the project's other NXLog "ostype" fields.
     */
    fun getOsType(): String {
        return "1"
    }

    fun getDeviceName(): String {
        return Build.MODEL
    }

    fun getAppId(): String? {
        return getContext()?.packageName
    }

    fun getCarrierName(): String? {
        val telephonyManager = getContext()?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.simOperatorName
    }

    /**
     * 0 means no test case.
     */
    fun getTestcaseid(): Long {
        return testcaseid
    }

    fun getResourceUserIdentifier(): String? {
        return resourceUserIdentifier
    }

    fun getGameClientInfo(): Map<String, Any?>? {
        return gameClientInfo
    }

    fun setGameClientInfo(gameClientInfo: Map<String, Any?>?) {
        this.gameClientInfo = gameClientInfo
    }

    fun getExtraCommonFieldInfo(): Map<String, Any?>? {
        return extraCommonFieldInfo
    }

    fun setExtraCommonFieldInfo(extraCommonFieldInfo: Map<String, Any?>?) {
        this.extraCommonFieldInfo = extraCommonFieldInfo
    }

    fun getCountryName(): String? {
        return countryName
    }

    fun isEnterGameScreen(): Boolean {
        return enterGameScreen
    }
}
