/*
 * Sends a JSON body through PRIVATE encryption and back. One small class is both encryptable and
 * decryptable, with the type and key chosen per instance.
 */
package com.callalin.core_ktx.core.networking

import com.callalin.core_ktx.core.networking.interfaces.NXPDecryptable
import com.callalin.core_ktx.core.networking.interfaces.NXPEncryptable
import com.callalin.core_ktx.core.networking.interfaces.decryptData
import com.callalin.core_ktx.core.networking.interfaces.encryptData
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NXPCryptoTest {

    private class Keyed(override val cryptoType: NXPCryptoType, override val cryptoKey: Any) :
        NXPEncryptable, NXPDecryptable

    @Test
    fun privateBodyRoundTripsOnlyWithTheSameNpsn() {
        val values = mapOf("npsn" to "1001", "item" to "sword")
        // The key is the npsn as a Long, the same number as the npsn in the body.
        val encrypted = Keyed(NXPCryptoType.PRIVATE, 1001L).encryptData(values)

        // The encrypted bytes must differ from the plain JSON, so a pass-through would fail here.
        assertNotEquals(JSONObject(values).toString(), String(encrypted))
        val decrypted = Keyed(NXPCryptoType.PRIVATE, 1001L).decryptData(encrypted.toResponseBody())
        assertEquals("sword", JSONObject(decrypted).getString("item"))
        // Using a different npsn as the key must not give back the same text.
        assertNotEquals(decrypted, Keyed(NXPCryptoType.PRIVATE, 1002L).decryptData(encrypted.toResponseBody()))
    }
}
