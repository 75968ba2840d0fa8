/*
 * Serializable holder of a session's start and end times and its required-time settings.
 */
package model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys missing from the input decode to zero or null.
 */
@Serializable
@SerialName("io.lorralor.sharedmodule.model._RequiredSessionInfo")
data class _RequiredSessionInfo(
    val startTime : Long = 0L,
    val endTime : Long = 0L,
    val sessionCheckType : String? = null,
    val requireTotalTime : String? = null,
    val requiredDailyTime : List<Map<String, String>>? = null
)
