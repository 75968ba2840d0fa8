package com.callalin.core_ktx.core.log.model

/**
 * Holds information about the current stack trace.
 */
data class NXPStackTraceInfo(
    val className: String = "",
    val methodName: String = "",
    val lineNumber: String = ""
) {
    /**
     * With the default values this renders as "[  ]", with the three empty fields separated by two
     * spaces.
     */
    override fun toString() : String {
        return "[$className $methodName $lineNumber]"
    }
}
