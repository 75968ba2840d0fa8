/*
 * Checks SessionManager's background timeout under Robolectric. The test writes the stored end
 * time itself, then calls onForeground and checks whether sessionId changed.
 */
package app.session

import activity.ActivityTracker
import app.cloud.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    /**
     * The stored time is in seconds, not milliseconds: the current time divided by 1000, minus the
     * given offset.
     */
    private fun endedSecondsAgo(seconds: Long) = PrefsStore.put("SESSION_END_TIME", System.currentTimeMillis() / 1000 - seconds)

    @Test
    fun theSessionEndsOnlyAfterTenMinutesInTheBackground() {
        ActivityTracker.init(RuntimeEnvironment.getApplication(), object : ActivityTracker.ForegroundListener {
            override fun onAppForeground() {}
            override fun onAppBackground() {}
        })
        // A guid and token are set first, as if signed in, before sessionId is read.
        SdkConfig.nexon_guid = "5101"
        SdkConfig.nexon_np_token = "token"
        val first = SessionManager.sessionId

        // 590 s and 601 s fall on either side of the ten-minute (600 s) limit.
        endedSecondsAgo(590)
        assertFalse(SessionManager.isSessionTimeExpired())
        SessionManager.onForeground()
        assertEquals(first, SessionManager.sessionId)

        endedSecondsAgo(601)
        assertTrue(SessionManager.isSessionTimeExpired())
        SessionManager.onForeground()
        assertNotEquals(first, SessionManager.sessionId)
        // Once the new session has started, it counts as fresh and not expired.
        assertFalse(SessionManager.isSessionTimeExpired())
    }
}
