package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.google.gson.JsonArray

/**
 * A page of a board's threads; empty when none could be read.
 */
class NXPGetCommunityThreadsResponse(
    val boardId: Long = 0,
    val threads: JsonArray? = null,
) : NXPResponseBase()
