package com.callalin.platform.ui.auth.inappaccount.data.repository

import com.callalin.core.session.NXToySession
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.ui.auth.inappaccount.domain.repository.OtpRepository

internal class OtpRepositoryImpl : OtpRepository {

    /**
     * Checks if the OTP service is enabled.
     *
     * @return true if Nexon OTP or Arena 2FA service is enabled
     */
    private fun isOtpServiceEnabled(): Boolean {
        return NXPService.useNexonOTP() || NXPService.useArena2FA()
    }

    /**
     * Checks if the user requires OTP verification.
     *
     * @param session the user session to check
     * @return true if OTP service is enabled and the session has a member SN for auto sign-in
     */
    override fun isOtpRequired(session: NXToySession): Boolean {
        // If neither Nexon OTP nor Arena 2FA is on, OTP is never required, whatever the session
        // holds.
        if (!isOtpServiceEnabled()) return false
        // Only zero counts as "no member SN". Any other value, negative included, requires OTP.
        return session.memberSNForAutoSignIn != 0L
    }
}
