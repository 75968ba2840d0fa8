package com.callalin.platform.ui.auth.inappaccount.domain.repository

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential

/**
 * The credential requests are sent with, set for a cached account while its terms are read.
 */
interface CredentialRepository {
    fun updateCredential(credential: NXPAuthRequestCredential)
    fun discardCredential()
}
