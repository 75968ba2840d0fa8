/*
 * Returns the current session, or null, straight from the session repository, with no checks or
 * caching added here.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.session.NXToySession
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository

class GetCurrentSessionUseCase(
    private val sessionRepository: SessionRepository,
) {
    fun execute(): NXToySession? = sessionRepository.getCurrentSession()
}
