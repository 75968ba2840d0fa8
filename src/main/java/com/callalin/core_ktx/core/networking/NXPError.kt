/*
 * The error carried by failed Results is a Throwable whose message is errorText and an
 * NXPResponse, so Gson can read it from an error body. Gson skips the transient underlyingError,
 * and the getters turn null text into empty strings.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.NXPStandardError
import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

open class NXPError @JvmOverloads constructor(
    val errorCode: Int = 0,
    val errorText: String? = null,
    val errorDetail: String? = null,
    @Transient
    val underlyingError: String? = null
) : Throwable(errorText), NXPResponse, NXPStandardError {

    override fun getStandardErrorCode(): Int {
        return errorCode
    }

    override fun getStandardErrorDetail(): String {
        return errorDetail ?: ""
    }

    override fun getStandardErrorMessage(): String {
        return errorText ?: ""
    }
}
