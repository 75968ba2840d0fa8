package com.callalin.platform.ui.push.model

/**
 * A held push is released when the user's activity goes from [before] to [after] (for example
 * "IN_VEHICLE" to "STILL"); [isPreviousActivityDetected] is set once [before] was seen.
 */
data class NUIActivityDetectionCondition(
    val before: String = "",
    val after: String = "",
    var isPreviousActivityDetected: Boolean = false,
)
