package com.callalin.platform.ui.model

import com.callalin.core_ktx.core.NXPStandardError
import com.callalin.core_ktx.core.networking.NXPError

/**
 * The error the UI layer hands back: a code, a message for the user and a detail for the log.
 * It is a Throwable, so it also travels as a Result failure or is thrown, with the error that
 * caused it if any.
 */
class NUIError @JvmOverloads constructor(
    val code: Int,
    override val message: String,
    val detail: String = "",
    cause: Throwable? = null
) : Throwable(message, cause), NXPStandardError {

    override fun getStandardErrorCode(): Int = code

    override fun getStandardErrorMessage(): String = message

    override fun getStandardErrorDetail(): String = detail
}

/**
 * Null texts become empty strings.
 */
fun NXPError.toUIError(): NUIError = NUIError(errorCode, errorText ?: "", errorDetail ?: "")
