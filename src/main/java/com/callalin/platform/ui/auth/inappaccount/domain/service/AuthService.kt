package com.callalin.platform.ui.auth.inappaccount.domain.service

import android.app.Activity
import com.callalin.core.session.NXToySession
import com.callalin.core.session.model.NXToyTerm
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo

/**
 * 인증 및 약관 관련 기능 인터페이스
 */
internal interface AuthService {

    /**
     * AuthInfo로 로그인
     */
    suspend fun signInWithAuthInfo(
        activity: Activity,
        authInfo: NXPProviderAuthenticationInfo
    ): Result<NXToySession>

    /**
     * OTP로 인증
     */
    suspend fun authenticateWithOtp(
        activity: Activity,
        session: NXToySession
    ): Result<NXPProviderAuthenticationInfo>

    /**
     * 약관 동의 다이얼로그 표시
     */
    suspend fun showUserAgreementDialog(
        activity: Activity,
        terms: List<NXToyTerm>,
        isChangeAccount: Boolean = false,
        activeLanguage: String? = null
    ): Result<TermsAgreementResult>

    /**
     * V2 약관 정책 업데이트
     */
    suspend fun updateV2Policy(
        activity: Activity,
        requiredTerms: List<NXToyTerm>,
        agreedTerms: List<NXToyTerm>
    ): Result<Unit>

    /**
     * 약관 동의 결과
     */
    data class TermsAgreementResult(
        val agreedTermsList: List<NXToyTerm>,
        val accessToken: String?
    )
}
