package kr.co.callalin.npaccount.games.result.model

import com.callalin.core.requestpostman.result.NXClassInfo

/**
 * The game meta a user keeps for a character of a world.
 */
class NXPGameMetaInfo : NXClassInfo() {
    var guid: String = ""
    var worldId: String = ""
    var characterId: String = ""
    var meta: Map<String, String> = emptyMap()
}
