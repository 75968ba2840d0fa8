package com.callalin.platform.ui.security

import android.content.Context
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.security.NXPSecurity

/**
 * The SDK's keys for the platform's other servers, asked of the server for the signed-in user.
 */
object NUISecurity {
    /**
     * The key named [name] ("boara", "incart"); an NXPError when the server has none or refuses.
     */
    suspend fun getSdkKey(context: Context, name: String): Result<String> =
        NXPSecurity.getSdkKeys().mapCatching { response ->
            response.result[name] ?: throw NXPError(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.code, "no sdk key $name")
        }
}
