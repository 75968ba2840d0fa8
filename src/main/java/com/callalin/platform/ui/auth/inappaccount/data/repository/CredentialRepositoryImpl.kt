package com.callalin.platform.ui.auth.inappaccount.data.repository

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.auth.inappaccount.domain.repository.CredentialRepository

/**
 * Implementation of CredentialRepository for managing credentials.
 *
 * This implementation delegates credential operations to NXToySessionManager.
 */
internal class CredentialRepositoryImpl : CredentialRepository {

    /**
     * Updates the credential with the given auth request credential.
     *
     * @param credential the credential to update
     */
    override fun updateCredential(credential: NXPAuthRequestCredential) {
        // This class holds no state; credential changes go straight to the session manager
        // singleton.
        NXToySessionManager.getInstance().onUpdateCredential(credential)
    }

    /**
     * Discards the current credential.
     */
    override fun discardCredential() {
        // Returns nothing, so callers cannot tell whether a credential was present.
        NXToySessionManager.getInstance().onDiscardCredential()
    }
}
