package com.callalin.platform.auth.model

/**
 * A sign-in that waits for the user to act, such as resetting an Arena account's password.
 */
data class NXPPendingAuthenticationInfo(val emailId: String?)
