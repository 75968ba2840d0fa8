package com.callalin.platform.ui.policy

import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.ui.policy.nexonopenapi.NUINexonOpenApiPolicy
import com.callalin.platform.ui.push.NUIPushErrorCode
import example.ExampleHost
import example.ExamplePolicy
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult
import kr.co.callalin.npaccount.auth.result.NXToyPushPolicyResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PolicyTest {
    private val host = ExampleHost()
    /**
     * Signing in on construction means every test starts signed in.
     */
    private val policy = ExamplePolicy(host).also { it.signIn() }

    @After
    fun tearDown() = host.close()

    @Test
    fun policiesSetAreReadBackFromTheServer() {
        assertEquals(0, policy.setPushPolicy("""{"adPolicy":{"key":"1","enable":true},"nightPolicy":{"key":"2","enable":false}}""")!!.errorCode)
        val push = policy.getPushPolicy() as NXToyPushPolicyResult
        assertTrue(push.result.adPolicy!!.enable)
        assertFalse(push.result.nightPolicy!!.enable)
        // A JSON null policy is rejected as an invalid parameter.
        assertEquals(NUIPushErrorCode.ParameterInvalid.value, policy.setPushPolicy("null")!!.errorCode)

        // The open API policy starts disabled, and the set below turns it on.
        assertEquals("enable=false error=null", policy.getNexonOpenApiPolicy())
        assertEquals(0, policy.setNexonOpenApiPolicy(true)!!.errorCode)
        assertEquals("enable=true error=null", policy.getNexonOpenApiPolicy())
    }

    @Test
    fun adMessagePolicyNeedsThePhonePermission() {
        val denied = policy.setAdMessagePolicy("test", true, "deny")!!
        assertEquals(NXToyErrorCode.PERMISSION_DENIED.code, denied.errorCode)
        // Without the phone permission the call fails with PERMISSION_DENIED, and no number
        // reaches the server.
        assertNull(host.server.policies.phoneNumbers["1001"])

        // Granted later in the device's settings: the number is read without asking.
        shadowOf(host.activity.application).grantPermissions("android.permission.READ_PHONE_NUMBERS")
        assertEquals(0, policy.setAdMessagePolicy("test", true, "none")!!.errorCode)
        // Once the permission is granted, the device's number is stored on the server.
        assertEquals("01012345678", host.server.policies.phoneNumbers["1001"])
        assertTrue((policy.getAdMessagePolicy() as NXPGetAdMessagePolicyResult).result.enable)
    }

    @Test
    fun smsIsEnabledOnlyInKorea() {
        host.server.policies.phoneNumbers["1001"] = "01012345678"
        // The number and the permission are in place, so only the country differs between the two
        // reads below.
        shadowOf(host.activity.application).grantPermissions("android.permission.READ_PHONE_NUMBERS")

        host.account.setCountry(NXPLocale.COUNTRY.Japan)
        assertFalse((policy.getSmsEnabled() as NXToyGetSmsEnabledResult).result.isEnable)
        host.account.setCountry(NXPLocale.COUNTRY.Korea)
        assertTrue((policy.getSmsEnabled() as NXToyGetSmsEnabledResult).result.isEnable)
    }

    @Test
    fun pushMenuRowTurnsAdPushOnAndFreesTheNightRow() {
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
        policy.setPushPolicy("""{"adPolicy":{"key":"1","enable":false},"nightPolicy":{"key":"2","enable":false}}""")
        host.account.showPushMenu(host.activity) {}
        // The night row is off and disabled while ad push is off.
        assertTrue(policy.pushMenuRows().contains("2 Night-time ad notifications: off (disabled)"))

        policy.togglePushMenuRow(1)
        // Turning ad push on enables the night row, so the wait ends when "(disabled)" is gone.
        host.waitUntil(2) { policy.pushMenuRows().contains("2 Night-time ad notifications: off") }
        assertTrue(policy.pushMenuRows().containsAll(listOf("1 Ad notifications: on", "2 Night-time ad notifications: off")))
        // The server now holds ad push as enabled.
        assertTrue((policy.getPushPolicy() as NXToyPushPolicyResult).result.adPolicy!!.enable)
    }

    @Test
    fun openApiPolicyScreenSwitchTurnsThePolicyOn() {
        host.await<Any> { done -> host.account.initialize(host.activity) { done(it) } }
        NUINexonOpenApiPolicy().showPolicyDialog(host.activity, "Open API", "Share my game records", NXPPolicyManager.getInstance())
        // The screen shows a single row for the given description, off at first.
        assertEquals(listOf("1 Share my game records: off"), policy.pushMenuRows("NUINexonOpenApiPolicyDialog"))

        policy.togglePushMenuRow(1, "NUINexonOpenApiPolicyDialog")
        host.waitUntil(2) { policy.pushMenuRows("NUINexonOpenApiPolicyDialog") == listOf("1 Share my game records: on") }
        assertEquals(listOf("1 Share my game records: on"), policy.pushMenuRows("NUINexonOpenApiPolicyDialog"))
        // The switch's change reaches the server's policy as well as the row.
        assertEquals("enable=true error=null", policy.getNexonOpenApiPolicy())
    }
}
