package kr.co.callalin.npaccount.listener

import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult

/**
 * Told the game meta of a character, in an NXPGameMetaInfoResult.
 */
fun interface NXPGameMetaInfoListener {
    fun onResult(result: NXPGameMetaInfoResult)
}

/**
 * Told the game meta of several users, in an NXPGameMetaInfoListResult.
 */
fun interface NXPGameMetaInfoListListener {
    fun onResult(result: NXPGameMetaInfoListResult)
}
