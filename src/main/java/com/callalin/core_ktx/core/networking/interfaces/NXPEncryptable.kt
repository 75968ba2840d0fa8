package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPCryptoType

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * Encrypt strategy interface.
 */
interface NXPEncryptable {
    val cryptoType: NXPCryptoType
    val cryptoKey: Any
}

/**
 * Serializes [data] to json and encrypts it with this strategy's crypto type and key.
 */
fun NXPEncryptable.encryptData(data: Map<String, Any>): ByteArray =
    NXPJsonUtil.toJsonString(data).orEmptyJsonString().toByteArray(Charsets.UTF_8).let {
        // The UTF-8 bytes of the serialized JSON, not the map itself, are encrypted with this
        // implementer's type and key.
        CipherUtil.encrypt(it, cryptoType, cryptoKey)
    }
