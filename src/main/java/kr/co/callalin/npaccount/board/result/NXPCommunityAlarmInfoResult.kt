/*
 * Holds the community alarm answer: a count of new records in a ResultSet.
 */
package kr.co.callalin.npaccount.board.result

import com.callalin.core.requestpostman.result.NXClassInfo
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * The number of new records in the user's community.
 */
class NXPCommunityAlarmInfoResult : NXToyResult {
    /**
     * With no primary constructor, this one gives the base class errorCode 0 and null texts.
     */
    constructor() : super(0, null, null)
    constructor(errorCode: Int, errorText: String?, errorDetail: String?) : super(errorCode, errorText, errorDetail)

    var result = ResultSet()

    class ResultSet : NXClassInfo() {
        // Starts at 0 until it is set.
        var newRecordNum = 0
    }
}
