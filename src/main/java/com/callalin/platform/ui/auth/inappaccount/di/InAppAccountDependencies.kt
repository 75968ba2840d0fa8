/*
 * Builds the InAppAccount repositories once per process and assembles use cases, the auth service
 * and the view model from them. getInstance creates a single instance through createDefault, so
 * later callers share the same five repository objects. Each create method returns a new object on
 * every call, wired to those shared repositories. createViewModel passes a factory lambda instead
 * of a built flow use case, because that flow needs a login view delegate and an Activity that are
 * supplied later. createChangeAccountFlowUseCase builds one AuthService and passes that same
 * object to the OTP, finalize and flow use cases.
 */
package com.callalin.platform.ui.auth.inappaccount.di

import android.app.Activity

import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.inappaccount.data.repository.AccountCacheRepositoryImpl
import com.callalin.platform.ui.auth.inappaccount.data.repository.CredentialRepositoryImpl
import com.callalin.platform.ui.auth.inappaccount.data.repository.OtpRepositoryImpl
import com.callalin.platform.ui.auth.inappaccount.data.repository.SessionRepositoryImpl
import com.callalin.platform.ui.auth.inappaccount.data.repository.TermsRepositoryImpl
import com.callalin.platform.ui.auth.inappaccount.data.service.AuthServiceImpl
import com.callalin.platform.ui.auth.inappaccount.domain.repository.AccountCacheRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.CredentialRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.OtpRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository
import com.callalin.platform.ui.auth.inappaccount.domain.repository.TermsRepository
import com.callalin.platform.ui.auth.inappaccount.domain.service.AuthService
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.AuthenticateOtpUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.ChangeAccountFlowUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.ChangeAccountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.CheckOtpRequirementUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.ClearCurrentUserUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.FinalizeAccountChangeUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetCachedAccountsUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetCurrentSessionUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetMaxCacheableCountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.MigrateCurrentUserUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.RemoveCachedAccountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.SaveValidSessionUseCase
import com.callalin.platform.ui.auth.inappaccount.presentation.viewmodel.NUIInAppAccountViewModel

/**
 * InAppAccount 기능의 의존성 주입을 담당하는 클래스.
 *
 * 이 클래스는 InAppAccount 관련 UseCase, Repository, Service 등의 생성과 의존성 주입을
 * 중앙화하여 관리합니다.
 */
internal class InAppAccountDependencies {

    /**
     * Holds the lazily created singleton. The private constructor makes getInstance the only way
     * to get an instance from outside the class.
     */
    companion object {

        /** 전역 싱글톤 인스턴스 (lazy 초기화) */
        @Volatile
        private var instance: InAppAccountDependencies? = null

        /**
         * 싱글톤 인스턴스를 반환합니다.
         * 처음 호출 시에만 인스턴스를 생성합니다.
         */
        @JvmStatic
        fun getInstance(): InAppAccountDependencies {
            // Uses double-checked locking. The first read of the volatile field skips the lock
            // once the instance exists. The second check inside synchronized ensures that two
            // threads racing on the first call still create only one instance.
            return instance ?: synchronized(this) {
                // The instance is stored with also before it is returned, so the creating thread
                // and all later callers see the same object.
                instance ?: createDefault().also { instance = it }
            }
        }

        /**
         * 기본 설정으로 InAppAccountDependencies 인스턴스를 생성합니다.
         */
        private fun createDefault(): InAppAccountDependencies {
            // Default wiring uses the no-argument implementations. A different repository set can
            // only be supplied by changing this method, since the constructor is private.
            return InAppAccountDependencies(
                accountCacheRepository = AccountCacheRepositoryImpl(),
                sessionRepository = SessionRepositoryImpl(),
                credentialRepository = CredentialRepositoryImpl(),
                termsRepository = TermsRepositoryImpl(),
                otpRepository = OtpRepositoryImpl()
            )
        }
    }

    // === Core Dependencies ===
    val accountCacheRepository: AccountCacheRepository
    /**
     * These repository fields are assigned once in the constructor and never reassigned, so every
     * use case and service built from this instance shares the same repository objects.
     */
    val sessionRepository: SessionRepository
    val credentialRepository: CredentialRepository
    val termsRepository: TermsRepository
    val otpRepository: OtpRepository

    /**
     * Creates an instance with the given repositories
     */
    private constructor(
        accountCacheRepository: AccountCacheRepository,
        sessionRepository: SessionRepository,
        credentialRepository: CredentialRepository,
        termsRepository: TermsRepository,
        otpRepository: OtpRepository
    ) {
        this.accountCacheRepository = accountCacheRepository
        this.sessionRepository = sessionRepository
        this.credentialRepository = credentialRepository
        this.termsRepository = termsRepository
        this.otpRepository = otpRepository
    }

