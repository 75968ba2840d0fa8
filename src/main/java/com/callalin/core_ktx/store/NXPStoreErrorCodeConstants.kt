package com.callalin.core_ktx.store

/**
 * Store-side codes use the 1000xx range, from 100010 upward.
 */
internal enum class NXPStoreErrorCodeConstants(val rawValue: Int) {
    Unknown(100010), // unknown error
    NetworkError(100011), // network error
    InternalParse(100012), // parse error
    ParameterInvalid(100013), // parameter error
    ServerResponseInvalid(100014), // server response error
    ExceedRetry(100015)
}
