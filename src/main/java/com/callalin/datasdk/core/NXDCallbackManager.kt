/*
 * Turns an NXDErrorUtil code into an NXDAnalyticsResult and hands it to a caller-supplied
 * Callback. callbackHandler decides success by comparing the code with SUCCESS, builds the result
 * through createAnalyticsResult, stamps the send start and end times, then invokes the callback;
 * getErrorText supplies the message text for failures.
 */
package com.callalin.datasdk.core

import com.callalin.datasdk.NXDAnalyticsResult
import com.callalin.datasdk.util.NXDErrorUtil

object NXDCallbackManager {

    fun interface Callback {
        fun onResult(analyticsResult: NXDAnalyticsResult)
    }

    /**
     * Maps each listed failure code to a fixed English message; any code not listed, including
     * SUCCESS, falls to the else branch.
     */
    private fun getErrorText(errorCode: NXDErrorUtil): String {
        return when (errorCode) {
            NXDErrorUtil.NXLOG_NOT_INITIALIZE -> "NXLog initialization process not completed."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER -> "Parameter is invalid"
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_KEY_TYPE -> "Parameter key or type is null or empty."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_VALUE_INFO -> "Parameter value or info is null or empty."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_CONVERT_TO_MAP -> "Parameter info failed to convert string to map."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_LOG -> "Dev log level is OFF or lower than Setting Level."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_DEV_MESSAGE -> "Developed Message is null or empty."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_STAGE_CODE -> "Log Code is invalid."
            NXDErrorUtil.NXLOG_INVALID_PARAMETER_CUSTOM_TYPE -> "Type is not defined."
            NXDErrorUtil.NXLOG_DB_ENQUEUE_FAILED -> "The task of enqueuing logs to the database has failed."
            NXDErrorUtil.NXLOG_USER_NOT_LOGIN -> "User is not logged in."
            NXDErrorUtil.NXLOG_META_OFF_SEND_LOG -> "Meta of send log is off."
            NXDErrorUtil.UNKNOWN_ERROR -> "Unknown Error"
            else -> ""
        }
    }

    /**
     * sendStartTs and sendEndTs are when the call began and ended, in epoch seconds.
     */
    fun callbackHandler(callback: Callback?, errorCode: NXDErrorUtil, sendStartTs: Int, sendEndTs: Int) {
        // With no callback there is nobody to notify, so no result is built at all.
        callback ?: return
        val result = NXDErrorUtil.SUCCESS == errorCode
        val analyticsResult = createAnalyticsResult(result, errorCode)
        // The timestamps are set after creation because createAnalyticsResult takes only the
        // outcome and the code.
        analyticsResult.sendStartTs = sendStartTs
        analyticsResult.sendEndTs = sendEndTs
        callback.onResult(analyticsResult)
    }

    /**
     * Only a failed result gets the numeric code and its text; for success those fields keep
     * whatever NXDAnalyticsResult starts with.
     */
    fun createAnalyticsResult(success: Boolean, errorCode: NXDErrorUtil): NXDAnalyticsResult {
        val analyticsResult = NXDAnalyticsResult()
        analyticsResult.success = success
        if (!success) {
            analyticsResult.errorCode = errorCode.code
            analyticsResult.errorText = getErrorText(errorCode)
        }
        return analyticsResult
    }
}
