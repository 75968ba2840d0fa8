/*
 * Opens a community dialog and its related popups, and reports new-record counts, using
 * NXPCommunity network calls. showCommunity first stores the caller's three listeners in companion
 * fields and checks for a valid session. It then fetches community info for the device country and
 * may show a region-change alert or apply a once-per-day limit. Finally showDialog builds an
 * NUICommunityDialog wired to those listeners and to regionChangeListener, which refetches data
 * and restarts the same dialog when the region changes. Maintenance and restricted-country errors
 * become a maintenance dialog or a coming-soon popup, and other errors go to the failed listener.
 * A per-country cache of community ids, NXPCommunity's last access id and alert flag, and one JSON
 * record in common preferences are shared state across these paths.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.content.Context
import android.view.View
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPActivityUtil as NXActivityUtil
import com.callalin.core_ktx.core.utils.NXPCharUtil as NXCharUtil
import com.callalin.core_ktx.core.utils.NXPDateUtil as NXDateUtil
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Community
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityResponse
import com.callalin.core_ktx.core.networking.rpcs.community.response.NXPGetCommunityThreadsResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.boara.response.NXPNewRecordNumResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.security.NUISecurity
import com.callalin.platform.ui.util.NUILocaleManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Holds no instance state: every member sits in the companion object, so the listeners and the id
 * cache are shared by every caller in the process.
 */
