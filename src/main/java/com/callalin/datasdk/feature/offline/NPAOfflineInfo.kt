package com.callalin.datasdk.feature.offline

/**
 * Holds whether the SDK runs in offline mode. It is off unless turned on.
 */
class NPAOfflineInfo private constructor() {
    companion object {
        private val instance = NPAOfflineInfo()

        fun getInstance(): NPAOfflineInfo {
            return instance
        }
    }

    @Volatile
    private var offlineModeOn: Boolean = false

    fun isOfflineModeOn(): Boolean {
        return offlineModeOn
    }

    fun setOfflineModeOn(offlineModeOn: Boolean) {
        this.offlineModeOn = offlineModeOn
    }
}
