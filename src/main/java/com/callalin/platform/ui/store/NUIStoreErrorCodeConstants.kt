package com.callalin.platform.ui.store

/**
 * NUIStoreClient 에러 코드
 */
internal enum class NUIStoreErrorCodeConstants(val rawValue: Int) {

    /**
     * rawValue is the numeric code; each constant has a distinct value.
     */
    InitializeFailed(100050),                                                                 // 스토어 초기화 실패

    UserSettingFailed(100051),                                                                // 유저 설정 실패

    LibraryNotFound(100052),                                                                  // SDK 라이브러리를 찾을 수 없음

    NotSupport(100060);                                                                       // 지원되지 않음
}
