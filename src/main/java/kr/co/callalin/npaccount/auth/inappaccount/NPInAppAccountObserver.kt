package kr.co.callalin.npaccount.auth.inappaccount

import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo

/**
 * Told the cached in-app accounts each time the cache changes.
 */
fun interface NPInAppAccountObserver {
    fun didChangeCache(accountInfoList: List<NPInAppAccountInfo>)
}
