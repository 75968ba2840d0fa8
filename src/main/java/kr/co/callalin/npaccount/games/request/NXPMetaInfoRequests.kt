package kr.co.callalin.npaccount.games.request

import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult

/**
 * Creates or replaces the game meta of user [guid]'s character [characterId] in world [worldId].
 */
class NXPCreateMetaInfoRequest(guid: String, worldId: String, characterId: String, meta: Map<String, String>?) :
    NXToyRequest(NXPGameMetaInfoResult::class.java) {
    override val path: String = "/sdk/setGameMetaInfo.nx"
    override val requestValues: Map<String, Any> =
        mapOf("guid" to guid, "worldId" to worldId, "characterId" to characterId, "meta" to meta.orEmpty())
}

/**
 * Reads the game meta of user [guid]'s character [characterId] in world [worldId].
 */
class NXPGetMetaInfoRequest(guid: String, worldId: String, characterId: String) : NXToyRequest(NXPGameMetaInfoResult::class.java) {
    override val path: String = "/sdk/getGameMetaInfo.nx"
    override val requestValues: Map<String, Any> = mapOf("guid" to guid, "worldId" to worldId, "characterId" to characterId)
}

/**
 * Deletes the game meta of user [guid]'s character [characterId] in world [worldId].
 */
class NXPDeleteMetaInfoRequest(guid: String, worldId: String, characterId: String) : NXToyRequest(NXToyResult::class.java) {
    override val path: String = "/sdk/deleteGameMetaInfo.nx"
    override val requestValues: Map<String, Any> = mapOf("guid" to guid, "worldId" to worldId, "characterId" to characterId)
}

/**
 * Reads the game meta of the users [npsns].
 */
class NXPGetMetaInfoListByNpsnsRequest(npsns: List<String>) : NXToyRequest(NXPGameMetaInfoListResult::class.java) {
    override val path: String = "/sdk/getGameMetaInfoListByNpsns.nx"
    override val requestValues: Map<String, Any> = mapOf("npsns" to npsns)
}
