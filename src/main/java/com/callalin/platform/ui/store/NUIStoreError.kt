package com.callalin.platform.ui.store

/**
 * 에러 정보를 담는 데이터 클래스
 */
@ConsistentCopyVisibility
data class NUIStoreError internal constructor(
    val code: Int,
    val errorDescription: String? = null,
    val failureReason: String? = null,
    val recoverySuggestion: String? = null,
    val underlyingError: Any? = null
) : Throwable(errorDescription)
