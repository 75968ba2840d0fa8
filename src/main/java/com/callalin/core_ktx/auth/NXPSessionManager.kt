/*
 * Keeps one process-wide auth credential in a singleton that any caller can read or replace.
 */
package com.callalin.core_ktx.auth

import android.content.Context

object NXPSessionManager {

    /**
     * Starts as null and can be set back to null, so readers must null-check it.
     */
    var authRequestCredential: NXPAuthCredentials? = null

    fun initialize(context: Context) {

    }
}
