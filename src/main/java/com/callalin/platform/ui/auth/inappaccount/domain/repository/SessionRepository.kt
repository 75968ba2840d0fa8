package com.callalin.platform.ui.auth.inappaccount.domain.repository

import com.callalin.core.session.NXToySession
import com.callalin.core.session.model.NXToyTerm

/**
 * The signed-in user's session, as the in-app accounts read and change it.
 */
interface SessionRepository {
    fun getCurrentSession(): NXToySession?

    /** the OTP user's or else the signed-in user's session, when it is a main provider's */
    fun getValidSessionForInAppAccount(): NXToySession?
    fun getOtpUserSession(): NXToySession?

    /** signs the current user out here only, keeping the account cached */
    fun clearCurrentSession()
    fun activateSession(session: NXToySession, termsList: List<NXToyTerm>?)
}
