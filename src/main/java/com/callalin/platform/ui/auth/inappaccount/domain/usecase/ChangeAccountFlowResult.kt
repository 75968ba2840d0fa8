package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.session.NXToySession

/**
 * 계정 변경 플로우 결과
 */
data class ChangeAccountFlowResult(
    val finalSession: NXToySession // 최종 세션
)
