/*
 * Serializable settings record for locales, currency per locale, profile packs, a login flag and a
 * device list.
 */
package model

import kotlinx.serialization.Serializable

/**
 * Absent fields take their defaults: the login flag is true, the device list is empty, and every
 * other field is null.
 */
@Serializable
data class KmmConfig(
    val localizedLocale: List<String>? = null,
    val currencyLocale: Map<String, String>? = null,
    val defaultLocale: String? = null,
    val currentProfilePack: String? = null,
    val defaultRequiredProfilePacks: List<String>? = null,
    val forceNEXONLogin: Boolean = true,
    val limitedAndroidDevices: List<String> = emptyList(),
)
