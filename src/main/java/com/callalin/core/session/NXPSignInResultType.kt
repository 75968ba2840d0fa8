package com.callalin.core.session

/**
 * How a sign-in ended: a new login, an account linked to the current one, or a change of account.
 */
enum class NXPSignInResultType(val value: Int) {
    Login(0),
    Linked(1),
    Changed(2)
}
