// Stand-in for ONE store's IAP SDK (com.gaa.sdk), which no registry serves: only the members the store calls.
package com.gaa.sdk.base

object Logger {
    @JvmStatic
    var logLevel = 0
        private set

    @JvmStatic
    fun setLogLevel(level: Int) {
        logLevel = level
    }
}
