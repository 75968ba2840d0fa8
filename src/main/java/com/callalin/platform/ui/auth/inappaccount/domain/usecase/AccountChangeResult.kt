package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.session.NXToySession

/**
 * 계정 변경 결과
 */
data class AccountChangeResult(
    val changedSession: NXToySession, // 변경된 세션
    val accountState: AccountState    // 계정 상태
)
