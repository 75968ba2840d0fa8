/*
 * Base for Bolt responses, which are also `NXPError`s, that turns raw response bytes into a JSON
 * string according to `cryptoType`. Bodies with no crypto type are read as plain text. Others go
 * through `CipherUtil` with the guid as a number.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.interfaces.NXPDecryptable
import okhttp3.internal.toLongOrDefault

abstract class NXPBoltResponseBase : NXPError(), NXPDecryptable {

    fun decrypt(bytes: ByteArray, guid: String): String {
        if (cryptoType == NXPCryptoType.NONE) {
            val response = String(bytes)
            return response.orEmptyJsonString()
        }

        return try {
            val decryption = CipherUtil.decrypt(
                bytes,
                cryptoType,
                guid.toLongOrDefault(0)
            )

            decryption?.let { value ->
                String(value)
            }.orEmptyJsonString()
        } catch (e: Throwable) {
            ToyLog.e(
                DefaultCategory.NONE,
                "[NXPBoltRequest] decryptFailure. exception:${e.message}"
            )

            "{}"
        }
    }
}
