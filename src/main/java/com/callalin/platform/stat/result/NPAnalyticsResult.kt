package com.callalin.platform.stat.result

/**
 * The outcome of one NXLog call as the listener gets it: whether it succeeded is in result, and
 * a failure's code and text are errorCode and errorText.
 */
class NPAnalyticsResult {
    var errorCode: Int = 0
    var errorText: String = ""
    val result = ResultSet()

    class ResultSet {
        var success: Boolean = false
    }
}
