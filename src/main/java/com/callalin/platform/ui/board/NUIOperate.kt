/*
 * Connects the platform's UI dialogs to its batch-notice and user-consent services through static
 * entry points. Batch-notice calls show a dialog, fetch notice data for a community, or build the
 * notice web address from the configured server URL, service id and device locale. The consent
 * popup first needs a valid session. It then loads the placement's consent info on the main
 * dispatcher, and either reports an answer already stored or opens a consent dialog. Errors from
 * that load go through getUserConsentStateErrorResult. The two suspend functions read or write
 * consent state directly and hand the service's Result back unchanged.
 */
package com.callalin.platform.ui.board

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import android.app.Activity
import android.content.Context
import android.net.Uri

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPUserConsentAgreementStatus
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPUserConsentResponse
import com.callalin.core_ktx.core.networking.rpcs.operate.response.NXPExistBatchNoticeResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.operate.batchnotice.NXPBatchNotice
import com.callalin.core_ktx.operate.userconsent.NXPUserConsent
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

class NUIOperate {

    companion object {
        const val BATCH_NOTICE_TAG = "NUIBatchNoticeDialog"
        const val BATCH_NOTICE_SCREEN_NAME = "batch_notice"
        const val PATH_BATCH_NOTICE_VIEW = "batch-notice"
        const val PATH_BATCH_NOTICE_LIST = "list"

        /**
         * Creates a new dialog on each call and shows it under BATCH_NOTICE_TAG.
         */
        fun showBatchNotice(activity: Activity, closeCallback: (Int, String) -> Unit) {
            NUIBatchNoticeDialog.newInstance().apply {
                // The dialog's listener gives (screenName, closeCode), but closeCallback receives
                // them in the order (closeCode, screenName).
                setCloseListener { screenName, closeCode -> closeCallback(closeCode, screenName) }
                showDialog(activity, BATCH_NOTICE_TAG)
            }
        }

        /**
         * Only delegates to NXPBatchNotice, so the response and any error reach the caller's
         * callback exactly as that service reports them.
         */
        fun fetchBatchNotice(communityId: Long, callback: NXPNetworkCallback<NXPExistBatchNoticeResponse>) {
            NXPBatchNotice.fetchBatchNotice(communityId, callback)
        }

        /**
         * Builds the notice address from the configured server URL. For example, urlPath "list"
         * and communityId "12" give
         * <serverUrl>/batch-notice/list?gid=<serviceId>&locale=<localeCode>&commId=12. With both
         * arguments null or empty, it gives <serverUrl>/batch-notice?gid=...&locale=...
         */
        fun getBatchNoticeUri(
            urlPath: String? = null,
            communityId: String? = null
        ): Uri {
            val serverUrl = NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.BatchNotice)
            val gid = NXPApplicationConfigManager.getInstance().serviceId
            val locale = NXPDevice.getLocale().localeCode

            val uriBuilder = Uri.parse(serverUrl)
                .buildUpon()
                .appendPath(PATH_BATCH_NOTICE_VIEW)

            uriBuilder.apply {
                // An empty string is skipped just like null, so no empty path segment is appended.
                urlPath?.takeIf { it.isNotEmpty() }?.let {
                    appendPath(it)
                }
                // gid and locale are always added. Uri.Builder encodes the values.
                appendQueryParameter("gid", gid)
                appendQueryParameter("locale", locale)

                communityId?.takeIf { it.isNotEmpty() }?.let {
                    appendQueryParameter("commId", it)
                }
            }

            return uriBuilder.build()
        }

        fun showUserConsentList(
            activity: Activity,
            title: String,
            meta: String
        ) {
            // Without a valid session the call returns silently; the caller gets no callback or
            // error.
            if (NXToySessionManager.getInstance().getValidSession() == null)
                return

            NUIUserConsentListDialog.newInstance(activity, title, meta)
                .showDialog(activity, "NUIUserConsentListDialog")
        }

