package com.callalin.core_ktx.core.networking.interfaces

/**
 * The names a server uses for errorCode, errorText and errorDetail; each is renamed to the
 * standard name before the body is parsed.
 */
interface NXPCustomDeserializeField {
    val alternateErrorCodeName: String
        get() = "errorCode"
    val alternateErrorTextName: String
        get() = "errorText"
    val alternateErrorDetailName: String
        get() = "errorDetail"
}
