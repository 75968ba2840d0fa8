/*
 * Serializable optional Android minimums for OS version and RAM gigabytes, null when absent.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmAppTestBuildSettingOptions(
    val androidMinOSVersion: Int? = null,
    val androidMinRamGB: Double? = null,
)