class NUICommunity {
    companion object {
        /**
         * These three listeners are replaced by each showCommunity call and read only when
         * showDialog builds a dialog. If two calls overlap, a dialog built later gets the
         * listeners of the most recent call.
         */
        private var bannerClickListener: ((String) -> Unit)? = null
        private var closeListener: ((Int, String?) -> Unit)? = null
        /**
         * Besides showDialog, regionChangeListener reads this field through getFailedListener when
         * a region move fails.
         */
        private var failedListener: ((NXPError) -> Unit)? = null

        fun getBannerClickListener(): ((String) -> Unit)? = bannerClickListener

        fun getCloseListener(): ((Int, String?) -> Unit)? = closeListener

        fun getFailedListener(): ((NXPError) -> Unit)? = failedListener

        fun setBannerClickListener(listener: ((String) -> Unit)?) {
            bannerClickListener = listener
        }

        fun setCloseListener(listener: ((Int, String?) -> Unit)?) {
            closeListener = listener
        }

        fun setFailedListener(listener: ((NXPError) -> Unit)?) {
            failedListener = listener
        }

        /**
         * Resolves a community id and reports its new-record count through callback as (count,
         * error), with count 0 on every failure. Without a valid session it reports
         * TOYSERVER_AUTH_NOT_VALID with a localized message and sends no request.
         */
        fun getCommunityAlarmInfo(
            context: Context,
            callback: (Int, NXPError?) -> Unit
        ) {
            val session = NXToySessionManager.getInstance().validSession
            if (session == null) {
                callback.invoke(
                    0,
                    NXPError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)
                    )
                )
                return
            }
            // Cached ids are keyed by the device country code, so each country has its own entry.
            val countryCode = NXPDevice.getCountry().countryCode
            // 캐시된 id 가 없으면 마지막 접속 id 사용
            var id = cachedCommunityIdMap[countryCode]
                ?: if (NXPCommunity.lastAccessCommunityId > 0L) NXPCommunity.lastAccessCommunityId else 0L
            // Example: nothing is cached for the country and lastAccessCommunityId is 0, so id is
            // 0 and community info is fetched to learn the real id. A cached 0, which
            // showCommunity stores when parsing fails, also takes this path, because the elvis
            // fallback applies only to a missing key. A cached 42 skips the fetch and goes
            // straight to the count for 42.
            if (id <= 0L) {
                NXPCommunity.fetchCommunityInfo(
                    countryCode = countryCode,
                    communityId = id,
                    callback = object : NXPNetworkCallback<NXPGetCommunityResponse> {
                        override fun onSuccess(response: NXPGetCommunityResponse) {
                            // Caching the returned id before continuing lets the next call for
                            // this country skip the info fetch. The call that follows goes to the
                            // overload taking a communityId, not back into this method.
                            id = response.communityId
                            cachedCommunityIdMap[countryCode] = id
                            getCommunityAlarmInfo(context, id, callback)
                        }

                        override fun onFailure(nxpError: NXPError) {
                            callback.invoke(0, nxpError)
                        }
                    }
                )
                return
            }
            getCommunityAlarmInfo(context, id, callback)
        }

        /**
         * Public entry for the coming-soon popup; it passes isInnerCall as false.
         */
        @JvmOverloads
        fun showComingSoonPopup(
            activity: Activity,
            onClose: (() -> Unit)?,
            onDialogShowed: ((NUIAlertDialog) -> Unit)? = null,
        ) {
            showComingSoonPopup(activity, false, onClose, onDialogShowed)
        }

        /**
         * community 에서 coming soon 접근 시 팝업 표출
         *
         * @param activity The activity
         * @param isInnerCall : true : 이미 community show 중 region change 같은 케이스, false : 일반적인 케이스
         * @param onClose onClose : coming soon 팝업에서 확인 또는 취소 시 동작
         */
        private fun showComingSoonPopup(
            activity: Activity,
            isInnerCall: Boolean = false,
            onClose: (() -> Unit)? = null,
            onDialogShowed: ((NUIAlertDialog) -> Unit)? = null,
        ) {
            // Dialog work is posted to the main dispatcher, so the popup appears asynchronously
            // after this returns. onDialogShowed runs right after show(), not when the user closes
            // the popup.
            CoroutineScope(Dispatchers.Main).launch {
                val dialog = NUIAlertDialog(
                    activity,
                    isCancelable = false,
                    isInnerCall = isInnerCall,
                )
                dialog.setMessage(
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_error_coming_soon))
                dialog.setPositiveButton(
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm)
                ) {
                    // onClose is attached to both the confirm button and the cancel listener, so
                    // callers get one callback whichever way the popup ends.
                    onClose?.invoke()
                }
                dialog.setOnCancelListener {
                    onClose?.invoke()
                }
                dialog.show()
                onDialogShowed?.invoke(dialog)
            }
        }

        /**
         * Overload that passes empty metaData and no onDialogShowed.
         */
        fun showCommunity(
            activity: Activity,
            bannerClick: ((String) -> Unit)?,
            close: ((Int, String?) -> Unit)?,
            failedListener: ((NXPError) -> Unit)?
        ) {
            showCommunity(activity, emptyMap(), bannerClick, close, failedListener)
        }

        /**
         * community 화면 표출
         *
         * @param activity The activity
         * @param metaData The meta data
         */
        fun showCommunity(
            activity: Activity,
            metaData: Map<String, String> = emptyMap(),
            bannerClick: ((String) -> Unit)?,
            close: ((Int, String?) -> Unit)?,
            failedListener: ((NXPError) -> Unit)?,
            onDialogShowed: ((NUICommunityDialog) -> Unit)? = null
        ) {
            // Listeners are stored before the session check, so even a call that fails at once
            // replaces those of any earlier call.
            setBannerClickListener(bannerClick)
            setCloseListener(close)
            setFailedListener(failedListener)
            val applicationContext = activity.applicationContext
            val session = NXToySessionManager.getInstance()
            // With no valid session, the error goes only to the passed failedListener and no
            // request is made.
            if (session.validSession == null) {
                val nxpError =
                    NXPError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_get_userinfo_fail),
                    )
                failedListener?.invoke(nxpError)
                return
            }

            // metaData 여부에 관계없이 무조건 호출
            NXPCommunity.fetchCommunityInfo(
                countryCode = NXPDevice.getCountry().countryCode,
                metaData = metaData,
                callback = object : NXPNetworkCallback<NXPGetCommunityResponse> {
                    override fun onSuccess(response: NXPGetCommunityResponse) {
                        // The response can arrive after the activity has finished; in that case
                        // nothing is shown and no listener is called.
                        if (NXActivityUtil.isNotRunningActivity(activity)) {
                            ToyLog.e(Community.COMMUNITY, "Failed showCommunity. Activity is not running.")
                            return
                        }
                        // The response is turned back into JSON and parsed as NUICommunityInfo
                        // with the null-serializing Gson. A parse failure is logged and yields
                        // null, and showDialog then shows nothing on this path because it gets no
                        // maintenance map either.
                        val originalJsonString = response.toJsonString().orEmptyJsonString()
                        val communityInfo = try {
                            NXPJsonUtil.serializeNullsGson.fromJson(
                                originalJsonString,
                                NUICommunityInfo::class.java
                            )
                        } catch (e: Exception) {
                            ToyLog.e(
                                DefaultCategory.COMMON,
                                "NXPJsonUtil.fromObject exception $e\n originalJsonString:$originalJsonString"
                            )
                            null
                        }
                        // The alert shows only when a previous community was opened
                        // (lastAccessCommunityId above 0), the response lists no regions, and the
                        // alert has not been shown yet. showRegionChangeAlertPopup sets that flag.
                        // This branch returns early, so it skips the id cache update and the daily
                        // limit checks below.
                        if (NXPCommunity.lastAccessCommunityId > 0 && communityInfo?.regionChangeList.isNullOrEmpty() && !NXPCommunity.regionChangeAlertShown) {
                            // A missing title becomes an empty name in the alert message.
                            val orgCommunityName = communityInfo?.userTitle ?: ""
                            // Both choices open the dialog with the same info. Declining also
                            // clears lastAccessCommunityId and resets the shown flag, so the alert
                            // condition fails on later calls until an id is stored again.
                            showRegionChangeAlertPopup(
                                activity,
                                orgCommunityName,
                                onConfirmListener = {
                                    // '계속 접속'
                                    showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                                },
                                onCancelListener = {
                                    // '접속 안함'
                                    NXPCommunity.lastAccessCommunityId = 0L
                                    NXPCommunity.regionChangeAlertShown = false
                                    showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                                },
                            )
                            return
                        }
                        // region 정보 최신화
                        cachedCommunityIdMap[NXPDevice.getCountry().countryCode] =
                            communityInfo?.communityId ?: 0L
                        // By this point the id cache for the country holds the fetched id, or 0
                        // when parsing failed. Metadata naming a thread (thread and threadId) or a
                        // board (board and boardId) skips the daily limit entirely. Only the
                        // presence of the keys is checked, not their values.
                        if ((metaData.containsKey("thread") && metaData.containsKey("threadId")) ||
                            (metaData.containsKey("board") && metaData.containsKey("boardId"))
                        ) {
                            // do nothing
                        } else {
                            // 새 시작시간이 더 크면 새 게시물이 업데이트 된 경우이기 때문에 화면을 표시하고,
                            // 같으면 추가 게시물을 표시하지 않으므로 화면을 열지 않습니다.
                            val enableDailyLimit =
                                metaData["enableDailyLimit"]?.lowercase(Locale.ROOT)
                            // The value is lowercased first, so "TRUE" or "True" also enable the
                            // limit. A missing key or any other value opens the dialog with no
                            // checks.
                            if (enableDailyLimit == "true") {
                                // 어드민 게시물 조회 성공 시
                                if (communityInfo?.lastAdminThread != null) {
                                    // isNewLastAdminThread both decides and saves. Whenever it
                                    // returns true it has already stored the new start date and
                                    // the current time, so opening again the same day with the
                                    // same thread yields false.
                                    val isNewLastAdminThread = isNewLastAdminThread(
                                        activity.applicationContext,
                                        communityInfo.communityId.toString(),
                                        communityInfo.lastAdminThread.startDate
                                    )
                                    ToyLog.d(
                                        Community.COMMUNITY,
                                        "isNewLastAdminThread=${isNewLastAdminThread}, startDate=${communityInfo.lastAdminThread.startDate}"
                                    )
                                    // True falls through to showDialog. False reports
                                    // NoticeNoNewOrLimit through the failed listener and shows
                                    // nothing.
                                    if (isNewLastAdminThread) {
                                    } else {
                                        // 제한사항 에러 리턴
                                        failedListener?.invoke(
                                            NXPError(
                                                NUICommunityErrorCode.NoticeNoNewOrLimit.value,
                                                NUILocaleManager.localizedContext(
                                                    applicationContext
                                                ).getString(R.string.npres_community_limit_showing_no_new_threads)
                                            )
                                        )
                                        return
                                    }
                                    // 어드민 게시물 조회 실패 시
                                } else {
                                    // Without admin thread data the rule is one opening per
                                    // calendar day. If the stored record was saved today or later,
                                    // NoticeNoNewOrLimit is reported. Otherwise a record with the
                                    // current time and start date 0 is saved and the dialog opens.
                                    // Example: the first open of the day saves now, and a second
                                    // open that day is refused.
                                    if (isDailyLimitWithOutLastAdminThreadInfo()) {
                                        failedListener?.invoke(
                                            NXPError(
                                                NUICommunityErrorCode.NoticeNoNewOrLimit.value,
                                                NUILocaleManager.localizedContext(
                                                    applicationContext
                                                ).getString(R.string.npres_community_limit_showing_no_new_threads)
                                            )
                                        )
                                        return
                                    } else {
                                        // 현재 시간과 게시물 시작시간 0 값으로 저장
                                        val newInfo = NewLastTimeInfo(
                                            System.currentTimeMillis() / 1000,
                                            0,
                                            NXPApplicationConfigManager.getInstance().serviceId,
                                            communityInfo?.communityId.toString()
                                        )
                                        // A saved start date of 0 means that, later the same day
                                        // and for the same service and community, any admin thread
                                        // with a positive start date counts as new in
                                        // isNewLastAdminThread.
                                        ToyLog.dd("isNewLastAdminThread: new day without lastAdminThread. saveInfo=$newInfo")
                                        NXToyCommonPreferenceController.getInstance()
                                            .setCommunityLastAdminThreadStartDate(newInfo.toJsonString())
                                    }
                                }
                            }
                        }
                        // Reached when no limit applied or when the limit allowed opening.
                        showDialog(activity, communityInfo, metaData, null, onDialogShowed)
                    }

                    override fun onFailure(nxpError: NXPError) {
                        // Maintenance builds a map from errorDetail and opens the dialog with no
                        // community info. If errorDetail lacks a required key, the map is null and
                        // showDialog logs and returns without calling any listener.
                        // RestrictCountry shows the coming-soon popup, and every other code goes
                        // straight to the failed listener.
                        val errorCode = nxpError.errorCode
                        if (errorCode == NUICommunityErrorCode.Maintenance.value) {
                            showDialog(
                                activity,
                                null,
                                null,
                                getMaintenanceInfo(nxpError.errorDetail),
                                onDialogShowed
                            )
                        } else if (errorCode == NUICommunityErrorCode.RestrictCountry.value) {
                            // The error is reported once the popup is on screen, not when it
                            // closes. onClose stays null, so closing the popup does nothing more.
                            showComingSoonPopup(activity, false, onDialogShowed = {
                                failedListener?.invoke(nxpError)
                            })
                        } else {
                            failedListener?.invoke(nxpError)
                        }
                    }
                }
            )
        }

        /**
         * Same shape as the coming-soon popup but with a different message and isInnerCall always
         * false. onClose fires on confirm or cancel, and onDialogShowed fires right after show.
         */
        @JvmOverloads
        fun showUnavailablePopup(
            activity: Activity,
            onClose: (() -> Unit)?,
            onDialogShowed: ((NUIAlertDialog) -> Unit)? = null
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                val dialog = NUIAlertDialog(
                    activity,
                    isCancelable = false,
                    isInnerCall = false,
                )
                dialog.setMessage(
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_community_error_in_baseplate))
                dialog.setPositiveButton(
                    NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm)
                ) {
                    onClose?.invoke()
                }
                dialog.setOnCancelListener {
                    onClose?.invoke()
                }
                dialog.show()
                onDialogShowed?.invoke(dialog)
            }
        }

        /**
         * Runs in a main-dispatcher coroutine, where the SDK key for the "boara" name is obtained.
         * The key is then passed with the id to fetchNewRecordNum, and the result of getSdkKey is
         * handled through its onSuccess and onFailure branches.
         */
        protected fun getCommunityAlarmInfo(
            context: Context,
            communityId: Long,
            callback: (Int, NXPError?) -> Unit
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                NUISecurity.getSdkKey(
                    context,
                    "boara"
                )
                    .onSuccess { sdkKey ->
                        NXPCommunity.fetchNewRecordNum(communityId, sdkKey,
                            object : NXPNetworkCallback<NXPNewRecordNumResponse> {
                                override fun onSuccess(response: NXPNewRecordNumResponse) {
                                    ToyLog.d(Community.COMMUNITY, "getCommunityAlarmInfo success, $response")
                                    // A missing result or count becomes 0 with a null error, so a
                                    // count of 0 alone does not show whether the request failed;
                                    // callers must check the error argument.
                                    callback.invoke(response.result?.newRecordNum ?: 0, null)
                                }

                                override fun onFailure(nxpError: NXPError) {
                                    ToyLog.e(Community.COMMUNITY, "getCommunityAlarmInfo failure, $nxpError")
                                    callback.invoke(0, nxpError)
                                }
                            })
                    }
                    .onFailure { exception ->
                        val item = exception as NXPError
                        // A key failure is cast to NXPError and reported with count 0.
                        callback.invoke(0, item)
                    }
            }
        }

        // region 변경 시 해당 커뮤니티 정보로 다이얼로그 재시작
        private val regionChangeListener: ((dialog: NUICommunityDialog, moveRegionId: Long) -> Unit) = { dialog: NUICommunityDialog, moveRegionId: Long ->
            if (!NXActivityUtil.isNotRunningActivity(dialog.getActivity())) {
                // Runs when the open dialog asks to move to another region, and does nothing if
                // the dialog's activity is no longer running. The progress indicator is shown
                // before info is fetched for moveRegionId.
                dialog.showProgressDialog()
                val countryCode = NXPDevice.getCountry().countryCode
                NXPCommunity.fetchCommunityInfo(
                    countryCode = countryCode,
                    communityId = moveRegionId,
                    callback = object : NXPNetworkCallback<NXPGetCommunityResponse> {
                        override fun onSuccess(response: NXPGetCommunityResponse) {
                            // lastAccessCommunityId changes only on success, so a failed move
                            // keeps the previous id. The same dialog instance is refilled and
                            // restarted, not replaced. Parsing here uses NXPJsonUtil.fromObject,
                            // not the null-serializing Gson used in showCommunity.
                            NXPCommunity.lastAccessCommunityId = moveRegionId
                            dialog.setCommunityInfo(
                                NXPJsonUtil.fromObject(
                                    response.toJsonString(),
                                    NUICommunityInfo::class.java
                                )
                            )
                            dialog.restartDialog()
                        }

                        override fun onFailure(nxpError: NXPError) {
                            val errorCode = nxpError.errorCode
                            // Maintenance keeps the dialog and restarts it with maintenance data.
                            // RestrictCountry shows the coming-soon popup as an inner call, then
                            // dismisses the community dialog and reports the error once the popup
                            // is shown. Other errors dismiss and report at once, using the failed
                            // listener stored by the latest showCommunity call.
                            if (errorCode == NUICommunityErrorCode.Maintenance.value) {
                                dialog.setMaintenanceInfo(getMaintenanceInfo(nxpError.errorDetail))
                                dialog.restartDialog()
                            } else if (errorCode == NUICommunityErrorCode.RestrictCountry.value) {
                                showComingSoonPopup(
                                    dialog.activity,
                                    isInnerCall = true,
                                    onDialogShowed = {
                                        dialog.dismiss()
                                        getFailedListener()?.invoke(nxpError)
                                    })
                            } else {
                                dialog.dismiss()
                                getFailedListener()?.invoke(nxpError)
                            }
                        }
                    }
                )
            }
        }

        private fun showRegionChangeAlertPopup(
            activity: Activity,
            communityName: String,
            onConfirmListener: ((View?) -> Unit)?,
            onCancelListener: ((View?) -> Unit)?,
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                // The flag is set inside the coroutine, so it becomes true only after this
                // function has returned and the main dispatcher runs the block.
                NXPCommunity.regionChangeAlertShown = true
                val dialog = NUIAlertDialog(
                    activity,
                    isCancelable = false,
                    isInnerCall = true,
                )
                val positiveButton = NUILocaleManager.localizedContext(
                    activity.applicationContext
                ).getString(R.string.npres_community_region_change_remain)
                val negativeButton = NUILocaleManager.localizedContext(
                    activity.applicationContext
                ).getString(R.string.npres_community_region_change_not_remain)
                // The localized message is a format string filled with the previous community's
                // title; an empty title leaves that part blank.
                dialog.setMessage(String.format(
                    NUILocaleManager.localizedContext(
                        activity.applicationContext
                    ).getString(R.string.npres_community_region_change_not_support_popup_message),
                    communityName
                ))
                // When a listener is null the button is still added, just with no action.
                if (onConfirmListener != null) {
                    dialog.setPositiveButton(positiveButton) { view -> onConfirmListener.invoke(view) }
                } else {
                    dialog.setPositiveButton(positiveButton, null)
                }
                if (onCancelListener != null) {
                    dialog.setNegativeButton(negativeButton) { view -> onCancelListener.invoke(view) }
                } else {
                    dialog.setNegativeButton(negativeButton, null)
                }
                // Cancelling the dialog takes the decline path, passing a null view.
                dialog.setOnCancelListener { onCancelListener?.invoke(null) }
                dialog.show()
            }
        }

        /**
         * Failures are logged and turned into an empty default response, so callback always
         * receives a response object and never an error.
         */
        fun fetchThreads(communityId: Long, callback: (NXPGetCommunityThreadsResponse) -> Unit) {
            NXPCommunity.fetchThreads(communityId,
                object : NXPNetworkCallback<NXPGetCommunityThreadsResponse> {
                    override fun onSuccess(response: NXPGetCommunityThreadsResponse) {
                        callback.invoke(response)
                    }

                    override fun onFailure(nxpError: NXPError) {
                        ToyLog.e(Community.COMMUNITY, "fetchThreads is failed : ${nxpError.toJsonString(true)}")
                        callback.invoke(NXPGetCommunityThreadsResponse())
                    }
                }
            )
        }

        /**
         * Parses errorDetail as a JSON object that must contain startDate, endDate and content. A
         * missing object or key returns null, and so does any exception, which is printed. The
         * result holds only two entries: date, the three-line time range text, and content,
         * unescaped.
         */
        private fun getMaintenanceInfo(errorDetail: String?): HashMap<String, String>? {
            try {
                val maintenanceInfo = HashMap<String, String>()
                val jsonObject = NXPJsonUtil.fromJsonString(errorDetail)
                if (jsonObject == null || !jsonObject.has(KEY_MAINTENANCE_INFO_STARTDATE) || !jsonObject.has(
                        KEY_MAINTENANCE_INFO_ENDDATE) || !jsonObject.has(KEY_MAINTENANCE_INFO_CONTENT)
                ) {
                    return null
                }
                val startDate = jsonObject[KEY_MAINTENANCE_INFO_STARTDATE].asString
                val endDate = jsonObject[KEY_MAINTENANCE_INFO_ENDDATE].asString
                val contents = jsonObject[KEY_MAINTENANCE_INFO_CONTENT].asString
                val date = generateMaintenanceDateString(startDate, endDate)
                val contentRet = unescapeMaintenanceContentString(contents)
                maintenanceInfo[KEY_MAINTENANCE_INFO_DATE] = date
                maintenanceInfo[KEY_MAINTENANCE_INFO_CONTENT] = contentRet
                return maintenanceInfo
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * In-memory only and keyed by device country code. Entries are only ever set, never
         * removed, and a stored 0 makes getCommunityAlarmInfo refetch the id.
         */
        private val cachedCommunityIdMap: MutableMap<String, Long> = LinkedHashMap()
        /**
         * startDate, endDate and content are read from the maintenance errorDetail JSON. date and
         * content are the keys of the map handed to the dialog.
         */
        const val KEY_MAINTENANCE_INFO_STARTDATE = "startDate"
        const val KEY_MAINTENANCE_INFO_ENDDATE = "endDate"
        const val KEY_MAINTENANCE_INFO_CONTENT = "content"
        const val KEY_MAINTENANCE_INFO_DATE = "date"
        /**
         * These have the same values as the literal keys that showCommunity checks in deep-link
         * metadata.
         */
        const val KEY_META_THREAD_ID = "threadId"
        const val KEY_META_BOARD_ID = "boardId"

        /**
         * Needs community info or maintenance info; with both null it logs and returns without
         * calling any listener. Otherwise it builds a fresh NUICommunityDialog on the main
         * dispatcher and wires it to the current companion listeners and the shared
         * regionChangeListener. It then shows the dialog under NUICommunityDialog.TAG and calls
         * onDialogShowed.
         */
        private fun showDialog(
            activity: Activity,
            communityInfo: NUICommunityInfo?,
            metaData: Map<String, String>?,
            maintenanceInfo: HashMap<String, String>?,
            onDialogShowed: ((NUICommunityDialog) -> Unit)?
        ) {
            if (communityInfo == null && maintenanceInfo == null) {
                ToyLog.e(
                    Community.COMMUNITY,
                    "At least 1 non null data required, communityInfo or maintenanceInfo"
                )
                return
            }
            CoroutineScope(Dispatchers.Main).launch {
                val dialog = NUICommunityDialog.newInstance(
                    communityInfo,
                    metaData,
                    maintenanceInfo,
                )
                dialog.setBannerClickListener(getBannerClickListener())
                dialog.setCloseListener(getCloseListener())
                dialog.setRegionChangeListener(regionChangeListener)
                dialog.showDialog(activity, NUICommunityDialog.TAG)
                onDialogShowed?.invoke(dialog)
            }
        }

        /**
         * Turns seconds into an eight-digit yyyyMMdd day key in the device's default time zone.
         * Two times on the same local day give equal keys, and comparing keys as Longs orders
         * days.
         */
        private fun convertTimestampToDate(timestampSeconds: Long): String {
            val timestampMillis = TimeUnit.SECONDS.toMillis(timestampSeconds)
            val date = Date(timestampMillis)
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
            return dateFormat.format(date)
        }

        /**
         * 신규 lastAdminThread 여부 체크
         */
        fun isNewLastAdminThread(
            context: Context,
            communityId: String,
            newStartDate: String?,
        ): Boolean {
            // A null or blank start date is never new and writes nothing. Any other value must
            // parse as a Long, because every path below calls toLong on it.
            if (newStartDate.isNullOrBlank()) {
                return false
            }
            // 이전 게시물 시작 시간을 Cache 에서 가져와서 비교
            val serviceId = NXPApplicationConfigManager.getInstance().serviceId
            // This JSON record is shared with isDailyLimitWithOutLastAdminThreadInfo and with the
            // fallback save in showCommunity. A parse failure is logged and treated as having no
            // record.
            val preferenceData =
                NXToyCommonPreferenceController.getInstance().communityLastAdminThreadStartDate
            val savedStartData = try {
                NXPJsonUtil.serializeNullsGson.fromJson(
                    preferenceData,
                    NewLastTimeInfo::class.java
                )
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$preferenceData")
                null
            }
            val currentTime = System.currentTimeMillis()
            val currentDay = convertTimestampToDate(currentTime / 1000)
            // 데이터 없음 리턴
            if (savedStartData == null || serviceId != savedStartData.svcId || savedStartData.communityId != communityId) {
                // No record, or a record saved for another service id or community id, counts as
                // new. The record is overwritten with the current time and this start date.
                ToyLog.dd("isNewLastAdminThread: read failure save data")
                val newSaveInfo =
                    NewLastTimeInfo(
                        System.currentTimeMillis() / 1000,
                        newStartDate.toLong(),
                        serviceId,
                        communityId
                    )
                NXToyCommonPreferenceController.getInstance()
                    .setCommunityLastAdminThreadStartDate(newSaveInfo.toJsonString())
                return true
            }
            // On a new calendar day the result is true whatever the start date, and the record is
            // saved again. Example: saved yesterday with start 500 and today's start is still 500,
            // so this returns true, and that save makes a second open today return false.
            val savedDay = convertTimestampToDate(savedStartData.saveTime)
            // 신규 날짜 체크
            if (currentDay.toLong() > savedDay.toLong()) {
                ToyLog.dd("isNewLastAdminThread: reset. saved=$savedDay, current=$currentDay")
                val newSaveInfo =
                    NewLastTimeInfo(
                        System.currentTimeMillis() / 1000,
                        newStartDate.toLong(),
                        serviceId,
                        communityId
                    )
                ToyLog.dd("isNewLastAdminThread: new day. saved=${savedStartData.newStartDate}, new=$newStartDate")
                NXToyCommonPreferenceController.getInstance()
                    .setCommunityLastAdminThreadStartDate(newSaveInfo.toJsonString())
                return true
            }
            // 신규 게시물 여부 체크
            return if (savedStartData.newStartDate < newStartDate.toLong()) {
                // On the same day the result is true only when the start date has grown. Example:
                // saved 500, new 700 returns true and stores 700. New 500 or 300 returns false and
                // leaves the record, including its save time, unchanged.
                ToyLog.dd("isNewLastAdminThread: new thread. saved=${savedStartData.newStartDate}, new=$newStartDate")
                val newSaveInfo =
                    NewLastTimeInfo(
                        System.currentTimeMillis() / 1000,
                        newStartDate.toLong(),
                        serviceId,
                        communityId
                    )
                NXToyCommonPreferenceController.getInstance()
                    .setCommunityLastAdminThreadStartDate(newSaveInfo.toJsonString())
                true
            } else {
                ToyLog.dd("isNewLastAdminThread: not updated. saved=${savedStartData.newStartDate}, new=$newStartDate")
                false
            }
        }

        /**
         * 저장 되어있는 Data 의 저장 날짜가 현재 날짜 이상이면 제한 이므로 true
         *
         * @return true 제한, false 제한 아님
         */
        fun isDailyLimitWithOutLastAdminThreadInfo(): Boolean {
            // Reads the same record as isNewLastAdminThread but does not compare its service or
            // community id, so a record written for any community counts here.
            val saveData =
                NXToyCommonPreferenceController.getInstance().communityLastAdminThreadStartDate
            // 이전 Data 종류에 관계없이 데이터가 없으면 어드민 게시물 보여줌
            var info: NewLastTimeInfo? = null
            try {
                info = NXPJsonUtil.serializeNullsGson.fromJson(saveData, NewLastTimeInfo::class.java)
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "NXPJsonUtil.fromObject exception $e\n originalJsonString:$saveData")
            }
            if (info == null) {
                return false
            }
            // 마지막 게시물 시간이 저장되지 않았으면 0으로 들어가는데 어드민을 보여줌
            if (info.saveTime <= 0) {
                return false
            }
            // Limited when the saved day is today or later. Example: a record saved earlier today
            // returns true, and one saved on any earlier day returns false.
            val savedDay = convertTimestampToDate(info.saveTime)
            val currentDay = convertTimestampToDate(System.currentTimeMillis() / 1000)
            return savedDay.toLong() >= currentDay.toLong()
        }

        /**
         * Builds three lines joined by newlines, each written as a label, a space, then start and
         * end joined by a dash. The [KST] line uses startDate and endDate as given. The [PST] and
         * [EST] lines pass each value through NXDateUtil.changeHour with the pattern yyyy.MM.dd
         * HH:mm and offsets of -17 and -14 hours.
         */
        protected fun generateMaintenanceDateString(startDate: String, endDate: String): String {
            val dates = arrayOfNulls<String>(3)
            dates[0] =
                String.format("%s %s", "[KST]", String.format("%s - %s", startDate, endDate))
            dates[1] = String.format(
                "%s %s", "[PST]", String.format(
                    "%s - %s",
                    NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -17),
                    NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -17)
                )
            )
            dates[2] = String.format(
                "%s %s", "[EST]", String.format(
                    "%s - %s",
                    NXDateUtil.changeHour(startDate, "yyyy.MM.dd HH:mm", -14),
                    NXDateUtil.changeHour(endDate, "yyyy.MM.dd HH:mm", -14)
                )
            )
            return String.format("%s\n%s\n%s", dates[0], dates[1], dates[2])
        }

        /**
         * Converts the text to a char array for NXCharUtil.unescape and back to a String; the
         * result is what the dialog receives under content.
         */
        protected fun unescapeMaintenanceContentString(content: String): String {
            return String(NXCharUtil.unescape(content.toCharArray()))
        }
    }
}
