/*
 * Passes legacy request bytes to CipherUtil for encryption and decryption, after mapping the
 * legacy crypto type to the networking one by constant name. Its static methods compute
 * HMAC-SHA256, SHA-512 and SHA-256 digests, and each renders the digest with the same per-byte hex
 * loop.
 */
package com.callalin.core.util.NXCrypto;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.util.CipherUtil;
import com.callalin.core_ktx.core.networking.NXPCryptoType;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of legacy request values, and HMAC hashing.
 */
public class NXCrypto {

    public byte[] encrypt(byte[] plain, NXToyCryptoType type, long key) {
        // NXPCryptoType.valueOf looks the constant up by name, so each NXToyCryptoType constant
        // needs an NXPCryptoType constant of the same name, or this throws
        // IllegalArgumentException.
        return CipherUtil.Companion.encrypt(plain, NXPCryptoType.valueOf(type.name()), key);
    }

    public byte[] decrypt(byte[] encrypted, NXToyCryptoType type, long key) {
        return CipherUtil.Companion.decrypt(encrypted, NXPCryptoType.valueOf(type.name()), key);
    }

    /**
     * HMAC-SHA256 of [data] with [key], as lower-case hex.
     */
    public static String encodeHmacSha256ToHexString(String key, String data) throws Exception {
        return encodeHmacSha256ToHexString(key, data.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeHmacSha256ToHexString(String key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key string is used as its UTF-8 bytes, so a non-ASCII character adds more than one
        // byte to the key.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            // %02x prints each byte unsigned, padded to two digits: 10 becomes "0a" and -1 becomes
            // "ff", so the 32-byte MAC gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * SHA-512 of [data], as lower-case hex.
     */
    public static String sha512(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-512").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers declare none.
            throw new IllegalStateException(e);
        }
    }

    /**
     * SHA-256 of [data]'s UTF-8 bytes, as lower-case hex.
     */
    public static String sha256HexString(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(data.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
