package com.callalin.platform.auth.model

/**
 * Why a provider's sign-in failed.
 */
class NXPAuthError(val code: Int, val message: String?, val detail: String?)
