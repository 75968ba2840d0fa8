package com.callalin.datasdk

/**
 * Outcome of one SDK call, handed to NXDCallbackManager.Callback. A successful result keeps
 * errorCode 0 and an empty errorText. sendStartTs and sendEndTs are when the call began and
 * ended, in epoch seconds.
 */
class NXDAnalyticsResult() {
    var success: Boolean = false
    var errorCode: Int = 0
    var errorText: String = ""
    var sendStartTs: Int = 0
    var sendEndTs: Int = 0

    /**
     * Rebuilds a result from the values an NXDAnalyticsListener is given; errorText stays empty.
     */
    constructor(success: Boolean, errorCode: Int, sendStartTs: Int, sendEndTs: Int) : this() {
        this.success = success
        this.errorCode = errorCode
        this.sendStartTs = sendStartTs
        this.sendEndTs = sendEndTs
    }
}
