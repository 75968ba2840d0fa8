package kr.co.callalin.npaccount.auth.result.model

/**
 * A service (game) the user has joined, by its title.
 */
data class NXPUserServiceInfo(val serviceTitle: String?)
