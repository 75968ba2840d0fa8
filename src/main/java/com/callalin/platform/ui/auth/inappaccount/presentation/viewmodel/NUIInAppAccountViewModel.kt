package com.callalin.platform.ui.auth.inappaccount.presentation.viewmodel

import android.app.Activity

import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.delegate.NUILoginViewDelegate
import com.callalin.platform.ui.auth.inappaccount.domain.model.InAppAccountError
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.CachedAccountsResult
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.ChangeAccountFlowUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetCachedAccountsUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetCurrentSessionUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.GetMaxCacheableCountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.RemoveCachedAccountUseCase
import com.callalin.platform.ui.auth.inappaccount.domain.usecase.SaveValidSessionUseCase
import com.callalin.platform.ui.auth.inappaccount.presentation.model.NUIAccountState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 인게임 계정 화면 ViewModel
 *
 * 캐시된 계정 목록 로드, 계정 변경 플로우 관리, 유효 세션 저장을 담당합니다.
 */
internal class NUIInAppAccountViewModel(
    private val getCachedAccountsUseCase: GetCachedAccountsUseCase,
    private val changeAccountFlowUseCaseFactory: (NUILoginViewDelegate, Activity) -> ChangeAccountFlowUseCase,
    private val removeCachedAccountUseCase: RemoveCachedAccountUseCase,
    private val getMaxCacheableCountUseCase: GetMaxCacheableCountUseCase,
    private val saveValidSessionUseCase: SaveValidSessionUseCase,
    private val getCurrentSessionUseCase: GetCurrentSessionUseCase
) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate starts the
     * block at once when already on the main thread. After clear(), launched blocks never run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** 계정 목록 상태 */
    private val _accountListState = MutableStateFlow<NUIAccountState<CachedAccountsResult>>(NUIAccountState.Idle)
    val accountListState = _accountListState.asStateFlow()

    /** 계정 변경 상태 */
    private val _changeState = MutableStateFlow<NUIAccountState<NXToySession>>(NUIAccountState.Idle)
    val changeState = _changeState.asStateFlow()

    /**
     * 현재 세션 조회
     */
    fun getCurrentSession(): NXToySession? {
        return getCurrentSessionUseCase.execute()
    }

    /**
     * 최대 캐시 가능 개수 반환
     */
    fun getMaxCacheableCount(): Int {
        return getMaxCacheableCountUseCase.execute()
    }

    /**
     * 캐시된 계정 목록 로드
     * UseCase 실패 시 NUIError로 매핑
     */
    fun loadAccounts() {
        // The use case runs synchronously, so Loading is replaced at once. Because StateFlow keeps
        // only the latest value, collectors may never see Loading.
        _accountListState.value = NUIAccountState.Loading
        getCachedAccountsUseCase.execute().fold(
            onSuccess = { result ->
                _accountListState.value = NUIAccountState.Success(result)
            },
            onFailure = { throwable ->
                val error = InAppAccountError.fromThrowable(throwable)
                ToyLog.dd("loadAccounts:failed | code=${error.code}, message=${error.message}")
                _accountListState.value = NUIAccountState.Error(error)
            }
        )
    }

    /**
     * 계정 변경 플로우 시작
     * 이미 로딩 중이면 무시하며, 성공 시 최종 세션을 emit
     * 
     * @param session 변경 대상 세션
     * @param loginViewDelegate 로그인 뷰 위임 인터페이스
     * @param activity Activity context
     */
    fun changeAccount(
        session: NXToySession,
        loginViewDelegate: NUILoginViewDelegate,
        activity: Activity
    ) {
        // A second call while a change is running is dropped. Loading is set synchronously before
        // the launch, so a repeat call on the same thread sees it. After Success or Error, a new
        // change may start.
        if (_changeState.value is NUIAccountState.Loading) {
            ToyLog.dd("changeAccount:ignored | reason=alreadyLoading")
            return
        }
        _changeState.value = NUIAccountState.Loading

        // The use case is built on each call so that every flow uses the delegate and activity
        // passed to that call.
        val changeAccountFlowUseCase = changeAccountFlowUseCaseFactory(
            loginViewDelegate,
            activity
        )
        
        scope.launch {
            changeAccountFlowUseCase.execute(session).fold(
                onSuccess = { changeAccountFlowResult ->
                    _changeState.value = NUIAccountState.Success(changeAccountFlowResult.finalSession)
                },
                onFailure = { throwable ->
                    val nuiError = InAppAccountError.fromThrowable(throwable)
                    ToyLog.dd("changeAccount:failed | code=${nuiError.code}, message=${nuiError.message}")
                    _changeState.value = NUIAccountState.Error(nuiError)
                }
            )
        }
    }

    /**
     * 단일 계정 제거 후 계정 목록 다시 로드
     * 
     * @param session 제거할 계정의 세션
     * @param expireServerToken 서버 토큰 만료 여부
     */
    fun removeAccount(session: NXToySession, expireServerToken: Boolean = true) {
        removeCachedAccountUseCase.execute(session, expireServerToken)
        // The list is reloaded after the removal finishes, so the new state no longer includes the
        // removed account.
        loadAccounts()
    }

    /**
     * 계정 변경 상태 초기화
     *
     * 상태를 Idle로 복구.
     */
    fun resetChangeState() {
        // Setting Idle lets the UI treat Success or Error as a one-time result, so collecting
        // again does not handle it twice.
        _changeState.value = NUIAccountState.Idle
    }

    /**
     * 유효 세션 저장
     */
    fun saveValidSession() {
        saveValidSessionUseCase.execute()
    }

    /**
     * ViewModel 정리 (CoroutineScope 취소)
     */
    fun clear() {
        scope.cancel()
    }
}
