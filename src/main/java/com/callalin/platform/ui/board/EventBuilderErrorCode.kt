/*
 * Maps the numeric error codes that the event builder reports to enum entries and turns each entry
 * into a localized message string. Callers convert a raw code with from, then call errorMessage,
 * which picks a string resource and resolves it through NUILocaleManager.
 */
package com.callalin.platform.ui.board

import android.content.Context
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

internal enum class EventBuilderErrorCode(val code: Int) {
    CLOSE_BY_WEB(190000),
    INVALID_WEB_PARAMETERS(190001),
    INVALID_WEB_HEADERS(190002),
    FAILURE_WEB_AUTH(190003),
    FAILURE_WEB_FRONT(190004),

    EMPTY_PARAMETERS(191000),
    DO_NOT_SHOW_TODAY(191001),
    EMPTY_URL(191002),
    INVALID_LINK_TYPE(191003),
    FAILURE_PARSE(191004),
    NO_BROWSER_FOUND(191005),
    ;

    companion object {
        /**
         * Unknown codes fall back to FAILURE_WEB_FRONT instead of null, so from(191003) gives
         * INVALID_LINK_TYPE and from(5) gives FAILURE_WEB_FRONT.
         */
        fun from(code: Int) = entries.firstOrNull { it.code == code } ?: FAILURE_WEB_FRONT

        /**
         * The extension below compiles to the same JVM signature,
         * errorMessage(EventBuilderErrorCode, Context), so this renamed copy avoids the clash and
         * gives Java callers errorMessageOf.
         */
        @JvmName("errorMessageOf")
        fun errorMessage(code: EventBuilderErrorCode, context: Context): String = code.errorMessage(context)

        fun EventBuilderErrorCode.errorMessage(context: Context): String {
            // The when has no else branch, so a new enum entry will not compile until it is mapped
            // here. Several codes share one message, for example EMPTY_URL, INVALID_LINK_TYPE and
            // FAILURE_PARSE.
            val resId = when (this) {
                CLOSE_BY_WEB -> R.string.npres_eventbuilder_closed
                INVALID_WEB_PARAMETERS, EMPTY_PARAMETERS -> R.string.npres_eventbuilder_invalid_parameters
                INVALID_WEB_HEADERS -> R.string.npres_eventbuilder_invalid_headers
                FAILURE_WEB_AUTH -> R.string.npres_eventbuilder_failure_auth
                FAILURE_WEB_FRONT -> R.string.npres_eventbuilder_failure_front
                DO_NOT_SHOW_TODAY -> R.string.npres_eventbuilder_do_not_show_today
                EMPTY_URL, INVALID_LINK_TYPE, FAILURE_PARSE -> R.string.npres_eventbuilder_failure_weblink
                NO_BROWSER_FOUND -> R.string.npres_eventbuilder_not_found_browser
            }

            // The resource is read from the context returned by localizedContext, not from the
            // caller's context directly.
            return NUILocaleManager.localizedContext(context).getString(resId)
        }
    }
}