        fun showUserConsentPopup(
            activity: Activity,
            placementCode: String,
            userConsentStateCallback: (Int, String) -> Unit,
            failedCallback: (NUIError) -> Unit
        ) {
            // A missing session is reported with the same auth-not-valid code and localized
            // message used for a server 401, and no request is sent.
            val session = NXToySessionManager.getInstance().getValidSession()
            if (session == null) {
                failedCallback.invoke(
                    NUIError(
                        NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                        NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.npres_get_userinfo_fail),
                        ""
                    )
                )
                return
            }

            // Runs on the main dispatcher, so dialog creation and both callbacks happen on the UI
            // thread.
            CoroutineScope(Dispatchers.Main).launch {
                NXPUserConsent.getConsentPopupInfo(
                    NXPApplicationConfigManager.getInstance().serviceId,
                    placementCode,
                    session.getUserId(),
                    NXPDevice.getCountry().countryCode,
                    NXPDevice.getLocale().localeCode
                ).fold(
                    onSuccess = { response ->
                        val result = response.result
                        // An answer is already stored: report it instead of asking again
                        if (result.agreementStatus.value > NXPUserConsentAgreementStatus.None.value) {
                            // A stored answer is passed as its numeric status value, with a null
                            // agreedAt turned into an empty string.
                            userConsentStateCallback.invoke(
                                result.agreementStatus.value,
                                result.agreedAt ?: ""
                            )
                        } else {
                            // The consent data is passed to the dialog as JSON, with "{}" when
                            // serialization returns null. The dialog gets the same two callbacks,
                            // so its outcome reaches the caller the same way as a stored answer or
                            // an error.
                            NUIUserConsentDialog.newInstance(
                                activity,
                                NXPJsonUtil.toJsonString(result) ?: "{}"
                            ).apply {
                                this.userConsentStateCallback = userConsentStateCallback
                                this.failedCallback = failedCallback
                            }.showDialog(activity, "NUIUserConsentDialog")
                        }
                    },
                    onFailure = { err ->
                        failedCallback.invoke(
                            getUserConsentStateErrorResult(
                                activity.applicationContext,
                                err as NXPError
                            )
                        )
                    }
                )
            }
        }

        /**
         * A 401 becomes the auth-not-valid code with localized text and an empty detail. Any other
         * code is kept as is, with a null text or detail turned into "". For example, code 500
         * with a null detail gives NUIError(500, errorText, "").
         */
        fun getUserConsentStateErrorResult(
            context: Context,
            error: NXPError
        ): NUIError =
            if (error.errorCode == 401) {
                NUIError(
                    NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code,
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail),
                    ""
                )
            } else {
                NUIError(
                    error.errorCode,
                    error.errorText ?: "",
                    error.errorDetail ?: ""
                )
            }

        /**
         * Unlike the popup, this does not check the session first. With no session it sends an
         * empty user id, and a null placementCode is sent as "".
         */
        suspend fun getUserConsentState(placementCode: String?): Result<NXPUserConsentResponse> {
            val session = NXToySessionManager.getInstance().getValidSession()
            return NXPUserConsent.getUserConsent(
                NXPApplicationConfigManager.getInstance().serviceId,
                session?.getUserId() ?: "",
                placementCode.orEmpty()
            )
        }

        /**
         * Same inputs as getUserConsentState plus the consent flag. A missing session or a null
         * placement is sent as an empty string, and the Result is returned unchanged.
         */
        suspend fun setUserConsentState(placementCode: String?, isConsent: Boolean): Result<NXPUserConsentResponse> {
            val session = NXToySessionManager.getInstance().getValidSession()
            return NXPUserConsent.sendUserConsent(
                NXPApplicationConfigManager.getInstance().serviceId,
                session?.getUserId() ?: "",
                placementCode.orEmpty(),
                isConsent
            )
        }

    }
}
