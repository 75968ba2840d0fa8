package com.callalin.datasdk.feature.systemsnapshot

import android.os.Build

import java.util.Locale

class NPASystemInfo private constructor() {
    companion object {
        private val instance = NPASystemInfo()

        fun getInstance(): NPASystemInfo {
            return instance
        }
    }

    /**
     * The app's current locale as a language tag, e.g. "ko-KR".
     */
    fun getAppLocale(): String {
        return Locale.getDefault().toLanguageTag()
    }

    /**
     * 1 when the build looks like an emulator image, 0 otherwise.
     */
    fun getEmulatorType(): Int {
        val isEmulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.HARDWARE == "goldfish"
                || Build.HARDWARE == "ranchu"
                || Build.PRODUCT.contains("sdk")
        return if (isEmulator) 1 else 0
    }
}
