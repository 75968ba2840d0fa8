/*
 * Wraps the community network calls and two community settings kept in the common preference
 * store. Each fetch method builds a request from its arguments and hands it, with the expected
 * response class and the caller's callback, to a newly created request manager, so results arrive
 * only through that callback. fetchCommunityInfo uses lastAccessCommunityId as its default
 * community, so setting that property first changes which community a default call asks for.
 */
package com.callalin.core_ktx.community

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.NXPCommunityRequestManager
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityRequest
import com.callalin.core_ktx.core.networking.rpcs.community.request.NXPGetCommunityThreadsRequest
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.request.NXPNewRecordNumRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse

object NXPCommunity {
    /**
     * Written by the lastAccessCommunityId setter and then passed on to the preference store; the
     * getter reads the store, not this field.
     */
    private var lastAccessCommunityIdCache = 0L

    private var regionChangeAlertShownCache = false

    /**
     * Convenience form that asks for pages of 4 threads with "MORE" pagination and no keys, block
     * settings or search, so it does not use the longer overload's default page size of 25.
     */
    fun fetchThreads(
        boardId: Long,
        callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>
    ) {
        fetchThreads(boardId, 4, "MORE", null, null, null, null, null, null, null, callback)
    }

    /**
     * The defaults on pageSize and paginationType come before required parameters, so callers can
     * reach them only through named arguments; every value, nulls included, goes into the request
     * as given.
     */
    fun fetchThreads(
        boardId: Long,
        pageSize: Int? = 25,
        paginationType: String = "MORE",
        lastKey: List<Long>?,
        pageNo: Int?,
        blockSize: Int?,
        blockStartKey: List<Long>?,
        blockStartNo: Int?,
        searchKeywordType: String?,
        keywords: String?,
        callback: NXPNetworkCallback<NXPGetCommunityThreadsResponse>
    ) {
        val request = NXPGetCommunityThreadsRequest(
            boardId,
            pageSize,
            paginationType,
            lastKey,
            pageNo,
            blockSize,
            blockStartKey,
            blockStartNo,
            searchKeywordType,
            keywords
        )
        NXPCommunityRequestManager().enqueue(request, NXPGetCommunityThreadsResponse::class.java, callback)
    }


    /**
     * Default values are evaluated on every call. communityId therefore reads the stored last-accessed
     * community ID at the moment of the call.
     */
    fun fetchCommunityInfo(
        clientId: String = NXPApplicationConfigManager.getInstance().clientId,
        countryCode: String,
        communityId: Long = lastAccessCommunityId,
        metaData: Map<String, String> = emptyMap(),
        callback: NXPNetworkCallback<NXPGetCommunityResponse>
    ) {
        val request = NXPGetCommunityRequest(
            clientId,
            countryCode,
            communityId,
            metaData
        )
        NXPCommunityRequestManager().enqueue(request, NXPGetCommunityResponse::class.java, callback)
    }

    fun fetchNewRecordNum(
        communityId: Long,
        apiKey: String,
        callback: NXPNetworkCallback<NXPNewRecordNumResponse>
    ) {
        // The sender ID is the configured prefix with the community ID appended as text, so a
        // prefix "abc" and ID 42 give "abc42".
        val senderId: String =
            NXPApplicationConfigManager.getInstance().boaraSenderIdPrefix + communityId
        val request = NXPNewRecordNumRequest(senderId, apiKey)
        // Sent through the inface request manager, not the community manager that the other
        // fetches use.
        NXPInfaceRequestManager().enqueue(request, NXPNewRecordNumResponse::class.java, callback)
    }

    var lastAccessCommunityId: Long
        get() = NXToyCommonPreferenceController.getInstance().lastAccessCommunityId
        set(value) {
            lastAccessCommunityIdCache = value
            // Zero clears the stored key instead of saving 0, so the getter afterwards returns
            // whatever the preference controller gives for a missing key.
            if (value == 0L) {
                NXToyCommonPreferenceController.getInstance().removeLastAccessCommunityId()
            } else {
                NXToyCommonPreferenceController.getInstance()
                    .lastAccessCommunityId = lastAccessCommunityIdCache
            }
        }

    var regionChangeAlertShown: Boolean
        get() = NXToyCommonPreferenceController.getInstance().isRegionChangeAlertShown
        set(value) {
            regionChangeAlertShownCache = value
            // False removes the stored flag instead of writing false; true is written as is.
            if (value == false) {
                NXToyCommonPreferenceController.getInstance().removeRegionChangeAlertShown()
            } else {
                NXToyCommonPreferenceController.getInstance().isRegionChangeAlertShown = true
            }
        }

}
