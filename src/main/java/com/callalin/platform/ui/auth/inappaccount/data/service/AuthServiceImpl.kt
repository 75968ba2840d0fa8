/*
 * Turns callback-based authentication, terms-agreement and policy-update calls into suspending
 * functions that return a Result. Each method wraps its callback call in
 * suspendCancellableCoroutine and passes the success or failure value to the continuation through
 * safeResume. signInWithAuthInfo does the most work: it checks the callback's error code, requires
 * a login-result type, reads the current session from the session repository, and stores an
 * in-app-account session in the account cache when one exists. The OTP path first picks a provider
 * from service flags and fails at once when neither flag is on.
 */
package com.callalin.platform.ui.auth.inappaccount.data.service

import android.app.Activity
import com.callalin.core.session.NXToySession
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.ui.auth.NUIAuth
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.domain.service.AuthService
import com.callalin.platform.ui.auth.terms.NUITerms
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.security.otp.NXPArena2FAProvider
import com.callalin.platform.ui.security.otp.NXPNexonPlayOtpProvider
import com.callalin.platform.ui.security.otp.OtpProvider
import kotlinx.coroutines.suspendCancellableCoroutine
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult

/**
 * AuthService implementation that wraps the callback-based NUI auth APIs
 * into suspending calls returning [Result].
 */
