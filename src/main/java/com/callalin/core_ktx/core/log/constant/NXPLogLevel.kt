package com.callalin.core_ktx.core.log.constant

/**
 * Log levels, lowest first. Levels whose value is below DEBUG are kept on the device only.
 */
enum class NXPLogLevel(val value: Int) {
    VERBOSE(0),
    DEVELOP(1),
    DEBUG(2),
    INFO(3),
    ERROR(4)
}
