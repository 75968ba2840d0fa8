/*
 * Wraps the community screen and its new-post counter in static calls that report back through
 * listener objects. showCommunity stores the caller's three listeners in companion-level fields
 * and passes fixed callbacks to NUICommunity, and those callbacks read the fields when the screen
 * reports a banner click, a close or a failure. A close or a failure clears all three fields, so
 * the listeners last for one screen session, and a later showCommunity replaces any that are still
 * held. getCommunityAlarmInfo keeps its listener only long enough to deliver one
 * NXPCommunityAlarmInfoResult.
 */
package kr.co.callalin.npaccount.community

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunity
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.listener.NPBannerClickListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener
import kr.co.callalin.toy.listener.NPListener

class NPCommunity {
    companion object {
        /**
         * These fields are shared by all callers, so a second showCommunity before the first
         * screen closes overwrites them, and the earlier listeners receive no further events.
         */
        private var closeListener: NPCloseListener? = null
        private var bannerClickListener: NPBannerClickListener? = null
        private var failedListener: NPListener? = null
        private var alarmInfoListener: NXPCommunityAlarmInfoListener? = null

        private val bannerClickCallback: (String) -> Unit = { meta ->
            bannerClickListener?.onClickBanner(meta)
        }

        /**
         * An NXToyCloseResult is built only when a close listener is set, with a null screen name
         * turned into an empty string. The listeners are cleared whether or not one was set.
         */
        private val closeCallback: (Int, String?) -> Unit = { requestTag, screenName ->
            closeListener?.let {
                val result = NXToyCloseResult().apply {
                    this.screenName = screenName.orEmpty()
                    this.requestTag = requestTag
                }
                it.onClose(result)
            }
            clearListeners()
        }

        /**
         * Receives the application context from showCommunity and uses it only to look up the
         * localized error text.
         */
        private fun failedCallback(context: Context): (NXPError) -> Unit = { nxpError ->
            failedListener?.let {
                val result = NXToyResult().apply {
                    errorCode = convertForClientErrorCode(nxpError)
                    errorText = getErrorText(context, nxpError)
                    errorDetail = nxpError.errorDetail ?: ""
                    requestTag = NXToyRequestTag.ShowCommunity.value
                }
                it.onResult(result)
            }
            clearListeners()
        }

        /**
         * An error takes precedence: newRecordNum is then ignored, and the result is filled from
         * the error's code, text and detail.
         */
        private val alarmInfoCallback: (Int, NXPError?) -> Unit = { newRecordNum, e ->
            val result = if (e != null) {
                NXPCommunityAlarmInfoResult(e.errorCode, e.errorText, e.errorDetail)
            } else {
                NXPCommunityAlarmInfoResult().apply {
                    this.result.newRecordNum = newRecordNum
                }
            }

            alarmInfoListener?.onResult(result)
            alarmInfoListener = null
        }

        @JvmOverloads

        /**
         * 게시글 작성 및 상세보기 등 커뮤니티 기능을 제공하는 함수
         *
         * @param activity Activity
         * @param meta 커뮤니티 화면에 전달하는 값, 아무 값도 할당하지 않을 수 있음
         * @param bannerClickListener 배너 클릭 시 이벤트 처리 리스너
         * @param closeListener 커뮤니티 닫을 때 이벤트 처리 리스너
         * @param failedListener 커뮤니티 실패시 이벤트 처리 리스너
         * @param callback NUICommunity에 그대로 전달되는 콜백
         */
        fun showCommunity(
            activity: Activity,
            meta:Map<String, String> = mapOf(),
            bannerClickListener: NPBannerClickListener?,
            closeListener: NPCloseListener?,
            failedListener: NPListener?,
            callback: ((Boolean) -> Unit)? = null
        ) {
            this.bannerClickListener = bannerClickListener
            this.closeListener = closeListener
            this.failedListener = failedListener

            NUICommunity.showCommunity(
                activity,
                meta,
                bannerClickCallback, closeCallback, failedCallback(activity.applicationContext), { callback?.invoke(true) }
            )
        }

        private fun clearListeners() {
            bannerClickListener = null
            closeListener = null
            failedListener = null
        }

        /**
         * Codes below 100 are shifted by adding the COMMUNITY_NOT_AVAILABLE code, so error 5
         * becomes that code plus 5. Codes of 100 or more pass through unchanged.
         */
        private fun convertForClientErrorCode(nxpError: NXPError): Int {
            return if (nxpError.errorCode < 100) {
                nxpError.errorCode + NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.getCode()
            } else {
                nxpError.errorCode
            }
        }

        private fun getErrorText(context: Context, nxpError: NXPError): String {
            // Only the TOYSERVER_AUTH_NOT_VALID code is replaced by the localized user-info
            // failure string, and every other error keeps its own text.
            return if (nxpError.errorCode == NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode()) {
                NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)
            } else {
                nxpError.errorText.toString()
            }
        }

        /**
         * 커뮤니티 새로운 글의 총 갯수를 받아오는 함수
         *
         * @param context Context
         * @param listener 새로운 글 갯수를 받아오기 위한 리스너
         */
        fun getCommunityAlarmInfo(context: Context, listener: NXPCommunityAlarmInfoListener) {
            // The listener is stored just before alarmInfoCallback runs, and that callback sets it
            // back to null after delivery, so each request reports once to its own listener.
            NUICommunity.getCommunityAlarmInfo(context.applicationContext, { newRecordNum: Int, e: NXPError? ->
                alarmInfoListener = listener
                alarmInfoCallback(newRecordNum, e)
            })
        }
    }
}
