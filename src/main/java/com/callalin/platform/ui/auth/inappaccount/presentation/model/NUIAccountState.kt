package com.callalin.platform.ui.auth.inappaccount.presentation.model

import com.callalin.platform.ui.model.NUIError

/**
 * 계정 관련 상태를 나타내는 sealed class
 */
sealed class NUIAccountState<out T> {
    /** 로딩 중 */
    data object Loading : NUIAccountState<Nothing>()

    /** 성공 */
    data class Success<T>(val data: T) : NUIAccountState<T>()

    /** 에러 */
    data class Error(val error: NUIError) : NUIAccountState<Nothing>()

    /** 초기 상태 */
    data object Idle : NUIAccountState<Nothing>()
}
