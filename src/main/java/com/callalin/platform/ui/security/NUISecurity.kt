package com.callalin.platform.ui.security

import android.content.Context
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiErrorCode
import com.callalin.core_ktx.security.NXPSecurity

/**
 * The SDK keys of the platform's other services, fetched for the signed-in user.
 */
object NUISecurity {
    /**
     * The key of [keyName] ("incart", "boara"); a key the server does not give fails with an
     * NXPError, as a failed request does.
     */
    suspend fun getSdkKey(context: Context, keyName: String): Result<String> =
        NXPSecurity.getSdkKeys().mapCatching { response ->
            response.result.sdkKeys[keyName]
                ?: throw NXPError(NXPSdkApiErrorCode.NotFound.code, "no sdk key", "no sdk key of $keyName")
        }
}
