package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.platform.ui.auth.inappaccount.presentation.adapter.NUIAccountListItem

/**
 * 캐시된 계정 목록 결과
 */
internal data class CachedAccountsResult(
    val items: List<NUIAccountListItem>, // 계정 목록
    val count: Int,                      // 현재 계정 수
    val maxCacheableCount: Int           // 최대 캐시 가능 계정 수
)
