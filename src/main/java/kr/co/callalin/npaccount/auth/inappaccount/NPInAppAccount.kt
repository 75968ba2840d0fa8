package kr.co.callalin.npaccount.auth.inappaccount

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPStringUtil as NXStringUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.inappaccount.NUIInAppAccount
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import java.util.concurrent.CopyOnWriteArrayList
import kr.co.callalin.npaccount.auth.NXPLoginViewDelegateImpl
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.account.NPInAppAccountInfo
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.toy.listener.NPListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 인앱어카운트 관리 클래스 (NPInAppAccount)
 *
 * 인앱어카운트를 사용하게 되면 이전에 기존에 로그인 했던 계정들을 캐시에 저장해 두었다가
 * 다시 로그인을 할때 저장해둔 계정들을 유저가 선택해서 쉽게 로그인 할 수 있도록 도와준다.
 *
 * 1. 로그인 성공후 계정 캐시저장 (수동)
 * 2. 계정 캐시저장 여부 확인
 * 3. 캐시된 계정리스트 반환
 * 4. 캐시된 계정정보 삭제
 * 5. 캐시된 계정정보 모두삭제 지원
 * 6. 캐시된 계정정보 변경옵저버 추가
 * 7. 캐시된 계정정보 변경옵저버 삭제
 * 8. 캐시된 계정으로 로그인
 * 9. 캐시된 계정 로그인 UI 표시
 * 10. DisplayName 변경
 */
@ExcludeFromDocs
class NPInAppAccount {

    private val nuiInAppAccount: NUIInAppAccount = NUIInAppAccount()

    // 여러 스레드에서 접근 가능한 옵저버 목록
    internal val observerList: MutableList<NPInAppAccountObserver> = CopyOnWriteArrayList()

    /**
     * SupervisorJob keeps this scope alive when one launched notification fails, so later cache
     * changes are still delivered.
     */
    private val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    init {
        // Every cache change posts one notification to the main thread, so observers are always
        // called on the main thread, whatever thread raised the change.
        nuiInAppAccount.addInAppAccountObserver {
            // 메인스코프에서 캐시 변경을 옵저버들에게 통지
            mainScope.launch {
                observerList.forEach { obs ->
                    obs.didChangeCache(getInAppAccountInfoList())
                }
            }
        }
    }

