/*
 * Converts a cached session into the login result that account-change callbacks receive, copying
 * its identity, token, terms and type fields into the result and its user info.
 */
@file:JvmName("NUIInAppAccountKt")

package com.callalin.platform.ui.auth.inappaccount

import com.callalin.core.session.NXToySession
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo

fun NXToySession.toToyLoginResult(): ToyLoginResult {
    val toyLoginResult = ToyLoginResult()
    toyLoginResult.result.guid = this.userId
    toyLoginResult.result.termsAgree = this.loginTermsList
    toyLoginResult.result.npaCode = this.npaCode
    toyLoginResult.result.umKey = this.umKey
    toyLoginResult.result.npToken = this.nptoken
    toyLoginResult.result.loginType = this.type
    toyLoginResult.result.nkUserInfo =
        NexonUserInfo().apply {
            NexonSN = this@toToyLoginResult.nexonSn
            // A null nickname becomes an empty string, while nexonSn is copied as is.
            NickName = this@toToyLoginResult.nexonNickName.orEmpty()
        }

    return toyLoginResult
}
