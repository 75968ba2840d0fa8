package com.callalin.core_ktx.core

/**
 *
 * 표준 에러 인터페이스.
 *
 */
interface NXPStandardError {
    /**
     *
     * 에러 코드.
     *
     * @return  int: 에러 코드.
     */
    fun getStandardErrorCode(): Int

    /**
     *
     * 에러 메세지
     *
     * @return  String: 에러의 내용.
     */
    fun getStandardErrorMessage(): String?

    /**
     * 에러 메세지 상세.
     * 기본으로 에러 메세지를 돌려준다.
     *
     * @return  String: 에러 메세지 상세
     */
    fun getStandardErrorDetail(): String? {
        // Unless overridden, the detail equals the message, so it is null whenever the message is
        // null.
        return getStandardErrorMessage()
    }
}
