package com.callalin.datasdk.core

/**
 * Holds the URL that logs are posted to. getDomain() is null until one is held, and a post to a
 * null URL fails.
 */
object NPALogSendWorker {
    @Volatile
    private var domain: String? = null

    fun getDomain(): String? {
        return domain
    }

    fun setDomain(domain: String?) {
        this.domain = domain
    }
}
