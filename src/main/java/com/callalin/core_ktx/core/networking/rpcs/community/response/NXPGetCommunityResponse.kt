package com.callalin.core_ktx.core.networking.rpcs.community.response

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A community and its home as the server gives them; the screen reads them again as
 * NUICommunityInfo.
 */
class NXPGetCommunityResponse(
    val communityId: Long = 0,
    val userTitle: String? = null,
    val communityType: String? = null,
    val regionChangeList: JsonArray? = null,
    val lastAdminThread: JsonObject? = null,
    val communityHome: JsonObject? = null,
) : NXPResponseBase()
