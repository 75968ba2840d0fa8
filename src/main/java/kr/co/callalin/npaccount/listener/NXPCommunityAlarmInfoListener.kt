package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult

/**
 * Told the number of new records in the user's community.
 */
fun interface NXPCommunityAlarmInfoListener {
    fun onResult(result: NXPCommunityAlarmInfoResult)
}
