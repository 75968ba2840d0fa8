package com.callalin.core_ktx.core.networking.rpcs.community.request

/**
 * Asks for the community of [countryCode] (or the one [moveId] names, when it is not 0), with its
 * home; [metaData] are the game's values for the screen.
 */
class NXPGetCommunityRequest(
    clientId: String,
    countryCode: String,
    moveId: Long,
    metaData: Map<String, String>,
) : NXPCommunityRequestBase() {
    override val path: String = "/community/info"
    override val requestValues: Map<String, Any> = mapOf(
        "clientId" to clientId,
        "countryCode" to countryCode,
        "moveId" to moveId,
        "metaData" to metaData,
    )
}
