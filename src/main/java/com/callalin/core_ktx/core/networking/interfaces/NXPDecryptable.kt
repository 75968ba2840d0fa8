/*
 * Implementers override these; the default NONE type makes decryptData read the body as plain
 * text.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.networking.NXPCryptoType

interface NXPDecryptable {
    val cryptoKey: Any
        get() = 0L
    val cryptoType: NXPCryptoType
        get() = NXPCryptoType.NONE
}
