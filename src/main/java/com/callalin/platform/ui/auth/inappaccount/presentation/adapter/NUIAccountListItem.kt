package com.callalin.platform.ui.auth.inappaccount.presentation.adapter

import com.callalin.core.session.NXToySession

/**
 * 인앱 가계정 목록에 사용되는 항목 모델
 */
internal sealed class NUIAccountListItem {
    /**
     * 가계정 항목
     */
    data class Account(
        val session: NXToySession,
        val displayName: String,
        val email: String,
        val isCurrentAuthenticatedUser: Boolean = false
    ) : NUIAccountListItem()

    /**
     * 추가 버튼 항목
     */
    data class AddAccount(
        val isEnabled: Boolean = true
    ) : NUIAccountListItem()
}
