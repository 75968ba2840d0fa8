package kr.co.callalin.npaccount.games.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo

/**
 * The game meta a user keeps for a character of a world.
 */
class NXPGameMetaInfoResult @JvmOverloads constructor(
    errorCode: Int = 0,
    errorText: String = "",
    errorDetail: String = "",
    requestTag: Int = 0
) : NXToyResult(errorCode, errorText, errorDetail, requestTag) {
    var result = NXPGameMetaInfo()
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
    @JvmField var result = ResultSet()

    /** each user's game meta, by the user's guid */
    class ResultSet : NXClassInfo() {
        @JvmField var contents: Map<String, @JvmSuppressWildcards List<NXPGameMetaInfo>>? = null
    }
}
