package com.callalin.platform.ui.auth.inappaccount.domain.model

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.model.NUIError

/**
 * InAppAccount 기능에서 사용되는 Error 생성 helper.
 *
 * NUIError 생성 로직을 중앙화하여 중복을 제거합니다.
 */
internal object InAppAccountError {

    /**
     * 사용자가 InAppAccount 흐름을 취소했을 때 발생하는 Error.
     */
    @JvmStatic
    fun inAppAccountUserCanceled(): NUIError {
        return NUIError(
            code = AuthErrorCode.InAppAccountUserCanceled.value,
            message = "inAppAccount user canceled",
            detail = ""
        )
    }

    /**
     * 이미 로그인된 사용자가 있을 때 발생하는 Error.
     *
     * @param userId 현재 로그인된 사용자 ID
     */
    @JvmStatic
    fun alreadyLoggedIn(userId: String): NUIError {
        // Uses the core ALREADY_LOGIN code rather than an AuthErrorCode. The user ID goes into the
        // message, leaving detail empty.
        return NUIError(
            code = NXToyErrorCode.ALREADY_LOGIN.value,
            message = "User already logged in: $userId",
            detail = ""
        )
    }

    /**
     * Activity reference가 없을 때 발생하는 Error.
     *
     * @param action 실패한 작업명
     */
    @JvmStatic
    fun activityNotAvailable(action: String): NUIError {
        // The message stays fixed; the name of the failed action is carried in detail.
        return NUIError(
            code = AuthErrorCode.InternalLogicError.value,
            message = "Activity not available",
            detail = action
        )
    }

    /**
     * OTP 프로바이더가 사용 불가능한 환경일 때 발생하는 Error.
     */
    @JvmStatic
    fun unsupportedOtpEnvironment(): NUIError {
        return NUIError(
            code = AuthErrorCode.UnsupportedEnvironment.value,
            message = "OTP provider not available",
            detail = "OTP service is not enabled for this environment"
        )
    }

    /**
     * 예상하지 못한 로그인 결과 타입일 때 발생하는 Error.
     *
     * @param resultType 실제 받은 결과 타입
     */
    @JvmStatic
    fun unexpectedLoginResultType(resultType: String): NUIError {
        // The unexpected type name goes into detail, keeping the message constant.
        return NUIError(
            code = AuthErrorCode.InternalLogicError.value,
            message = "Unexpected login result type",
            detail = resultType
        )
    }

    /**
     * 일반적인 에러를 생성합니다.
     *
     * @param message 에러 메시지
     * @param detail 추가 상세 정보
     * @param cause 원인 예외 (optional)
     */
    @JvmStatic
    fun unknown(
        message: String,
        detail: String = "",
        cause: Throwable? = null
    ): NUIError {
        // Arguments are positional, in the order code, message, detail, cause.
        return NUIError(AuthErrorCode.Unknown.value, message, detail, cause)
    }

    /**
     * 계정 전환 완료(완전한 세션 활성화)에 실패했을 때 발생하는 Error.
     *
     * @param detail 상세 정보
     */
    @JvmStatic
    fun sessionActivationFailed(detail: String = ""): NUIError {
        return NUIError(
            code = AuthErrorCode.InternalLogicError.value,
            message = "Failed to complete account switch",
            detail = detail
        )
    }

    /**
     * Throwable로부터 적절한 Error를 생성합니다.
     *
     * 이미 NUIError인 경우 그대로 반환하고,
     * 일반 Throwable인 경우 Unknown Error로 변환합니다.
     *
     * @param throwable 원본 예외
     */
    @JvmStatic
    fun fromThrowable(throwable: Throwable): NUIError {
        // An NUIError is returned as is, so its own code is kept. Any other throwable becomes
        // Unknown, keeping it as the cause and using "Unknown error" when its message is null.
        return when (throwable) {
            is NUIError -> throwable
            else -> unknown(
                message = throwable.message ?: "Unknown error",
                cause = throwable
            )
        }
    }
}
