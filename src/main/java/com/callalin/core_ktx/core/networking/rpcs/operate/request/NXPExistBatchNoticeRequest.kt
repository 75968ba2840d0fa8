/*
 * Builds a request that asks whether a batch notice exists for a community, and keeps each
 * successful response in the shared in-memory cache of NXPMemoryCacheable. The community ID goes
 * into both the message body and the cache key only when it is positive. After a response is
 * cached, a coroutine on the IO dispatcher removes that key sixty seconds later.
 */
package com.callalin.core_ktx.core.networking.rpcs.operate.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPRequestConfiguration
import com.callalin.core_ktx.core.networking.interfaces.NXPMemoryCacheable
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestBase
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 일괄 공지 노출 여부 확인 요청 클래스이다.
 *
 * @property communityId 조회할 커뮤니티 ID
 */
class NXPExistBatchNoticeRequest(
    authRequestCredential: NXPAuthRequestCredential,
    requestConfiguration: NXPRequestConfiguration,
    val communityId: Long,
) : NXPBoltRequestBase(authRequestCredential, requestConfiguration), NXPMemoryCacheable {
    override val path: String = "/toy/sdk/isExistBatchNotice"

    override val cryptoType: NXPCryptoType = NXPCryptoType.COMMON

    override fun messageBody(): Map<String, Any> = buildMap {
        // A zero or negative communityId sends an empty body, with no commId field.
        if (communityId > 0L) {
            put("commId", communityId)
        }
    }

    override fun getIdentifier(): String {
        // For clientId "abc", communityId 7 gives "NXPExistBatchNoticeRequest_abc__7", and
        // communityId 0 gives "NXPExistBatchNoticeRequest_abc_".
        return NXPExistBatchNoticeRequest::class.java.simpleName + "_" +
                NXPApplicationConfigManager.getInstance().clientId + "_" +
                (if (communityId > 0L) "_$communityId" else "")
    }

    override fun saveCacheIfNeeded(nxpResponse: NXPResponse) {
        // This cast throws ClassCastException for any other response type.
        val response = nxpResponse as NXPExistBatchNoticeResponse
        if (response.errorCode == NXToyErrorCode.SUCCESS.code) {
            // Only a SUCCESS error code is cached, and it replaces any earlier entry under the
            // same key.
            NXPMemoryCacheable.requestCacheMap[getIdentifier()] = response
            // 1분 후 캐시를 제거한다.
            CoroutineScope(Dispatchers.IO).launch {
                // When the timer fires, it removes whatever entry is under the key at that moment.
                delay(60000L)
                removeCacheResponse()
            }
        }
    }

    override fun getCachedResponse(): NXPResponse? {
        // Returns null when nothing is stored under the key, for example after the one-minute
        // removal.
        return NXPMemoryCacheable.requestCacheMap[getIdentifier()] as NXPResponse?
    }

    override fun removeCacheResponse(): Boolean {
        return try {
            // This returns true whether or not an entry existed.
            NXPMemoryCacheable.requestCacheMap.remove(getIdentifier())
            true
        } catch (e: Exception) {
            false
        }
    }
}
