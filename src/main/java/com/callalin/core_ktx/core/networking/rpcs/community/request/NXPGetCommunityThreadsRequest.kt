/*
 * Builds the community server's threads query for one board. boardId and paginationType always go;
 * the other paging and search values go only when they are not null.
 */
package com.callalin.core_ktx.core.networking.rpcs.community.request

/**
 * Asks for a page of the threads of the board [boardId]; the values left null are not sent.
 */
class NXPGetCommunityThreadsRequest(
    boardId: Long,
    pageSize: Int?,
    paginationType: String,
    lastKey: List<Long>?,
    pageNo: Int?,
    blockSize: Int?,
    blockStartKey: List<Long>?,
    blockStartNo: Int?,
    searchKeywordType: String?,
    keywords: String?,
) : NXPCommunityRequestBase() {
    override val path: String = "/community/threads"
    /**
     * Nulls are dropped before !!, so !! cannot throw. For example, pageNo null and lastKey [10,
     * 11] leave pageNo out and send lastKey.
     */
    override val requestValues: Map<String, Any> = mapOf(
        "boardId" to boardId,
        "pageSize" to pageSize,
        "paginationType" to paginationType,
        "lastKey" to lastKey,
        "pageNo" to pageNo,
        "blockSize" to blockSize,
        "blockStartKey" to blockStartKey,
        "blockStartNo" to blockStartNo,
        "searchKeywordType" to searchKeywordType,
        "keywords" to keywords,
    ).filterValues { it != null }.mapValues { it.value!! }
}