    /**
     * Creates AuthService with the given login view delegate
     */
    fun createAuthService(
        loginViewDelegate: NUILoginViewDelegate
    ): AuthService {
        // Creates a fresh AuthServiceImpl on each call. Two calls give two distinct services that
        // still share the session and account cache repositories.
        return AuthServiceImpl(
            loginViewDelegate,
            sessionRepository,
            accountCacheRepository
        )
    }

    /**
     * Creates ViewModel with all dependencies
     */
    fun createViewModel(): NUIInAppAccountViewModel {
        // The list, remove, max-count, save and session use cases are built once when the view
        // model is created. The flow use case is built only when the view model invokes the
        // lambda, and each invocation builds a new flow use case with its own AuthService.
        return NUIInAppAccountViewModel(
            getCachedAccountsUseCase = createGetCachedAccountsUseCase(),
            changeAccountFlowUseCaseFactory = { loginViewDelegate, activity ->
                createChangeAccountFlowUseCase(loginViewDelegate, activity)
            },
            removeCachedAccountUseCase = createRemoveCachedAccountUseCase(),
            getMaxCacheableCountUseCase = createGetMaxCacheableCountUseCase(),
            saveValidSessionUseCase = createSaveValidSessionUseCase(),
            getCurrentSessionUseCase = createGetCurrentSessionUseCase()
        )
    }

    fun createChangeAccountFlowUseCase(
        loginViewDelegate: NUILoginViewDelegate,
        activity: Activity
    ): ChangeAccountFlowUseCase {
        // This one AuthService is reused for OTP authentication, finalization and the flow itself,
        // so all steps of one account change go through the same service object.
        val authService = createAuthService(loginViewDelegate)
        // AuthenticateOtpUseCase is constructed inline here with the activity and the shared
        // authService, rather than through a separate create method.
        return ChangeAccountFlowUseCase(
            activity = activity,
            checkOtpRequirementUseCase = createCheckOtpRequirementUseCase(),
            authenticateOtpUseCase = AuthenticateOtpUseCase(activity, authService),
            changeAccountUseCase = createChangeAccountUseCase(),
            finalizeAccountChangeUseCase = createFinalizeAccountChangeUseCase(activity, authService),
            authService = authService,
            sessionRepository = sessionRepository,
            credentialRepository = credentialRepository
        )
    }

    fun createChangeAccountUseCase(
    ): ChangeAccountUseCase {
        // Receives every repository except the OTP repository. OTP checking is handled separately
        // by CheckOtpRequirementUseCase in the flow.
        return ChangeAccountUseCase(
            sessionRepository = sessionRepository,
            credentialRepository = credentialRepository,
            accountCacheRepository = accountCacheRepository,
            termsRepository = termsRepository
        )
    }

    fun createGetCachedAccountsUseCase(): GetCachedAccountsUseCase {
        return GetCachedAccountsUseCase(accountCacheRepository, sessionRepository)
    }

    fun createCheckOtpRequirementUseCase(): CheckOtpRequirementUseCase {
        // Of the use cases built in this class, this is the only one that receives the OTP
        // repository.
        return CheckOtpRequirementUseCase(otpRepository)
    }

    fun createFinalizeAccountChangeUseCase(
        activity: Activity,
        authService: AuthService
    ): FinalizeAccountChangeUseCase {
        // Takes authService from the caller instead of calling createAuthService. This lets the
        // flow pass in its own service so finalization does not get a second instance.
        return FinalizeAccountChangeUseCase(
            activity = activity,
            sessionRepository = sessionRepository,
            accountCacheRepository = accountCacheRepository,
            authService = authService
        )
    }

    fun createRemoveCachedAccountUseCase(): RemoveCachedAccountUseCase {
        return RemoveCachedAccountUseCase(accountCacheRepository, sessionRepository)
    }

    fun createMigrateCurrentUserUseCase(): MigrateCurrentUserUseCase {
        return MigrateCurrentUserUseCase(sessionRepository, accountCacheRepository)
    }

    fun createClearCurrentUserUseCase(): ClearCurrentUserUseCase {
        return ClearCurrentUserUseCase(sessionRepository, accountCacheRepository)
    }

    fun createGetCurrentSessionUseCase(): GetCurrentSessionUseCase {
        return GetCurrentSessionUseCase(sessionRepository)
    }

    fun createSaveValidSessionUseCase(): SaveValidSessionUseCase {
        // Both the session repository and the account cache repository are passed in, while
        // GetCurrentSessionUseCase below receives only the session repository.
        return SaveValidSessionUseCase(sessionRepository, accountCacheRepository)
    }

    fun createGetMaxCacheableCountUseCase(): GetMaxCacheableCountUseCase {
        // Receives only the account cache repository.
        return GetMaxCacheableCountUseCase(accountCacheRepository)
    }
}
