/*
 * Tests the sign-in jobs the example game runs by name through auth.run, which stores each outcome
 * in printed under keys such as the job name, getLoginType and getUserInfo. nexonSN casts a job's
 * outcome to ToyLoginResult and reads NexonSN from nkUserInfo as a string. It is compared with the
 * npsn host.server gave the account.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.AuthStandIn

/**
 * Kakao's sign-in and the Nexon SN jobs through NPAccount, as the example game runs them.
 */
class NPAccountNexonSNTest : SignedOutTest() {
    private fun nexonSN(job: String) = (printed[job] as ToyLoginResult).result.nkUserInfo!!.NexonSN.toString()

    private val player get() = host.server.auth.accounts["${AuthStandIn.NXCOM}:player@example.com"]!!.npsn

    @Test
    fun loginForKakaoSignsInThePlayerOfTheKakaoApp() {
        auth.run("loginForKakao", listOf("kakaoplayer"))
        assertEquals(0, (printed["loginForKakao"] as NXToyResult).errorCode)
        assertEquals(NXToyLoginType.LoginTypeKakao.value, printed["getLoginType"])
        assertEquals("kakaoplayer", (printed["getUserInfo"] as NXToyUserInfoResult).result.name)
    }

    @Test
    fun getNexonSNWithTheFormAnswersTheAccountsNumberWithoutSigningIn() {
        auth.run("getNexonSN", listOf("form", "player@example.com", "secret1", "false"))
        // With form and false the number comes back, but the login type stays not logged in.
        assertEquals(player, nexonSN("getNexonSN"))
        assertEquals(NXToyLoginType.LoginTypeNotLogined.value, printed["getLoginType"])
    }

    @Test
    fun getNexonSNWithIdAndPasswordSignsInWhenAskedAndRefusesAWrongPassword() {
        // The last argument true asks for a sign-in: the wrong password yields INVALID_AUTH, and
        // the right one then signs in with type NXCom.
        auth.run("getNexonSN", listOf("player@example.com", "wrong", "true"))
        assertEquals(AuthStandIn.INVALID_AUTH, (printed["getNexonSN"] as NXToyResult).errorCode)
        auth.run("getNexonSN", listOf("player@example.com", "secret1", "true"))
        assertEquals(player, nexonSN("getNexonSN"))
        assertEquals(NXToyLoginType.LoginTypeNXCom.value, printed["getLoginType"])
    }

    @Test
    fun getNexonSNByNaverChannelAnswersTheNaverAccountsNumber() {
        auth.run("getNexonSNByNaverChannel", listOf("naverfan"))
        assertEquals(host.server.auth.accounts["${AuthStandIn.NAVER}:naverfan"]!!.npsn, nexonSN("getNexonSNByNaverChannel"))
    }

    @Test
    fun loginByLastNexonSNOffersTheLastAccountAndSignsItIn() {
        auth.run("loginByLastNexonSN", listOf("player@example.com", "secret1"))
        // printed under NXCom id holds the id the job offered.
        assertEquals("player@example.com", printed["NXCom id"].toString())
        assertEquals(player, nexonSN("loginByLastNexonSN"))
        assertEquals(player, (printed["getUserInfo"] as NXToyUserInfoResult).result.guid)
    }
}
