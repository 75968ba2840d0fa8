package kr.co.callalin.npaccount.games.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The game meta a user keeps for a character of a world.
 */
class NXPGameMetaInfoResult @JvmOverloads constructor(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    requestTag: Int = 0
) : NXToyResult(errorCode, errorText, errorDetail, requestTag) {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var guid: String = ""
        var worldId: String = ""
        var characterId: String = ""
        var meta: Map<String, String> = emptyMap()
    }
}

/**
 * The game meta of several users.
 */
class NXPGameMetaInfoListResult @JvmOverloads constructor(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    requestTag: Int = 0
) : NXToyResult(errorCode, errorText, errorDetail, requestTag) {
    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        var metaInfoList: List<NXPGameMetaInfoResult.ResultSet> = emptyList()
    }
}