    companion object {
        /**
         * Volatile makes an instance published inside the synchronized block visible to threads
         * that read it on the unlocked fast path.
         */
        @Volatile
        private var instance: NPInAppAccount? = null

        @JvmStatic
        fun getInstance(): NPInAppAccount {
            // Double-checked: the second null check inside the lock stops two racing callers from
            // each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: NPInAppAccount().also { instance = it }
            }
        }
    }

    // region 비노출 기능들
    /**
     * 세션 리스트로부터 계정 정보 리스트를 얻는다.
     */
    private fun inAppAccountInfoListWithSession(sessions: List<NXToySession>): List<NPInAppAccountInfo> {
        return sessions.map { session ->
            ToyLog.dd("[NPInAppAccount] inAppAccountInfoListWithSession: $session")
            // A null emailId becomes "", so masking and the info object never receive null.
            val email = session.emailId ?: ""
            NPInAppAccountInfo(
                guid = session.userId,
                npToken = session.nptoken ?: "",
                email = email,
                maskedEmail = NXStringUtil.getMaskedEmail(email),
                loginType = session.type,
                platformUserID = findPlatformUserId(session),
            )
        }
    }

    // platformUserId를 찾기위한 내부 전용 메서드
    private fun findPlatformUserId(session: NXToySession): String{
        // A non-positive nexonSn yields "" no matter what memberSNForAutoSignIn holds. Otherwise a
        // positive auto-sign-in SN wins. For example, nexonSn 10 with memberSN 20 gives "20", and
        // nexonSn 10 with memberSN 0 gives "10".
        if(session.nexonSn <= 0)
            return ""
        if(session.memberSNForAutoSignIn > 0)
            return session.memberSNForAutoSignIn.toString()
        return session.nexonSn.toString()
    }

    private fun dispatchGuestUserCanceled(callback: NPListener) {
        // Sent when the guest alert is closed, so the caller always gets exactly one result from
        // that path.
        callback.onResult(ToyLoginResult(AuthErrorCode.InAppAccountUserCanceled.value, "inAppAccount user canceled", "", 0))
    }

    // 링크 계정 얼럿 표시
    private fun showGuestLinkAccountAlert(activity: Activity, dismiss: () -> Unit, accountLink: () -> Unit) {
        val localizedContext = NUILocaleManager.localizedContext(activity)
        val alert = NUIAlertDialog(activity)
        val mes = localizedContext.getString(R.string.npres_guest_account_link_required)
        alert.setMessage(mes)
        alert.setNegativeButton(localizedContext.getString(R.string.nplogin_close_btn)) {
            dismiss()
        }
        alert.setPositiveButton(localizedContext.getString(R.string.npres_account_menu_link_account_btn)) {
            // 공통 계정메뉴 오픈
            accountLink()
        }
        alert.show()
    }
    // endregion

    /**
     * 인앱어카운트에서 사용하는 옵저버 등록
     *
     * @param observer
     * @return false : 이미 존재하는 oservable // true : 신규 삽입됨
     */
    fun addInAppAccountChangeObserver(observer: NPInAppAccountObserver): Boolean {
        // Returns false for an observer already registered, so it is never notified twice.
        // CopyOnWriteArrayList.add returns true for a new one.
        return if(observerList.contains(observer)){
            false
        } else observerList.add(observer)
    }

    /**
     * 캐시된 계정으로 게임로그인을 진행 (GUID를 사용)
     * @param activity 현재 activity
     * @param guid 사용자 GUID
     * @param listener 결과 리스너
     */
    fun changeInAppAccount(activity: Activity, guid: String, listener: (NXToyResult) -> Unit) {
        // 캐시된 계정으로부터 고유키 찾고 NUIInAppAccount에 위임
        val uniqueInfo = nuiInAppAccount.getCachedAccount(guid)

        // An unknown guid fails at once with INVALID_NPSN and a localized message. No UI is shown
        // and nothing is delegated.
        if (uniqueInfo == null) {
            val localizedContext = NUILocaleManager.localizedContext(activity)
            // 캐시된 계정을 찾을수 없음
            listener(ToyLoginResult(NXToyErrorCode.INVALID_NPSN.value, localizedContext.getString(
                R.string.npres_inapp_change_account_invalid_npsn), "", 0))
            return
        }

        // 중복로그인 확인
        val currentSession = NXToySessionManager.getInstance().validSession

        // Choosing the account that is already logged in is rejected with ALREADY_LOGIN, before
        // any login UI is started.
        if (currentSession != null && currentSession.userId == uniqueInfo.userId) {
            // 중복 로그인
            val localizedContext = NUILocaleManager.localizedContext(activity)
            listener(ToyLoginResult(NXToyErrorCode.ALREADY_LOGIN.value, localizedContext.getString(
                R.string.npres_already_login), "", 0))
            return
        }
        
        nuiInAppAccount.changeInAppAccount(
            activity = activity,
            cacheInfo = uniqueInfo,
            loginDisplay = NXPLoginViewDelegateImpl(),
            callback = object: NUIInAppAccount.ChangeAccountCallback {
                override fun onSuccess(loginResult: ToyLoginResult) {
                    listener(loginResult)
                }

                override fun onFailure(error: NUIError) {
                    // NUIError is mapped one to one into code, message and detail, so callers
                    // receive a single result type for success and failure.
                    val failure = ToyLoginResult(error.code, error.message, error.detail, 0)
                    listener(failure)
                }
            }
        )
    }

    /**
     * 인앱어카운트 캐시가 가능한 상태인지 확인
     * @return 인앱 어카운트 캐시 가능 상태
     */
    fun checkCacheable(): Boolean {
        return nuiInAppAccount.checkCacheable()
    }

    /**
     * 현재 계정 세션 종료
     */
    fun clearCurrentUser() {
        nuiInAppAccount.clearCurrentUser()
    }

    /**
     * 인앱어카운트에 저장되어 있는 계정 정보 리스트를 얻는다.
     */
    fun getInAppAccountInfoList(): List<NPInAppAccountInfo> {
        // The cache is re-read and mapped on every call, so the returned list reflects the cache
        // at call time.
        return inAppAccountInfoListWithSession(nuiInAppAccount.cachedAccountList)
    }

    /**
     * 현재 유저를 인앱어카운트 캐시로 이전한다.
     */
    fun migrateCurrentUserToInAppAccountCache() {
        nuiInAppAccount.migrateCurrentUserToInAppAccountCache()
    }

    /**
     * 저장되어 있는 모든 계정 정보를 삭제한다.
     */
    fun removeAllInAppAccountInfo() {
        nuiInAppAccount.removeAllCachedAccounts()
    }

    /**
     * 인앱어카운트에서 사용하는 옵저버 삭제
     */
    fun removeInAppAccountChangeObserver(observer: NPInAppAccountObserver): Boolean {
        // 옵저버 삭제
        return observerList.remove(observer)
    }

    /**
     * 저장되어 있는 계정 GUID 로 계정 정보를 삭제한다.
     *
     * @param guid 사용자 GUID
     */
    fun removeInAppAccountInfo(guid: String): Boolean {
        // Removal needs the cached entry looked up by guid. An unknown guid returns false without
        // touching the cache.
        val target = nuiInAppAccount.getCachedAccount(guid)
        if (target != null) {
            // 삭제 시도
            return nuiInAppAccount.removeCachedAccount(target)
        }
        // 해당 guid의 세션을 가진 계정이 없음
        ToyLog.dd("[NPInAppAccount] removeInAppAccountInfo - not found session to guid: $guid")
        return false
    }

    fun saveValidSessionForInAppAccountCache() {
        nuiInAppAccount.saveValidSessionForInAppAccountCache()
    }

    fun saveValidSessionForInAppAccountCacheIfAutoCacheEnabled(){
        nuiInAppAccount.saveValidSessionForInAppAccountCacheIfAutoCacheEnabled()
    }

    fun setInAppAccountDisplayName(displayName: String): Boolean {
        return nuiInAppAccount.setInAppAccountDisplayName(displayName)
    }

    /**
     * 캐시된 계정 로그인 UI 표시
     * @param activity 현재 activity
     * @param callback 결과 리스너
     */
    fun showInAppAccountDialog(
        activity: Activity,
        callback: NPListener
    ) {
        // 게스트 계정 사용불가인 경우 처리
        val inSession = NXToySessionManager.getInstance().validSession
        // A valid guest session cannot open the cached-account dialog. The user may only close,
        // which reports user-canceled, or open the account menu.
        if (inSession != null && inSession.type == NXToyLoginType.LoginTypeGuest.value) {
            ToyLog.dd("[NPInAppAccount] showInAppAccountDialog - guest account not supported")
            // 유효한 계정이 존재하는데 게스트 계정인경우 -> 계정링크 메뉴페이지
            showGuestLinkAccountAlert(
                activity,
                dismiss = {
                    dispatchGuestUserCanceled(callback)
                },
                accountLink = {
                    // 공통 계정메뉴 오픈
                    NXToyAuthManager.getInstance().showAccountMenu(activity) {
                        // The session is re-cached only after the account menu succeeds. The
                        // callback receives the menu result whether it succeeded or failed.
                        if (it.errorCode == NXToyErrorCode.SUCCESS.value) {
                            // 캐시 재등록 시도
                            nuiInAppAccount.saveValidSessionForInAppAccountCache()
                        }
                        // 콜백 발송
                        callback.onResult(it)
                    }
                }
            )
            return
        }

        nuiInAppAccount.showInAppAccountDialog(
            activity = activity,
            loginDisplay = NXPLoginViewDelegateImpl(),
            callbackListener = object: NUIInAppAccount.ChangeAccountCallback {
                override fun onSuccess(loginResult: ToyLoginResult) {
                    callback.onResult(loginResult)
                }

                override fun onFailure(error: NUIError) {
                    // Same mapping as in changeInAppAccount, so dialog failures reach NPListener
                    // as ToyLoginResult.
                    val failure = ToyLoginResult(error.code, error.message, error.detail, 0)
                    callback.onResult(failure)
                }
            }
        )
    }
}
