package com.callalin.datasdk

/**
 * Outcome of one SDK call, handed to NXDCallbackManager.Callback. A successful result keeps
 * errorCode 0 and an empty errorText.
 */
class NXDAnalyticsResult {
    var success: Boolean = false
    var errorCode: Int = 0
    var errorText: String = ""
}
