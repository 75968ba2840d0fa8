/*
 * Assembles the shared parts of a Bolt request: the base URL from the application config, the
 * header map, a body taken from the subclass's messageBody(), and the encryption key. Every
 * property is a getter, so each read rebuilds its value from the current credential,
 * requestConfiguration and the config singletons. The only mutable state is the backing
 * credential, which npToken replaces. Later reads of headers, npparams and cryptoKey see the new
 * credential.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import android.os.Build

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.util.CipherUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games

/**
 * NXPBoltRequestBase class. Base class for Bolt requests.
 *
 *  @property authRequestCredential Credential the request was created with.
 *  @property npToken NPToken of the current credential.
 *  @property requestConfiguration RequestConfiguration object.
 *  @property requestValues Values objects in JSON format when requesting api, taken from messageBody().
 * */
abstract class NXPBoltRequestBase(
    private var _authRequestCredential: NXPAuthRequestCredential,
    val requestConfiguration: NXPRequestConfiguration
) : NXPRequest, NXPEncryptable,
    NXPRequestBodyDelegate {

    val authRequestCredential: NXPAuthRequestCredential = _authRequestCredential

    /**
     * A null token reads as an empty string. Setting the token builds a new credential from the
     * existing guid and the new token, so headers built afterwards carry it.
     */
    var npToken: String
        get() = _authRequestCredential.npToken ?: ""
        set(value) {
            _authRequestCredential = NXPAuthRequestCredential(_authRequestCredential.guid, value)
        }

    /**
     * Returns null, so no path variables are applied unless a subclass overrides this.
     */
    override val pathVariable: List<Pair<String, Any>>?
        get() = null

    /**
     * Calls messageBody() on every read, so the body reflects the subclass's current state.
     */
    override val requestValues: Map<String, Any>
        get() = messageBody()

    /**
     * The credential's npsn is also the key that npParams passes to CipherUtil.encrypt.
     */
    override val cryptoKey: Any
        get() = _authRequestCredential.npsn

    override val additionalHeaders: Map<String, Any>
        get() = emptyMap()

    /**
     * Looked up on each access, so a server change in the config applies to the next request.
     */
    override val baseUrl: String
        get() = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.Bolt)

    override val headers: Map<String, Any>
        get() {
            // A new map is built on every read, so the values are always those current at send
            // time.
            return mutableMapOf(
                "npsn" to _authRequestCredential.npsn,
                "x-toy-service-id" to requestConfiguration.gid,
                "acceptLanguage" to requestConfiguration.acceptLanguage,
                "acceptCountry" to requestConfiguration.acceptCountry,
                "initialCountry" to requestConfiguration.initialCountry,
                "deviceCountry" to requestConfiguration.deviceCountry,
                "uuid" to requestConfiguration.uuid,
                "uuid2" to requestConfiguration.uuid2,
                "charset" to "utf-8",
                "x-game-server-code" to (Games.getInstance().gameServerCode
                    ?: ""),
                "npparams" to npParams,
                // HMAC-SHA256 hash of the advertising id, empty when there is none or hashing fails
                "gaid" to requestConfiguration.adid.let { adid ->
                    if (adid.isNotEmpty()) {
                        // A hashing exception is logged, and the header falls back to an empty
                        // string instead of failing the whole header map.
                        runCatching {
                            NXCrypto.encodeHmacSha256ToHexString("HMAC_KEY_PLACEHOLDER", adid)
                        }.onFailure { ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is ${it.message}") }
                            .getOrDefault("")
                    } else {
                        ""
                    }
                },
                "appset-scope" to requestConfiguration.appSetScope.toString(),
                "appset-id" to requestConfiguration.appSetID,
                "osVersion" to "Android ${Build.VERSION.RELEASE}",
            )
        }

    /**
     * Combines SDK, app, device, carrier and store data with the current npToken, then encrypts
     * the result with cryptoType and cryptoKey and hex-encodes it.
     */
    private val npParams: String
        get() {
            val params = mapOf<String, Any>(
                "sdkVer" to "1.6.28",
                "os" to "A",
                "svcID" to requestConfiguration.gid,
                "npToken" to npToken,
                "appVersionNumber" to requestConfiguration.appVersionCode,
                "appId" to requestConfiguration.applicationID,
                "timeZone" to NXPDateUtil.getCurrentTimeZoneOffset(),
                "adid" to requestConfiguration.adid,
                "mnc" to requestConfiguration.mnc,
                "mcc" to requestConfiguration.mcc,
                "model" to requestConfiguration.deviceModel,
                "carrierName" to requestConfiguration.carrierName,
                "mk" to NXPApplicationConfigManager.getInstance().storeType,
            )

            // The JSON string passes through orEmptyJsonString before encoding, and a null hex
            // result becomes an empty string.
            return NXPJsonUtil.toJsonString(params).orEmptyJsonString().toByteArray()
                .let { CipherUtil.encrypt(it, cryptoType, cryptoKey).toHexString() ?: "" }
        }
}
