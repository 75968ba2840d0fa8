/*
 * Internal stage log that records the current stage code together with the stage code of the
 * previous internal stage log, plus optional request and error details. A companion counter shared
 * by every instance carries the previous stage from one createLogBody call to the next. So the
 * order in which these logs build their bodies decides each prevstage value.
 */
package com.callalin.datasdk.log

import com.callalin.datasdk.util.NXDLogger

class NXPInternalStageLog @JvmOverloads constructor(isExternalLog: Boolean = true, logType: String = NXPNXLogType.InternalStage.logType, summaryType: Int = 2) :
    NXPLog(isExternalLog, logType, summaryType) {
    companion object {
        /**
         * Starts at -3, the value reported as prevstage by the first log to build its body.
         */
        private var internalPrevStage:Int = -3

        private const val KEY_INTERNAL_STAGE_CODE = "datasdk_stage"
        private const val KEY_INTERNAL_STAGE_PREV_CODE = "datasdk_prevstage"
        private const val KEY_INTERNAL_STAGE_COMMENT = "datasdk_comment"
        private const val KEY_INTERNAL_STAGE_REQUEST_COUNT = "datasdk_requestcount"
        private const val KEY_INTERNAL_STAGE_REQUEST_TIME = "datasdk_requesttime"
        private const val KEY_INTERNAL_STAGE_ELAPSED_TIME = "datasdk_elapsedtime"
        private const val KEY_INTERNAL_STAGE_ERROR = "datasdk_errormessage"
        private const val KEY_INTERNAL_STAGE_ERROR_CODE = "datasdk_errorcode"
    }

    var stageCode: Int = 0
    var comment: String = ""
    var requestCount: Int = 0
    var requestTime: String? = null
    var elapsedTime: String? = null
    var error: String? = null
    var errorCode: Int = 0

    override fun createLogBody(): Boolean {
        NXDLogger.i("setLogBody in $logType")

        val commonBody = mutableMapOf<String, Any>(
            KEY_INTERNAL_STAGE_CODE to this.stageCode,
            KEY_INTERNAL_STAGE_PREV_CODE to internalPrevStage,
            KEY_INTERNAL_STAGE_COMMENT to this.comment
        )

        // Zero for counts and codes and null for strings mean "not set", and those keys are left
        // out of the body entirely.
        if (this.requestCount != 0) {
            commonBody.put(KEY_INTERNAL_STAGE_REQUEST_COUNT, this.requestCount)
        }

        val requestTime = this.requestTime
        if (requestTime != null) {
            commonBody.put(KEY_INTERNAL_STAGE_REQUEST_TIME, requestTime)
        }

        val elapsedTime = this.elapsedTime
        if (elapsedTime != null) {
            commonBody.put(KEY_INTERNAL_STAGE_ELAPSED_TIME, elapsedTime)
        }

        val error = this.error
        if (error != null) {
            commonBody.put(KEY_INTERNAL_STAGE_ERROR, error)
        }

        if (this.errorCode != 0) {
            commonBody.put(KEY_INTERNAL_STAGE_ERROR_CODE, this.errorCode)
        }

        // Updated only after the map has captured the old value: stage 1 then stage 2 gives
        // prevstage -3, then 1.
        internalPrevStage = this.stageCode

        this.logBody.putAll(commonBody)

        return true
    }
}
