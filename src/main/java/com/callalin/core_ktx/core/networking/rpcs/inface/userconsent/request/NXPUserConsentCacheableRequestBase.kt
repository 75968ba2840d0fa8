/*
 * Caches consent-popup responses per user in preferences under one identifier built from guid. The
 * stored value is a hex-encoded JSON map from placement code to response. getCachedResponse
 * decodes that map and picks the entry for the current placement. saveCacheIfNeeded reads the same
 * map, replaces one entry and writes the whole map back, so entries for other placements survive.
 * Only successful responses with an agreement status above None are stored, and both lookup and
 * save need a non-empty guid and placementCode.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.request

import com.google.gson.reflect.TypeToken
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.utils.NXPByteUtil as NXByteUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.interfaces.NXPIOCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.isSuccess
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil

abstract class NXPUserConsentCacheableRequestBase(val guid: String, private val placementCode: String) :
    NXPUserConsentRequestBase(), NXPIOCacheable {
    private val identifier: String = "UserConsent_${guid}"

    override fun getIdentifier(): String = identifier

    /**
     * Reverses toHexByteString by turning the hex text into bytes, the bytes into a string, and
     * then the JSON into a typed map; a null parse result yields an empty map.
     */
    private fun makeCacheHashMap(cachedValue: String): HashMap<String, NXPGetConsentPopupResponse> {
        // The parameterized type carries the value class, which a raw HashMap class cannot
        // express.
        val type = TypeToken.getParameterized(
            HashMap::class.java,
            String::class.java,
            NXPGetConsentPopupResponse::class.java
        ).type

        return NXPJsonUtil.fromObject(
            String(NXByteUtil.hexStringToBytes(cachedValue)),
            type
        ) ?: linkedMapOf()
    }

    override fun getCachedResponse(): NXPResponse? {
        ToyLog.dd("### getCachedResult()")
        if (guid.isNotEmpty() && placementCode.isNotEmpty()) {
            val cachedValue = preferenceController.getCachedResponse(identifier)
            return makeCacheHashMap(cachedValue)[placementCode]
        } else {
            return null
        }
    }

    /**
     * Removes the stored map for this guid, so the entries for every placement go at once; it
     * reports true regardless of the outcome.
     */
    override fun removeCacheResponse(): Boolean {
        NXToyCommonPreferenceController.getInstance().removeCacheResponse(
            identifier
        )
        return true
    }

    override fun saveCacheIfNeeded(nxpResponse: NXPResponse) {
        ToyLog.dd("### saveCacheIfNeeded()")
        val jsonResult = NXPJsonUtil.fromJsonString(nxpResponse.toJsonString())
        // The cast requires the response to be an NXPResponseBase; any other type throws
        // ClassCastException before caching is considered.
        if (!(nxpResponse as NXPResponseBase).isSuccess()) {
            ToyLog.dd("### Failed response is not cached")
            return
        } else if (guid.isEmpty() || placementCode.isEmpty()) {
            ToyLog.dd("### Invalid cache key information")
            return
        } else {
            // A missing agreement_status becomes 0 and is compared with None's value; statuses at
            // or below it are not cached.
            val status = jsonResult?.get("agreement_status")?.asInt ?: 0
            if (status <= NXPUserConsentAgreementStatus.None.value) {
                ToyLog.dd("### agreement_status type '0' is not cached")
                return
            } else {
                val cachedValue = preferenceController.getCachedResponse(identifier)
                val cacheHashMap = makeCacheHashMap(cachedValue)
                // If the response cannot be parsed back as NXPGetConsentPopupResponse, the
                // function returns and the stored map stays unchanged.
                cacheHashMap[placementCode] = NXPJsonUtil.fromObject(
                    nxpResponse.toJsonString(),
                    NXPGetConsentPopupResponse::class.java
                ) ?: return
                preferenceController.setCachedResponse(identifier, cacheHashMap.toHexByteString())
                ToyLog.dd("### saveCacheIfNeeded is completed")
            }
        }
    }
}
