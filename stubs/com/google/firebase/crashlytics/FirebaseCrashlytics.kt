package com.google.firebase.crashlytics

/**
 * Stand-in for Firebase Crashlytics, which no registry here serves: it keeps what the app hands
 * it for the next crash report (recorded exceptions, log lines, custom keys and the user id), with
 * only the members the SDK calls. Nothing is sent anywhere.
 */
class FirebaseCrashlytics private constructor() {
    val recordedExceptions: MutableList<Throwable> = mutableListOf()
    val logs: MutableList<String> = mutableListOf()
    val customKeys: MutableMap<String, Any> = linkedMapOf()
    var userId: String? = null
        private set

    fun recordException(throwable: Throwable) {
        recordedExceptions.add(throwable)
    }

    fun log(message: String) {
        logs.add(message)
    }

    fun setCustomKey(key: String, value: Boolean) = customKeys.set(key, value)

    fun setCustomKey(key: String, value: Float) = customKeys.set(key, value)

    fun setCustomKey(key: String, value: Double) = customKeys.set(key, value)

    fun setCustomKey(key: String, value: Int) = customKeys.set(key, value)

    fun setCustomKey(key: String, value: Long) = customKeys.set(key, value)

    fun setCustomKey(key: String, value: String) = customKeys.set(key, value)

    fun setUserId(identifier: String) {
        userId = identifier
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
