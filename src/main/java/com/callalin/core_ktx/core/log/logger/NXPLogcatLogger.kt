/*
 * Formats each log as one line under the tag ToyLog and writes it with the logcat method for its
 * level. The integration test code is not written.
 */
package com.callalin.core_ktx.core.log.logger

import android.util.Log
import com.callalin.core_ktx.core.log.constant.NXPLogLevel
import com.callalin.core_ktx.core.log.model.NXPLogCategory
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo

/**
 * Writes logs to logcat, for the toy controller app.
 */
class NXPLogcatLogger : NXPLogger() {
    override fun addLog(
        logLevel: NXPLogLevel,
        category: NXPLogCategory?,
        integrationTestCode: String?,
        message: String?,
        featureMap: Map<Any, Any?>?,
        stackTraceInfo: NXPStackTraceInfo
    ) {
        val tag = "ToyLog"
        val text = "[${stackTraceInfo.className}.${stackTraceInfo.methodName}:${stackTraceInfo.lineNumber}]" +
            (category?.let { "[${it.major}/${it.sub}]" } ?: "") + " $message" + (featureMap?.let { " $it" } ?: "")
        when (logLevel) {
            NXPLogLevel.ERROR -> Log.e(tag, text)
            NXPLogLevel.INFO -> Log.i(tag, text)
            NXPLogLevel.DEBUG -> Log.d(tag, text)
            // VERBOSE and DEVELOP share Log.v.
            NXPLogLevel.VERBOSE, NXPLogLevel.DEVELOP -> Log.v(tag, text)
        }
    }
}
