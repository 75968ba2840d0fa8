/*
 * Serializes the map to JSON and encrypts its UTF-8 bytes with the implementer's cipher type and
 * key.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.utils.NXPJsonUtil

/**
 * The key is parsed from its string form, so a non-numeric key throws NumberFormatException.
 */
fun NXPEncryptable.encryptData(data: Map<String, Any>): ByteArray = CipherUtil.encrypt(
    plain = NXPJsonUtil.toJsonString(data)!!.toByteArray(),
    cipherType = this.cryptoType,
    cipherKey = this.cryptoKey.toString().toLong()
)
