/*
 * Mutable holder with defaults: empty country, isPrivacyConsigned -1, userArenaRegion 0, and both
 * logging flags false.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.model

data class NXPInitialize(
    var country: String? = "",
    var isPrivacyConsigned: Int = -1,
    var userArenaRegion: Int = 0,
    var enablePLexLogging: Boolean = false,
    var enableForcePingLogging: Boolean = false
)
