package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import android.app.Activity
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.CredentialRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.domain.service.AuthService

/**
 * 계정 변경 전체 플로우를 조율하는 UseCase입니다.
 *
 * ## 계정 변경 플로우
 * 1. OTP 인증 필요 여부 확인
 * 2-A. OTP 불필요: 직접 계정 변경 → 약관 동의 → 계정 변경 후 필수 작업
 * 2-B. OTP 필요: OTP 인증
 *
 * @property checkOtpRequirementUseCase OTP 인증 필요 여부 확인 UseCase
 * @property authenticateOtpUseCase OTP 인증 실행 UseCase
 * @property changeAccountUseCase 직접 계정 변경 실행 UseCase
 * @property finalizeAccountChangeUseCase 계정 변경 후 필수 작업 수행 UseCase
 * @property authService 약관 동의 Dialog 표시를 위한 인증 서비스
 * @property sessionRepository 세션 레포지토리
 * @property credentialRepository 약관 동의 중 사용할 credential 관리 레포지토리
 */
internal class ChangeAccountFlowUseCase(
    private val activity: Activity,
    private val checkOtpRequirementUseCase: CheckOtpRequirementUseCase,
    private val authenticateOtpUseCase: AuthenticateOtpUseCase,
    private val changeAccountUseCase: ChangeAccountUseCase,
    private val finalizeAccountChangeUseCase: FinalizeAccountChangeUseCase,
    private val authService: AuthService,
    private val sessionRepository: SessionRepository,
    private val credentialRepository: CredentialRepository
) {
    /**
     * OTP 인증 없이 직접 계정 변경을 처리합니다.
     *
     * ## 처리 과정
     * 1. 계정 변경 실행 및 계정 상태 파악
     * 2. 계정 상태(Ready/NeedsTermsAgreement)에 따라 약관 동의 처리
     * 3. 계정 변경 후 필수 작업 수행
     *
     * @param session 현재 활성 세션
     * @return ChangeAccountFlowResult (최종 세션 정보 포함) 또는 실패
     */
    private suspend fun handleDirectAccountChange(session: NXToySession): Result<ChangeAccountFlowResult> {
        // 1. 계정 변경 실행
        val changeResult = changeAccountUseCase.execute(session)
        changeResult.onFailure {
            ToyLog.dd("changeFlow:failed | route=direct, stage=changeAccount, message=${it.message}")
            // onFailure is inline, so this return leaves handleDirectAccountChange itself. The
            // getOrThrow below is reached only on success and cannot throw.
            return Result.failure(it)
        }
        val accountChangeResult = changeResult.getOrThrow()

        // 2. 계정 상태에 따른 약관 동의 처리
        val termsResult = resolveTermsAgreement(accountChangeResult)

        // A refused or failed agreement ends the flow before finalize. The credential is already
        // discarded by then.
        termsResult.onFailure {
            ToyLog.dd("changeFlow:failed | route=direct, stage=termsAgreement, message=${it.message}")
            return Result.failure(it)
        }

        val terms = termsResult.getOrThrow()

        // 3. 계정 변경 후 필수 작업 수행
        val finalizeResult = finalizeAccountChangeUseCase.execute(
            accountChangeResult.changedSession,
            terms.loginTermsList,
            terms.newTermsList,
            terms.accessToken
        )

        // Finalize's failure is passed on unchanged. The failure is logged once in also, after the
        // result is built, so success and failure share one exit.
        return finalizeResult
            .fold(
                onSuccess = { session ->
                    ToyLog.dd("changeFlow:completed | route=direct, userId=${session.userId}")
                    Result.success(ChangeAccountFlowResult(session))
                },
                onFailure = { Result.failure(it) }
            )
            .also { flowResult ->
                flowResult.onFailure {
                    ToyLog.dd("changeFlow:failed | route=direct, stage=finalize, message=${it.message}")
                }
            }
    }

    /**
     * OTP 인증을 실행하고 성공 시 최종 세션을 반환합니다.
     *
     * @param session 현재 활성 세션
     * @return ChangeAccountFlowResult (최종 세션 정보 포함) 또는 실패
     */
    private suspend fun handleOtpAuthentication(session: NXToySession): Result<ChangeAccountFlowResult> {
        val result = authenticateOtpUseCase.execute(session)

        // On the OTP route, no direct change, terms agreement or finalize step runs here. The
        // session from the OTP use case becomes the result.
        return result
            .fold(
                onSuccess = {
                    ToyLog.dd("changeFlow:completed | route=otp, userId=${it.userId}")
                    Result.success(ChangeAccountFlowResult(it))
                },
                onFailure = { Result.failure(it) }
            )
            .also { flowResult ->
                flowResult.onFailure {
                    ToyLog.dd("changeFlow:failed | route=otp, message=${it.message}")
                }
            }
    }

    /**
     * 계정 상태에 따라 약관 동의 절차를 처리합니다.
     *
     * @param result 계정 변경 결과
     * @return TermsResult (loginTermsList, accessToken, newTermsList) 또는 실패
     */
    private suspend fun resolveTermsAgreement(
        result: AccountChangeResult
    ): Result<TermsResult> {
        val changedSession = result.changedSession

        return when (val state = result.accountState) {
            // 이미 동의한 계정: 약관 동의 절차 생략
            is AccountState.Ready -> {
                // An already-agreed account skips the dialog. Finalize then gets the session's
                // existing login terms, an empty new-terms list and no access token.
                Result.success(
                    TermsResult(
                        loginTermsList = changedSession.loginTermsList,
                        newTermsList = emptyList(),
                        accessToken = null
                    )
                )
            }

            // 약관 동의가 필요한 계정: 약관 동의 Dialog 표시
            is AccountState.NeedsTermsAgreement -> {
                val tempCredential = NXPAuthRequestCredential(
                    changedSession.userId,
                    changedSession.nptoken
                )
                // The credential is built from the changed session, not the incoming one, and
                // stays stored only while the agreement dialog is open.
                credentialRepository.updateCredential(tempCredential)

                // Returns from resolveTermsAgreement directly. The try/finally must wrap the whole
                // dialog call so the discard cannot be skipped.
                return try {
                    authService.showUserAgreementDialog(
                        activity,
                        state.allTermsList,
                        false,
                        null
                    ).fold(
                        onSuccess = { agreementResult ->
                            ToyLog.dd("termsAgreement:completed | agreedCount=${agreementResult.agreedTermsList.size}")
                            Result.success(
                                TermsResult(
                                    loginTermsList = changedSession.loginTermsList,
                                    newTermsList = agreementResult.agreedTermsList,
                                    accessToken = agreementResult.accessToken
                                )
                            )
                        },
                        onFailure = { error ->
                            ToyLog.dd("termsAgreement:failed | message=${error.message}")
                            Result.failure(error)
                        }
                    )
                } finally {
                    // Runs whether the dialog succeeds, fails or throws, cancellation included, so
                    // the temporary credential never outlives the agreement step.
                    credentialRepository.discardCredential()
                }
            }
        }
    }

    /**
     * 계정 변경 전체 플로우를 실행합니다.
     *
     * 1. OTP 인증 필요 여부 확인 (CheckOtpRequirementUseCase)
     * 2-A. OTP 불필요: 직접 계정 변경 처리
     * 2-B. OTP 필요: OTP 인증 처리
     *
     * @param session 현재 활성 세션
     * @return ChangeAccountFlowResult (최종 세션 정보 포함) 또는 실패
     */
    suspend fun execute(session: NXToySession): Result<ChangeAccountFlowResult> {
        ToyLog.dd("changeFlow:started | userId=${session.userId}")

        // 1. OTP 인증 필요 여부 확인
        val checkResult = checkOtpRequirementUseCase.execute(session)

        checkResult.onFailure {
            ToyLog.dd("changeFlow:failed | stage=checkOtpRequirement, message=${it.message}")
            // Non-local return. When the OTP check fails, neither route runs and the check's error
            // is returned as is.
            return Result.failure(it)
        }

        val otpStatus = checkResult.getOrThrow()
        // This string is used only in the log. The branch below reads the same required flag, so
        // the two always agree.
        val route = if (!otpStatus.required) "direct" else "otp"
        ToyLog.dd("changeFlow:routeSelected | route=$route")

        // 2. 라우팅 분기
        return if (!otpStatus.required) {
            // OTP 인증 불필요: 직접 계정 변경
            handleDirectAccountChange(session)
        } else {
            // OTP 인증 필요
            handleOtpAuthentication(session)
        }
    }
}
