/*
 * Bundles a ColorMode with the system dark-theme flag and isTheme.
 */
package com.callalin.platform.ui.util

internal data class ThemeType(
    val mode: ColorMode,
    val isSystemInDarkTheme: Boolean,
    val isTheme: Boolean
)
