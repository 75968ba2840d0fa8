package com.callalin.core_ktx.auth

/**
 * The account system the game's users sign in with.
 */
enum class NXPAuthenticationEnvironment {
    KRPC,
    JPPC,
    ARENA,
    TPA,
    GAMANIA
}
