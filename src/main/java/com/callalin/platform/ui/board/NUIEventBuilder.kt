/*
 * Checks the preconditions for opening an event-builder web dialog and reports every early failure
 * through the same five-value callback. showEventBuilder checks a valid session, then the project
 * id and placement slug, then the network, then a per-placement "do not show today" date. Only
 * when all four pass does it build the URL and show NUIEventBuilderDialog. The companion's init
 * registers a session observer that resets the stored do-not-show map to "{}" whenever the session
 * changes to null.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPDateUtil as NXDateUtil
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.EventBuilderErrorCode.Companion.errorMessage
import com.callalin.platform.ui.util.NUILocaleManager
import java.net.URLDecoder

internal class NUIEventBuilder {
    companion object {

        /**
         * This runs once, when the companion is first used, so the observer exists only after the
         * first call into NUIEventBuilder.
         */
        init {
            NXToySessionManager.getInstance().addToySessionObserver(object : NXPToySessionObserver {
                override fun onChange(session: NXToySession?) {
                    session ?: NXToyCommonPreferenceController.getInstance().setEventBuilderDoNotShowToday("{}")
                }

                override fun onUpdate(session: NXToySession) {
                    ToyLog.dd("NUIEventBuilder NXPToySessionObserver onUpdate called - no action defined")
                }
            })
        }

        /**
         * The whole assembled URL is URL-decoded, and the region is wrapped in literal quotes. For
         * project "12", a pre environment and slug "main", this gives
         * <server>/12/<serviceId>-pre/main?serverRegion="<region>".
         */
        private fun getEventBuilderUrl(eventBuilderInfo: INUIEventBuilderInfo) =
                URLDecoder.decode("${NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.EventBuilder)}"
                        + "/${eventBuilderInfo.projectId}"
                        + "/${NXPApplicationConfigManager.getInstance().serviceId}"
                        + "${if (eventBuilderInfo.isPreEnvironment) "-pre" else ""}"
                        + "/${eventBuilderInfo.placementSlug}"
                        + "?serverRegion=\"${eventBuilderInfo.serverRegion}\"", "UTF-8")

        /**
         * Callback values are the error code, the message, meta, payload and promotion index.
         * Early failures pass null, null and 0 for the last three.
         */
        fun showEventBuilder(activity: Activity, eventBuilderInfo: INUIEventBuilderInfo, callback: ((Int, String, String?, String?, Int) -> Unit)? = null) {
            val session = NXToySessionManager.getInstance().getValidSession()
            if (session == null) {
                ToyLog.e(Promotion.EventBuilder, "[EventBuilder] showEventBuilder failed: no valid session")
                callback?.invoke(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, NUILocaleManager.localizedContext(activity).getString(R.string.npres_get_userinfo_fail), null, null, 0)
                return
            }

            // projectId must parse as a non-negative Int: "0" passes, while "-1" and "abc" fail.
            // An empty or null placementSlug also fails with EMPTY_PARAMETERS.
            val projectId = eventBuilderInfo.projectId?.toIntOrNull()
            if (projectId == null || projectId < 0 || eventBuilderInfo.placementSlug.isNullOrEmpty()) {
                ToyLog.e(Promotion.EventBuilder, "[EventBuilder] showEventBuilder failed: invalid parameters")
                val errorCode = EventBuilderErrorCode.EMPTY_PARAMETERS
                callback?.invoke(errorCode.code, errorCode.errorMessage(activity), null, null, 0)
                return
            }

            if (!NXPDevice.isAvailableNetwork(activity)) {
                callback?.invoke(NXToyErrorCode.NETWORK_UNAVAILABLE.code, NXPNetworkUtil.getLocaleText(NXPDevice.getLocale().localeCode, NXPNetworkUtil.ResourceId.check_network), null, null, 0)
                return
            }

            // Today's date is formatted as yyyyMMdd in UTC, so the do-not-show period rolls over
            // at UTC midnight, not local midnight.
            val currentDate = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC")
            // A slug with no stored entry gives null, which becomes "" and never matches a
            // formatted date. A stored value equal to today's UTC date, compared ignoring case,
            // blocks the dialog for that placement.
            val doNotShowId = NXToyCommonPreferenceController.getInstance().getEventBuilderDoNotShowToday()[eventBuilderInfo.placementSlug] as String?

            if (currentDate.equals(doNotShowId ?: "", true)) {
                val errorCode = EventBuilderErrorCode.DO_NOT_SHOW_TODAY
                callback?.invoke(errorCode.code, errorCode.errorMessage(activity), null, null, 0)
                return
            }

            val url = getEventBuilderUrl(eventBuilderInfo)
            // The dialog's error code is converted with toInt before being passed to the caller's
            // callback unchanged otherwise. The dialog is shown through the platform
            // fragmentManager with the tag "EventBuilder".
            NUIEventBuilderDialog.newInstance(activity, eventBuilderInfo, url) { errorCode, errorMessage, meta, payload, promotionIdx ->
                callback?.invoke(errorCode.toInt(), errorMessage, meta, payload, promotionIdx)
            }.show(activity.fragmentManager, "EventBuilder")
        }
    }
}
