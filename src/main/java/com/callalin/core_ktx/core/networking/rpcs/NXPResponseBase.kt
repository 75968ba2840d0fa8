package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.core_ktx.core.networking.NXPError

/**
 * A response that carries the server's errorCode, errorText and errorDetail beside its result.
 */
open class NXPResponseBase : NXPError()

/**
 * True when the server answered errorCode 0.
 */
fun NXPResponseBase.isSuccess(): Boolean = errorCode == NXPErrorCode.SUCCESS.code
