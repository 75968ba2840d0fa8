package kr.co.callalin.npaccount.auth.result

/**
 * The answer of an agreement to terms made for the signed-in user.
 */
class NXPAgreeTermsWithoutUpdateToyTokenResult : NXToyAgreeTermResult()
