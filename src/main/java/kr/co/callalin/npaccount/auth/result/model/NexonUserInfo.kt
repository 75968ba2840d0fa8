package kr.co.callalin.npaccount.auth.result.model

import com.callalin.core.requestpostman.result.NXClassInfo

/**
 * The Nexon membership of a signed-in account: its serial number, authentication level and
 * nickname.
 */
@Suppress("PropertyName")
class NexonUserInfo : NXClassInfo() {
    var NexonSN: Long = 0
    var MainAuthLevel: Int = 0
    var NickName: String = ""
}
