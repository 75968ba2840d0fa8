package com.callalin.platform.ui.auth.inappaccount.domain.repository

import com.callalin.core.session.NXToySession

/**
 * Whether switching to a cached account needs its second factor first.
 */
interface OtpRepository {
    fun isOtpRequired(session: NXToySession): Boolean
}
