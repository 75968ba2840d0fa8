/*
 * Calls NXPNXLog.restartLogSenderIfNeeded with true, whereas the send paths pass false.
 */
package com.callalin.platform.stat

internal suspend fun restartLogSender() {
    NXPNXLog.restartLogSenderIfNeeded(true)
}
