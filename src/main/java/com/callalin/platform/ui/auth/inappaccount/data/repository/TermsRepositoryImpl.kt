package com.callalin.platform.ui.auth.inappaccount.data.repository

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.extensions.safeResume
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.TermsRepository
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.platform.ui.model.toUIError
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Implementation of TermsRepository for fetching terms list.
 *
 * This implementation delegates to NXPTermsManager.
 */
internal class TermsRepositoryImpl : TermsRepository {

    /**
     * Fetches the list of terms.
     *
     * @param credential the credential used for authentication
     * @return Result containing the list of terms on success, or an error on failure
     */
    override suspend fun getTermsList(credential: NXPAuthRequestCredential): Result<List<NXToyTerm>> =
        suspendCancellableCoroutine { continuation ->
            NXPTerms.fetchTermsList(credential) { termsList: List<NXToyTerm>?, nxpError ->
                // An error wins even if a list is also given. A null list with no error becomes an
                // empty list, so success never carries null.
                    val error = nxpError?.toUIError()
                    if (error != null) {
                        ToyLog.dd("getTermsList:failed | code=${error.code}, message=${error.message}")
                        continuation.safeResume(Result.failure(error))
                        return@fetchTermsList
                    }
                    // No cancellation handler is registered, so cancelling the caller does not
                    // stop the terms request itself.
                    continuation.safeResume(Result.success(termsList ?: emptyList()))
            }
        }
}
