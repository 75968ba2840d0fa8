/*
 * Builds the common headers, encryption key and server URL for each Bolt request, reading session,
 * config and preference state once, when a subclass is constructed. These values are snapshots, so
 * a request built before login keeps npsn "0" and key 0L even if it is sent later. Subclasses
 * supply the path, body, HTTP method and crypto type, while headers, cryptoKey and baseUrl are
 * final.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyCryptoType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPByteUtil
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games

import java.util.Locale

/**
 * Sealed, so every subclass must be declared in this package and module, as NXPInitializeRequest
 * is.
 */
sealed class NXPBoltRequestBase : NXPRequest, NXPEncryptable {
    /**
     * Null by default; subclasses override it to supply path variables.
     */
    override val pathVariable: List<Pair<String, String>>? = null
    final override val headers: Map<String, Any>
    /**
     * Empty by default, so subclasses can add headers without touching the final common set.
     */
    override val additionalHeaders: Map<String, Any> = emptyMap()
    final override val cryptoKey: Any
    final override val baseUrl: String

    /**
     * Runs before any subclass property initializer, so subclass values are not yet set here.
     */
    init {
        val preferenceController = NXToyCommonPreferenceController.getInstance()

        // npsn falls back to "0" and x-game-server-code to an empty string when their sources are
        // null.
        headers =  mutableMapOf(
            Pair("npsn", NXToySessionManager.getInstance().validSession?.userId ?: "0"),
            Pair("x-toy-service-id", NXPApplicationConfigManager.getInstance().serviceId),
            Pair("acceptLanguage", preferenceController.locale),
            Pair("acceptCountry", preferenceController.country),
            Pair("initialCountry", preferenceController.initialCountry),
            Pair("deviceCountry", Locale.getDefault().country),
            Pair("uuid", preferenceController.uuid),
            Pair("uuid2", preferenceController.uuid2),
            Pair("charset", "utf-8"),
            Pair("x-game-server-code", Games.getInstance().gameServerCode ?: ""),
            // Client parameters, sent as JSON encrypted with the session's user id and hex-encoded
            Pair("npparams", mapOf(
                "sdkVer" to "1.5.76.1",
                "os" to preferenceController.os,
                "svcID" to NXPApplicationConfigManager.getInstance().serviceId,
                "npToken" to (NXToySessionManager.getInstance().validSession?.nptoken ?: ""),
                "appVersionNumber" to preferenceController.appVersionCode,
                "appId" to preferenceController.appId,
                "timeZone" to NXPDateUtil.getCurrentTimeZoneOffset(),
                "adid" to preferenceController.advertisingId,
                "mnc" to preferenceController.mnc,
                "mcc" to preferenceController.mcc,
                "model" to preferenceController.deviceModel,
                "carrierName" to preferenceController.carrierName,
                "mk" to NXPApplicationConfigManager.getInstance().storeType
            ).run {
                // The key is the user id converted to Long, or 0L without a valid session; a
                // non-numeric id throws from toLong and aborts construction.
                val byteArray = NXCrypto().encrypt(
                    NXPJsonUtil.toJsonString(this)!!.toByteArray(),
                    NXToyCryptoType.COMMON,
                    NXToySessionManager.getInstance().validSession?.userId?.toLong() ?: 0L
                )
                // Hex-encodes the ciphertext so it fits in a text header value.
                NXPByteUtil.bytesToHexString(byteArray)
            } ?: ""),
            // HMAC-SHA256 of the advertising id, empty when there is none
            Pair("gaid", if (preferenceController.advertisingId.isNotEmpty()) {
                // A failed HMAC is logged and sent as an empty value instead of failing
                // construction.
                try {
                    NXCrypto.encodeHmacSha256ToHexString("NexonUser", preferenceController.advertisingId)
                } catch (e: Exception) {
                    ToyLog.e("Catch exception. message is ${e.message}")
                    e.printStackTrace()
                    ""
                }
            } else {
                ""
            }),
           Pair("appset-scope", NXPDevice.appSetScope.toString()),
           Pair("appset-id", NXPDevice.appSetId)
        )

        // The same user id that keys npparams, typed Any: the id as held by the session, or 0L
        // when there is no valid session.
        cryptoKey = NXToySessionManager.getInstance().validSession?.userId ?: 0L
        // Resolved once from the Bolt server type, so a config change affects only requests built
        // afterwards.
        baseUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)
    }
}
