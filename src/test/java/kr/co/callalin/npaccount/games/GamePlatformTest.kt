/*
 * Checks the game platform calls on the account: connecting, unlocking and incrementing
 * achievements, submitting and reading scores, player stats, and the error codes for calls made
 * while not connected. Achievements are defined up front with PlayGames.defineAchievement. The
 * call helper wraps each callback in an NPListener, waits for it and casts the result to
 * NPGamePlatformResult. Depending on the call, its result holds a boolean, a map or a list of
 * maps.
 */
package kr.co.callalin.npaccount.games

import com.callalin.core.requestpostman.result.NXToyResult
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.games.PlayGames
import example.ExampleHost
import kr.co.callalin.npaccount.games.result.NPGamePlatformResult
import kr.co.callalin.toy.listener.NPListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GamePlatformTest {
    private lateinit var host: ExampleHost
    private val account get() = host.account
    private val activity get() = host.activity

    @Before
    fun setUp() {
        host = ExampleHost()
    }

    @After
    fun tearDown() = host.close()

    /**
     * The parameter named call receives the listener to hand on to the account method.
     */
    private fun call(call: (NPListener) -> Unit) = host.await<NXToyResult> { done -> call(NPListener { done(it) }) } as NPGamePlatformResult

    /**
     * Each entry of the list is a map of one achievement's fields.
     */
    private fun achievements() = call { account.loadAchievementData(activity, false, it) }.result as List<*>

    @Test
    fun unlockedAchievementAndSubmittedScoreAreReadBack() {
        PlayGames.defineAchievement(activity, "first_win", "First win")
        assertEquals(true, call { account.connectGamePlatform(activity, it) }.result)
        assertEquals(0, call { account.unlockAchievementImmediate(activity, "first_win", it) }.errorCode)
        // This submit has no listener, and the read-back below shows the later immediate submit of
        // 1200.
        account.submitScore(activity, "top_score", 900)
        assertEquals(0, call { account.submitScoreImmediate(activity, "top_score", 1200, it) }.errorCode)

        // State 0 is what the unlocked achievement reports.
        assertEquals(0, (achievements().single() as Map<*, *>)["state"])
        val score = call { account.loadCurrentPlayerLeaderboardScore(activity, "top_score", 2, 0, it) }.result as Map<*, *>
        // The score comes back as a Long.
        assertEquals(1200L, score["score"])
        // Connecting once counts as one session.
        assertEquals(1, (call { account.getPlayerStats(true, it) }.result as Map<*, *>)["numberOfSessions"])
    }

    @Test
    fun incrementsAddUpToTheStepsAndUnlockOnce() {
        // The last argument is the 5 steps the achievement needs.
        PlayGames.defineAchievement(activity, "win_5", "Win five", 5)
        call { account.connectGamePlatform(activity, it) }
        // 3 of 5 steps does not unlock it, so the result is false.
        assertEquals(false, call { account.incrementAchievementImmediate(activity, "win_5", 3, it) }.result)
        // 3 + 4 = 7 passes 5, so this increment unlocks it and returns true.
        assertEquals(true, call { account.incrementAchievementImmediate(activity, "win_5", 4, it) }.result)
        // Setting 2 steps after the unlock returns false, and the steps stay at 5 as checked
        // below.
        assertEquals(false, call { account.setStepsAchievementImmediate(activity, "win_5", 2, it) }.result)
        val achievement = achievements().single() as Map<*, *>
        assertEquals(listOf(5, 0), listOf(achievement["currentSteps"], achievement["state"]))
    }

    @Test
    fun callsBeforeConnectingOrAfterLoggingOutAskForSignIn() {
        PlayGames.defineAchievement(activity, "first_win", "First win")
        // Before connecting, the call asks for sign-in.
        assertEquals(CommonStatusCodes.SIGN_IN_REQUIRED, call { account.unlockAchievementImmediate(activity, "first_win", it) }.errorCode)
        call { account.connectGamePlatform(activity, it) }
        // After connecting, an achievement id that was never defined gives DEVELOPER_ERROR.
        assertEquals(CommonStatusCodes.DEVELOPER_ERROR, call { account.unlockAchievementImmediate(activity, "no_such", it) }.errorCode)
        call { account.logoutGamePlatform(it) }
        // After logging out, showing achievements asks for sign-in again.
        assertEquals(CommonStatusCodes.SIGN_IN_REQUIRED, call { account.showAchievement(activity, it) }.errorCode)
    }
}
