/*
 * Converts between the stored integer codes 0, 1 and 2 and SYSTEM, LIGHT and DARK.
 */
package com.callalin.platform.ui.util

enum class NUIUserInterfaceStyle {
    SYSTEM,
    LIGHT,
    DARK;

    companion object {
        fun valueOf(value: Int): NUIUserInterfaceStyle {
            // Any unknown code falls back to LIGHT, not SYSTEM.
            return when (value) {
                0 -> SYSTEM
                1 -> LIGHT
                2 -> DARK
                else -> LIGHT
            }
        }
    }

    fun toInt(): Int {
        return when (this) {
            SYSTEM -> 0
            LIGHT -> 1
            DARK -> 2
        }
    }
}
