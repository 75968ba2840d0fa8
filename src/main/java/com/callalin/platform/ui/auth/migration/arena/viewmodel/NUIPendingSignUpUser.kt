/*
 * Holds an email and member ID for a pending sign-up user.
 */
package com.callalin.platform.ui.auth.migration.arena.viewmodel

data class NUIPendingSignUpUser(
    val email: String,
    val memberID: String,
)
