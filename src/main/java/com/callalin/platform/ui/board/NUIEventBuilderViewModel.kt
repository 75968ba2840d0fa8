/*
 * Supplies the data side of an event-builder web page. It builds request headers from the current
 * session and device, and answers page calls with small JSON strings for locale, server region,
 * user info, a "do not show today" toggle and link errors. openLink parses a JSON options string,
 * checks it by link type and hands the parsed values to a caller-supplied action, turning failures
 * into NUIError values with localized messages. onReceivedError reports a web load failure through
 * an optional handler. Each answer is also written to ToyLog, with the session token replaced by
 * "***" where it appears.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.os.Build
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPDateUtil as NXDateUtil
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Promotion
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.Games
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * eventBuilderInfo supplies the server region used both in defaultHeader and in getServerRegion.
 */
internal class NUIEventBuilderViewModel(val eventBuilderInfo: INUIEventBuilderInfo) {

    /**
     * Filled once in init, so a session that changes or expires later is not reflected until a new
     * view model is created.
     */
    var defaultHeader: MutableMap<String, String>

    init {
        val session = NXToySessionManager.getInstance().validSession

        // Missing user ID, character ID, npaCode or token values become empty strings, so every
        // header key is always present; with no valid session, x-toy-npsn, x-toy-npacode and
        // x-toy-nptoken are all "".
        defaultHeader = mutableMapOf(
            "x-toy-npsn" to (session?.userId ?: ""),
            "x-toy-gcid" to (Games.getInstance().characterID ?: ""),
            "x-toy-npacode" to (session?.npaCode ?: ""),
            "x-toy-nptoken" to (session?.nptoken ?: ""),
            "x-toy-country" to NXPDevice.getCountry().getCountryCode(),
            "x-toy-language" to NXPDevice.getLocale().getLocaleCode(),
            "x-toy-os" to Build.VERSION.RELEASE,
            "x-toy-model" to Build.MODEL,
            "x-toy-server-region" to eventBuilderInfo.serverRegion,
        )

        // The session token is masked before logging
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] defaultHeader created: ${defaultHeader + ("x-toy-nptoken" to "***")}")
    }

    /**
     * Builds {"errorCode":...,"message":...} from the error's fields by plain string templating,
     * with the code quoted as a string, unlike the numeric errorCode 0 that doNotShowToday
     * returns.
     */
    fun createOpenLinkCallbackJavaScript(error: NUIError): String {

        val json = """
                        {"errorCode":"${error.code}","message":"${error.message}"}
                    """.trimIndent()

        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] createOpenLinkCallbackJavaScript(): $json")

        return json
    }

    /**
     * Records or clears the suppression day for one placement in preferences, keyed by
     * placementSlug, and always answers with errorCode 0.
     */
    fun doNotShowToday(placementSlug: String, state: String): String {
        NXToySessionManager.getInstance().validSession

        val todayMaps = NXToyCommonPreferenceController.getInstance().getEventBuilderDoNotShowToday()

        // Only "1" and "0" change the map; any other state leaves it as it is, but it is still
        // written back below.
        when (state) {
            "1" -> {
                // Stores the current date in UTC as an eight-digit yyyyMMdd string, so suppression
                // follows the UTC calendar day, not the device's local day.
                todayMaps[placementSlug] = NXDateUtil.getCurrentTimeWithTimeZoneFormat("yyyyMMdd", "UTC")
            }
            "0" -> {
                todayMaps.remove(placementSlug)
            }
        }

        // The whole map is written back as its toString() form on every call, including calls that
        // changed nothing.
        NXToyCommonPreferenceController.getInstance().setEventBuilderDoNotShowToday(todayMaps.toString())

        val json = "{\"errorCode\":0,\"message\":\"\"}".trimIndent()

        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] doNotShowToday(): $json")

        return json
    }

    /**
     * Splits the device locale code at "_": for "ko_KR" the result is
     * {"country":"KR","language":"ko"}, and for a code without an underscore, such as "en",
     * country is "".
     */
    fun getLocale(): String {
        val split = NXPDevice.getLocale().getLocaleCode().split("_")
        val language = split.getOrNull(0) ?: ""
        val region = split.getOrNull(1) ?: ""
        val json = """{"country":"$region","language":"$language"}""".trimIndent()

        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getLocale(): $json")

        return json
    }

    /**
     * Returns the region given at construction, unchanged, inside {"region": ...}.
     */
    fun getServerRegion(): String {
        val region = eventBuilderInfo.serverRegion

        val json = """{"region": "$region"}""".trimIndent()

        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getServerRegion(): $json")

        return json
    }

    /**
     * Unlike defaultHeader, reads the session again on each call, and takes os, appid, model and
     * the advertising ID from stored preferences rather than from Build.
     */
    fun getUserInfo(): String {

        // Retrieve device and user session information
        val session = NXToySessionManager.getInstance().validSession

        val userId      = session?.userId   ?: ""
        // There is no fallback here, so a missing character ID stays null in the map while missing
        // session values become "".
        val gcid        = Games.getInstance().characterID
        val country     = session?.npaCode  ?: ""
        val token       = session?.nptoken  ?: ""

        // Get common device parameters
        val pref = NXToyCommonPreferenceController.getInstance()

        val os          = pref.os
        val appId       = pref.appId
        val model       = pref.deviceModel
        val adId        = pref.advertisingId

        val userParams = mutableMapOf(
            "guid" to userId,
            "npaCode" to country,
            "npToken" to token,
            "gcid" to gcid,
            "os" to os,
            "model" to model,
            "adid" to adId,
            "appid" to appId
        )

        // The log line below serializes a copy in which npToken is replaced, so the returned
        // string still carries the real token.
        val userMapString = NXPJsonUtil.toJsonString(userParams).orEmptyJsonString()

        // The session token is masked before logging
        ToyLog.d(Promotion.EventBuilder, "[EventBuilder] getUserInfo: ${NXPJsonUtil.toJsonString(userParams + ("npToken" to "***")).orEmptyJsonString()}")

        return userMapString
    }

    /**
     * Takes a JSON options string with linkType, url, meta and pid. On success it returns whatever
     * linkAction returns for the parsed type and the url, meta and pid strings; otherwise it
     * returns an error NUIError.
     */
    fun openLink(
        activity: Activity,
        linkOptions: String,
        linkAction: (EventBuilderLinkType, String, String, String) -> NUIError
    ): NUIError {
        // The try is an expression that yields the pair; the early returns inside it leave
        // openLink directly with an error instead of producing a pair.
        val (linkType, params) = try {
            // Parse input parameters
            val json = NXPJsonUtil.fromJsonString(linkOptions)
            // A missing linkType field reaches from() as 0; url, meta and pid default to "".
            val linkType = EventBuilderLinkType.from(json?.get("linkType")?.asInt ?: 0)
            val url = json?.get("url")?.asString ?: ""
            val meta = json?.get("meta")?.asString ?: ""
            val pid = json?.get("pid")?.asString ?: ""

            when (linkType) {
                EventBuilderLinkType.NONE -> {
                    ToyLog.e(
                        Promotion.EventBuilder,
                        "[EventBuilder] openLink failed: linkType is NONE"
                    )

                    // Return error for invalid link type
                    return NUIError(
                        EventBuilderErrorCode.INVALID_LINK_TYPE.code,
                        EventBuilderErrorCode.errorMessage(
                            EventBuilderErrorCode.INVALID_LINK_TYPE, activity
                        )
                    )
                }

                // Only the two URL types need a non-empty url; META and META_PURCHASED pass
                // through even when all three strings are empty.
                EventBuilderLinkType.URL_WEBVIEW,
                EventBuilderLinkType.URL_BROWSER -> {
                    // Validate URL for webview/browser
                    if (url.isEmpty()) {
                        ToyLog.e(Promotion.EventBuilder, "[EventBuilder] openLink failed: url is empty")

                        // Return error for empty URL
                        return NUIError(
                            EventBuilderErrorCode.EMPTY_URL.code,
                            EventBuilderErrorCode.errorMessage(
                                EventBuilderErrorCode.EMPTY_URL, activity
                            )
                        )
                    }
                }

                EventBuilderLinkType.META,
                EventBuilderLinkType.META_PURCHASED -> {
                    // No additional validation needed for META types
                }
            }

            // Packs url, meta and pid into a Triple so that they fit the destructured pair as one
            // value.
            linkType to Triple(url, meta, pid)
        } catch (e: Exception) {
            // Any exception thrown while parsing or reading the fields ends here with
            // FAILURE_PARSE; linkAction runs after the try, so its own exceptions are not caught.
            ToyLog.e(Promotion.EventBuilder, "[EventBuilder] openLink failed: ${e.message}")

            // Return error for parsing failure
            return NUIError(
                EventBuilderErrorCode.FAILURE_PARSE.code,
                EventBuilderErrorCode.errorMessage(
                    EventBuilderErrorCode.FAILURE_PARSE, activity
                )
            )
        }

        ToyLog.d(
            Promotion.EventBuilder,
            "EventBuilder openLink - linkType: ${linkType.name}(${linkType.value})"
        )

        // Invoke handler with parsed parameters
        return linkAction.invoke(
            linkType,
            params.first,
            params.second,
            params.third
        )
    }

    /**
     * Logs the failure, then, if webErrorHandler was given, passes it FAILURE_WEB_FRONT's code as
     * a string, the localized network message, two empty strings and NONE's value. The message is
     * returned either way.
     */
    fun onReceivedError(
        activity: Activity,
        errorCode: Any,
        description: String,
        failingUrl: String,
        webErrorHandler: ((String, String, String, String, Int) -> Unit)? = null
    ): String {
        val message = "onReceivedError errorCode:$errorCode, description:$description, url:$failingUrl"

        ToyLog.e(Promotion.EventBuilder, message)

        // The message is looked up through the context from NUILocaleManager rather than the
        // activity itself.
        val languageContext = NUILocaleManager.localizedContext(activity)

        val errorMessage = languageContext.getString(R.string.npres_check_network)

        webErrorHandler?.invoke(
            EventBuilderErrorCode.FAILURE_WEB_FRONT.code.toString(),
            errorMessage,
            "",
            "",
            EventBuilderLinkType.NONE.value
        )

        return errorMessage
    }
}
