/*
 * Runs OTP authentication for a session, then signs in with the authentication info it returns,
 * passing either step's failure through as the result.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import android.app.Activity
import com.callalin.core.session.NXToySession
import com.callalin.platform.ui.auth.inappaccount.domain.service.AuthService

/**
 * OTP 인증 UseCase
 *
 * OTP 인증 후 받은 인증 정보로 로그인합니다.
 */
internal class AuthenticateOtpUseCase(
    private val activity: Activity,
    private val authService: AuthService
) {
    /**
     * OTP 인증 및 로그인
     */
    suspend fun execute(session: NXToySession): Result<NXToySession> {
        val authResult = authService.authenticateWithOtp(activity, session)
        if (authResult.isFailure) {
            // Returns the OTP exception unchanged, so sign-in is never attempted after a failed
            // OTP.
            return Result.failure(authResult.exceptionOrNull()!!)
        }

        // getOrThrow cannot throw here, because failure already returned above.
        return authService.signInWithAuthInfo(activity, authResult.getOrThrow())
    }
}
