package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.session.NXToySession
import com.callalin.platform.ui.auth.inappaccount.domain.repository.OtpRepository

/**
 * Checks whether OTP verification is required for a session.
 */
internal class CheckOtpRequirementUseCase(
    private val otpRepository: OtpRepository,
) {
    /**
     * Returns an [OtpRequirement] for the given session; always succeeds.
     */
    fun execute(session: NXToySession): Result<OtpRequirement> {
        // Exceptions from the repository propagate instead of becoming a failed Result.
        val isRequired = otpRepository.isOtpRequired(session)
        return Result.success(OtpRequirement(required = isRequired, session = session))
    }
}
