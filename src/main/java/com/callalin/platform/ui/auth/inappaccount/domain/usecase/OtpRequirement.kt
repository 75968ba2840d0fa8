/*
 * Pairs a session with a flag saying whether OTP is required for it.
 */
package com.callalin.platform.ui.auth.inappaccount.domain.usecase

import com.callalin.core.session.NXToySession

internal data class OtpRequirement(
    val required: Boolean,
    val session: NXToySession,
)