internal class AuthServiceImpl(
    private val loginViewDelegate: NUILoginViewDelegate,
    private val sessionRepository: SessionRepository,
    private val accountCacheRepository: AccountCacheRepository,
) : AuthService {

    /**
     * The flags are checked in a fixed order, so when both are true the first provider wins. The
     * explicit == true comparison means a null flag counts as off.
     */
    private fun resolveOtpProvider(): OtpProvider? =
        when {
            NXPService.useNexonOTP() == true -> NXPNexonPlayOtpProvider()
            NXPService.useArena2FA() == true -> NXPArena2FAProvider()
            else -> null
        }

    /**
     * Suspends until the chosen provider reports back through its listener. The provider works on
     * the cached session passed in, not on the repository's current session.
     */
    override suspend fun authenticateWithOtp(
        activity: Activity,
        cachedSession: NXToySession
    ): Result<NXPProviderAuthenticationInfo> =
        suspendCancellableCoroutine { continuation ->
            val otpProvider = resolveOtpProvider()
            // With no provider there is no callback to wait for. The continuation is resumed right
            // away with a failure, and the block returns so the provider call below is skipped.
            if (otpProvider == null) {
                ToyLog.dd("authenticateWithOtp:failed | reason=providerUnavailable")
                continuation.safeResume(
                    Result.failure(
                        InAppAccountError.unsupportedOtpEnvironment()
                    )
                )
                return@suspendCancellableCoroutine
            }

            otpProvider.authenticateWithOtpForCachedSession(
                activity,
                cachedSession,
                object : NXPProviderAuthenticationListener {
                    override fun onSuccess(authInfo: NXPProviderAuthenticationInfo) {
                        continuation.safeResume(Result.success(authInfo))
                    }

                    override fun onFailure(error: NXPAuthError) {
                        ToyLog.dd("authenticateWithOtp:failed | code=${error.errorCode}, message=${error.errorText}")
                        // A null error text or detail becomes an empty string, while the
                        // provider's error code is kept as it is.
                        continuation.safeResume(Result.failure(NUIError(error.errorCode, error.errorText ?: "", error.detail ?: "")))
                    }
                }
            )
        }

    /**
     * Shows the agreement dialog and suspends until one of the two lambdas passed to NUITerms
     * fires.
     */
    override suspend fun showUserAgreementDialog(
        activity: Activity,
        termsList: List<NXToyTerm>,
        alertWhenCancel: Boolean,
        ticket: String?
    ): Result<AuthService.TermsAgreementResult> =
        suspendCancellableCoroutine { continuation ->
            if (activity == null) {
                ToyLog.dd("showUserAgreementDialog:failed | reason=missingActivity")
                continuation.safeResume(
                    Result.failure(
                        InAppAccountError.activityNotAvailable("AuthServiceImpl.showUserAgreementDialog")
                    )
                )
                return@suspendCancellableCoroutine
            }

            // The success lambda packs the agreed terms and the returned optional string into
            // TermsAgreementResult. The error lambda passes the NUIError on unchanged as the
            // failure.
            NUITerms().showUserAgreementDialog(
                activity,
                termsList,
                alertWhenCancel,
                ticket,
                { agreedTermsList: List<NXToyTerm>, resultTicket: String? ->
                    continuation.safeResume(
                        Result.success(
                            AuthService.TermsAgreementResult(
                                agreedTermsList,
                                resultTicket
                            )
                        )
                    )
                },
                { error: NUIError ->
                    ToyLog.dd("showUserAgreementDialog:failed | code=${error.code}, message=${error.message}")
                    continuation.safeResume(Result.failure(error))
                }
            )
        }

    /**
     * The checks run in order: error code, result type, current session. Each failed check resumes
     * once and returns from the callback lambda, so the later steps and the caching never run
     * after a failure.
     */
    override suspend fun signInWithAuthInfo(
        activity: Activity,
        authInfo: NXPProviderAuthenticationInfo
    ): Result<NXToySession> =
        suspendCancellableCoroutine { continuation ->
            loginViewDelegate.signInWithAuthInfo(activity, authInfo) { result ->
                if (result.errorCode != 0) {
                    // Any nonzero errorCode counts as failure. For example, a result with code 5
                    // resumes with NUIError(5, errorText, errorDetail), and the result type is
                    // never examined.
                    ToyLog.dd("signInWithAuthInfo:failed | code=${result.errorCode}, message=${result.errorText}")
                    continuation.safeResume(
                        Result.failure(
                            NUIError(
                                result.errorCode,
                                result.errorText,
                                result.errorDetail
                            )
                        )
                    )
                    return@signInWithAuthInfo
                }

                // A successful result is expected to be a login result.
                val loginData = result as? ToyLoginResult
                if (loginData == null) {
                    // The log and the error both carry the runtime class's simple name. loginData
                    // is used only for this type check.
                    ToyLog.dd("signInWithAuthInfo:failed | reason=unexpectedResultType, resultType=${result::class.java.simpleName}")
                    continuation.safeResume(
                        Result.failure(
                            InAppAccountError.unexpectedLoginResultType(result::class.java.simpleName)
                        )
                    )
                    return@signInWithAuthInfo
                }

                // The session returned to the caller comes from the repository, not from the
                // callback result. So a login that reports success but leaves no current session
                // still fails.
                val currentSession = sessionRepository.getCurrentSession()
                if (currentSession == null) {
                    ToyLog.dd("signInWithAuthInfo:failed | reason=validSessionNotFound")
                    continuation.safeResume(
                        Result.failure(
                            InAppAccountError.unknown("No valid session found after login")
                        )
                    )
                    return@signInWithAuthInfo
                }

                // Caching is best effort. If no in-app-account session exists, the call still
                // succeeds, and the value returned is currentSession, not the cached session.
                val validSessionForInAppAccount =
                    sessionRepository.getValidSessionForInAppAccount()
                if (validSessionForInAppAccount != null) {
                    accountCacheRepository.saveAccount(validSessionForInAppAccount)
                    ToyLog.dd("signInWithAuthInfo:cached | userId=${validSessionForInAppAccount.getUserId()}")
                }

                continuation.safeResume(
                    Result.success(currentSession)
                )
            }
        }

    /**
     * Passes both term lists to NUIAuth.updateV2Policy and suspends until its callback runs.
     */
    override suspend fun updateV2Policy(
        activity: Activity,
        loginTermsList: List<NXToyTerm>,
        newTermsList: List<NXToyTerm>
    ): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            NUIAuth.updateV2Policy(activity, loginTermsList, newTermsList) {
                // Resumes with success whenever the callback runs. Nothing the callback might pass
                // is inspected, so this method reports no failure of its own.
                continuation.safeResume(Result.success(Unit))
            }
        }
}
