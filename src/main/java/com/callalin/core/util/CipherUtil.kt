/*
 * Encrypts and decrypts byte arrays with AES in ECB mode with PKCS5 padding, picking the key by
 * NXPCryptoType. The public encrypt and decrypt turn cipherKey into a Long and pass it to the
 * ByteArray extensions. Those extensions pick a fixed key or one derived from that number, then
 * call the AES128 overloads, which all end in cipherWithAES128. Errors are caught and logged and
 * come back as null rather than as exceptions.
 */
package com.callalin.core.util

import android.annotation.SuppressLint

import com.callalin.core_ktx.core.extensions.hexStringToBytes
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPCryptoType

import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class CipherUtil {

    enum class CipherMode(val value: Int) { ENCRYPT(Cipher.ENCRYPT_MODE), DECRYPT(Cipher.DECRYPT_MODE) }

    companion object {
        private const val NXCOM_SIGNUP_AES_KEY = "NXCOM_SIGNUP_AES_KEY_PLACEHOLDER"
        private const val COMMON_AES_KEY = "COMMON_AES_KEY_HEX_PLACEHOLDER"

        private const val TRANSFORMATION_AES_ECB = "AES/ECB/PKCS5Padding"
        private const val ALGORITHM_AES = "AES"

        private const val AES_KEY_SIZE_16 = 16

        fun decryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            // A String key is encoded as UTF-8, the Kotlin default for toByteArray.
            return cipherWithAES128(key.toByteArray(), destBytes, CipherMode.DECRYPT)
        }

        fun encryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(key.toByteArray(), destBytes, CipherMode.ENCRYPT)
        }

        fun decryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(keyBytes, destBytes, CipherMode.DECRYPT)
        }

        fun encryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(keyBytes, destBytes, CipherMode.ENCRYPT)
        }

        /**
         * Derives a per-user key by encrypting part of the zero-padded npsn with another part of it.
         */
        private fun makeNPSNAES128Key(npsn: Long): ByteArray? {
            // For npsn 123 the 19-digit form is sixteen zeros then 123, so temp1 (15 chars) is the
            // plaintext and temp0 (16 chars) fills one AES-128 key. PKCS5 pads the 15 bytes to one
            // 16-byte block, which becomes the derived key.
            val temp1 = String.format(Locale.ENGLISH, "%019d", npsn).substring(4)
            return try {
                val temp0 = String.format(Locale.ENGLISH, "%019d", npsn).substring(3)

                encryptWithAES128(temp0, temp1.toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        @SuppressLint("GetInstance")
        fun cipherWithAES128(keyBytes: ByteArray, destBytes: ByteArray, mode: CipherMode): ByteArray? {
            return try {
                val aesCipher = Cipher.getInstance(TRANSFORMATION_AES_ECB)

                val byteKey = ByteArray(AES_KEY_SIZE_16)

                // Copies at most 16 bytes into a zeroed array, so a 10-byte key gets six trailing
                // zeros and a 20-byte key loses its last four.
                System.arraycopy(keyBytes, 0, byteKey, 0, keyBytes.size.coerceAtMost(byteKey.size))

                aesCipher.init(mode.value, SecretKeySpec(byteKey, ALGORITHM_AES))

                // In DECRYPT mode, input that is not a multiple of 16 bytes or that has bad
                // padding throws here and ends as null.
                aesCipher.doFinal(destBytes)
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "exception in cipherWithAES128, mode:$mode message:$e")
                null
            }
        }

        /**
         * Encrypts [plain] with [cipherType]; [cipherKey] is the npsn the private key is made of.
         */
        fun encrypt(plain: ByteArray, cipherType: NXPCryptoType, cipherKey: Any): ByteArray =
            plain.encrypt(cipherType, cipherKey.toString().toLongOrNull() ?: 0L) ?: ByteArray(0)

        /**
         * encrypt turns a null result into an empty array, but this function passes null through.
         * In both, a cipherKey whose text is not a whole number becomes key 0.
         */
        fun decrypt(encrypt: ByteArray, cipherType: NXPCryptoType, cipherKey: Any): ByteArray? =
            encrypt.decrypt(cipherType, cipherKey.toString().toLongOrNull() ?: 0L)

        /**
         * 복호화
         */
        fun ByteArray.decrypt(decryptType: NXPCryptoType, privateKey: Long): ByteArray? {
            return try {
                when (decryptType) {
                    NXPCryptoType.NONE -> this
                    // ByteArray.encrypt returns NXCOMSIGNUP data untouched, and only this side
                    // applies the string key.
                    NXPCryptoType.NXCOMSIGNUP -> decryptWithAES128(NXCOM_SIGNUP_AES_KEY, this)
                    NXPCryptoType.COMMON -> decryptWithAES128(COMMON_AES_KEY.hexStringToBytes(), this)
                    // If key derivation returns null, let is skipped and the call returns null.
                    NXPCryptoType.PRIVATE -> makeNPSNAES128Key(privateKey)?.let { decryptWithAES128(it, this) }
                }
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is : ${e.message}")
                null
            }
        }

        /**
         * 암호화
         */
        fun ByteArray.encrypt(encryptType: NXPCryptoType, privateKey: Long): ByteArray? {
            return try {
                when (encryptType) {
                    // The return leaves the function at once, so no cipher is touched.
                    NXPCryptoType.NONE, NXPCryptoType.NXCOMSIGNUP -> return this
                    NXPCryptoType.COMMON -> encryptWithAES128(COMMON_AES_KEY.hexStringToBytes(), this)
                    NXPCryptoType.PRIVATE -> makeNPSNAES128Key(privateKey)?.let { encryptWithAES128(it, this) }
                }
            } catch (e: Exception) {
                ToyLog.e(DefaultCategory.COMMON, "Catch exception. message is : ${e.message}")
                null
            }
        }
    }
}
