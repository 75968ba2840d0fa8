/*
 * Reads a response body as a string, first decrypting the bytes with CipherUtil unless cryptoType
 * is NONE.
 */
package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core.util.CipherUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.networking.NXPCryptoType
import okhttp3.ResponseBody

fun NXPDecryptable.decryptData(body: ResponseBody?): String {
    ToyLog.dd("### ${this::class.simpleName}.decryptKey(${cryptoKey})")
    ToyLog.dd("### ${this::class.simpleName}.decryptType(${cryptoType})")

    // A null body or a null decrypt result becomes the text "null" through toString(). Either
    // branch consumes the body.
    return (if (this.cryptoType == NXPCryptoType.NONE)
        body?.string()
    else body?.bytes()?.let {
        // cryptoKey must hold a Long here, or the cast throws ClassCastException.
        CipherUtil.decrypt(
            encrypt = it,
            cipherType = cryptoType,
            cipherKey = cryptoKey as Long
        )?.let(::String)
    }).toString()
}
