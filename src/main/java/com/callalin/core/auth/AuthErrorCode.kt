package com.callalin.core.auth

/**
 * Error codes of the authentication servers and flows.
 */
enum class AuthErrorCode(val value: Int) {
    Success(0),
    InvalidAuth(2001),
    TokenExpired(2002);
}
