/*
 * Tests provider sign-ins through SignedOutTest. Each test first feeds cancel and checks that
 * provider's own cancel code, and for lineLogin also that no session was made. It then signs in
 * with a user value and checks the name or email getUserInfo reports.
 */
package kr.co.callalin.npaccount.auth

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NPAccountProviderSignInTest : SignedOutTest() {
    @Test
    fun lineSignsInWithTheTokenItsAppGaveAndABackOutCancels() {
        assertEquals(NXToyErrorCode.LINE_LOGIN_USER_CANCELED.value, auth.lineLogin("cancel")!!.errorCode)
        assertNull(NXToySessionManager.getInstance().validSession)

        assertEquals(0, auth.lineLogin("linefriend")!!.errorCode)
        // The name getUserInfo reports is the value passed to lineLogin.
        assertEquals("linefriend", (auth.getUserInfo() as NXToyUserInfoResult).result.name)
    }

    @Test
    fun beanfunSignsInWithTheTokenOfItsResultPageAndClosingThePageCancels() {
        assertEquals(AuthErrorCode.UserCancel.value, auth.webLogin("Beanfun", "cancel")!!.errorCode)

        assertEquals(0, auth.webLogin("Beanfun", "gamer7")!!.errorCode)
        assertEquals("gamer7", (auth.getUserInfo() as NXToyUserInfoResult).result.name)
    }

    @Test
    fun naverSignsInTheUserOfItsAppWhoseTokenTheServerChecksAndABackOutCancels() {
        assertEquals(NXToyErrorCode.NAVERCHN_LOGIN_USER_CANCELED.value, auth.appLogin("Naver", "cancel")!!.errorCode)

        assertEquals(0, auth.appLogin("Naver", "naverfriend")!!.errorCode)
        assertEquals("naverfriend", (auth.getUserInfo() as NXToyUserInfoResult).result.name)
    }

    @Test
    fun arenaSignsInWithTheFormsEmailAndPasswordAndClosingTheFormEndsIt() {
        // Closing the NXArena form returns 90203, checked as it stands.
        assertEquals(90203, auth.formLogin("NXArena", "cancel", "")!!.errorCode)

        assertEquals(0, auth.formLogin("NXArena", "arena@example.com", "secret1")!!.errorCode)
        // The NXArena account is identified by its email, not by a name.
        assertEquals("arena@example.com", (auth.getUserInfo() as NXToyUserInfoResult).result.email)
    }
}
