package com.callalin.core_ktx.auth

/**
 * The account system the game's users sign in with.
 */
enum class NXPAuthenticationEnvironment(val value: Int) {
    KRPC(1),
    JPPC(2),
    ARENA(3),
    TPA(4),
    GAMANIA(5);

    companion object {
        /**
         * The environment of [value], or null when there is none.
         */
        @JvmStatic
        fun valueOrNullOf(value: Int): NXPAuthenticationEnvironment? = values().firstOrNull { it.value == value }
    }
}
