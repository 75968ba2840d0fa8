package com.callalin.datasdk

/**
 * The logged-in user's fields. info() gives the ones that are set as they are put into every log
 * header; a field left null keeps the header's own value for its key.
 */
class NXDUserInfo {
    var accountNo: String? = null
    var sessionId: String? = null
    var netType: String? = null
    var guid: String? = null
    var npsn: Long? = null
    var umk: String? = null
    var nexonSn: Long? = null
    var nexonSnType: String? = null
    var tpaType: String? = null

    fun info(): Map<String, Any?> {
        return mapOf(
            "accountno" to accountNo,
            "sessionid" to sessionId,
            "nettype" to netType,
            "guid" to guid,
            "npsn" to npsn,
            "umk" to umk,
            "membersn" to nexonSn,
            "membersntype" to nexonSnType,
            "tpatype" to tpaType
        ).filterValues { it != null }
    }
}
