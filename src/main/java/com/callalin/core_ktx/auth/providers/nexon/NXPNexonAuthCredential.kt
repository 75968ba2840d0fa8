/*
 * Carries a user ID and password for the NXCom provider and writes them into an auth request. The
 * parent receives the user ID only when it is a valid email, otherwise an empty string. In
 * prepareAuthCredentialRequest, an email login sends the password as a hex HMAC-SHA256 of its
 * bytes keyed with ENCRYPT_KEY, and any other ID sends the raw characters. clear() zeroes the
 * array, so it must run after the request has been prepared.
 */
package com.callalin.core_ktx.auth.providers.nexon

import com.callalin.core_ktx.core.utils.NXPByteUtil as NXByteUtil
import com.callalin.core.util.NXCrypto.NXCrypto
import com.callalin.core_ktx.auth.NXPAuthCredentials
import com.callalin.core_ktx.auth.NXPAuthProviderCode
import com.callalin.core_ktx.core.extensions.isValidEmail
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.interfaces.NXPAuthCredentialRequest
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

/**
 * 계정 관련해서 Credential 처리
 * **/

@ExcludeFromDocs
class NXPNexonAuthCredential(
    private val userID: String,

    private val passwordChars: CharArray,
) : NXPAuthCredentials(
        NXPAuthProviderCode.NXCom,
        if (userID.isValidEmail()) userID else "",
    ) {
        companion object {
            /**
             * Key given to the HMAC in prepareAuthCredentialRequest; only email logins use it.
             */
            const val ENCRYPT_KEY = "HMAC_KEY_PLACEHOLDER"
        }

        /**
         * password 를 Clear 함
         */
        override fun clear() {
            // Overwrites the array in place, so a later getPasswordChars call or request
            // preparation sees only NUL characters.
            passwordChars.fill('\u0000')
        }

        /**
         * 비밀번호
         */
        fun getPasswordChars(): CharArray {
            // Returns the backing array itself, so changes made by the caller or by clear() are
            // shared.
            return passwordChars
        }

        /**
         * [userID] 가져옴
         */
        fun getUserID(): String {
            return userID
        }

        /**
         * 값 설정
         * @param request  인터페이스를 재구현한 AuthCredentialRequest
         */
        @Throws(UnsupportedEncodingException::class, InvalidKeyException::class, NoSuchAlgorithmException::class)
        override fun prepareAuthCredentialRequest(request: NXPAuthCredentialRequest) {
            super.prepareAuthCredentialRequest(request)

            request.setUserID(userID)

            val encPassword =
                if (userID.isValidEmail()) {
                    // copyOf hands the byte conversion a duplicate, leaving passwordChars as the
                    // caller gave it.
                    val copy = passwordChars.copyOf()
                    val byteArray = NXByteUtil.charArrayToBytes(copy)

                    NXCrypto.encodeHmacSha256ToHexString(ENCRYPT_KEY, byteArray)
                } else {
                    String(passwordChars)
                }

            request.setPassword(encPassword)
        }
    }
