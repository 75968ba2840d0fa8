package com.callalin.platform.ui.auth.inappaccount.data.repository

import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXPSignInResultType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.auth.NXPAuthProviderCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.auth.inappaccount.domain.repository.SessionRepository

internal class SessionRepositoryImpl : SessionRepository {

    override fun getCurrentSession(): NXToySession? {
        return NXToySessionManager.getInstance().validSession
    }

    override fun getValidSessionForInAppAccount(): NXToySession? {
        // A pending OTP user session takes precedence over the valid session. Either one must
        // still be a main provider type, or null is returned.
        val currentSession: NXToySession? = getOtpUserSession() ?: getCurrentSession()

        if (currentSession == null || !NXPAuthProviderCode.isMainProviderType(currentSession.type)) {
            return null
        }
        return currentSession
    }

    override fun getOtpUserSession(): NXToySession? {
        val manager = NXToySessionManager.getInstance()
        // The manager always returns an OTP session object here. The not-logged-in type is its
        // "none" marker and maps to null.
        val otpUserSession: NXToySession = manager.otpUserSession

        if (otpUserSession.type == NXToyLoginType.LoginTypeNotLogined.value) {
            return null
        }
        return otpUserSession
    }

    /**
     * Clears the current in-app account session.
     */
    override fun clearCurrentSession() {
        ToyLog.dd("clearCurrentSession:requested")
        NXPInAppAccount.clearCurrentSession()
    }

    /**
     * Determines the sign-in result type based on user ID comparison.
     *
     * No previous user ID → Login
     * userId matches current session → Linked
     * userId different from current session → Changed
     */
    private fun determineSignInResultType(
        currentUserId: String?,
        newUserId: String?,
    ): NXPSignInResultType {
        return when {
            // A null or empty previous id always gives Login. For example, "" then "abc" gives
            // Login, "abc" then "abc" gives Linked, and "abc" then "xyz" gives Changed.
            currentUserId.isNullOrEmpty() -> NXPSignInResultType.Login
            currentUserId == newUserId -> NXPSignInResultType.Linked
            else -> NXPSignInResultType.Changed
        }
    }

    override fun activateSession(session: NXToySession, termsList: List<NXToyTerm>?) {
        // The previous session must be read before onUpdateUser replaces it, or the result type
        // would compare the new user with itself.
        val previousSession = NXToySessionManager.getInstance().getSession()
        val currentUserId = previousSession?.userId
        val signInResultType = determineSignInResultType(currentUserId, session.userId)

        // The cached account's whole session becomes the signed-in user, with the terms given.
        val updateUser = session.copyWith(session.nptoken).apply { loginTermsList = termsList ?: loginTermsList }

        // The whole session reaches the session manager as one update.
        NXToySessionManager.getInstance().onUpdateUser(updateUser)

        ToyLog.dd("activateSession:completed | previousUserId=$currentUserId, userId=${session.userId}, resultType=${signInResultType.name}")
    }
}
