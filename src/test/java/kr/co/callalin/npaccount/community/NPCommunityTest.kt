/*
 * Covers showing the community and reading its alarm info. It checks which home view each
 * community type gets, what tab and game sub banners do, how failures are reported, the daily
 * limit on the admin thread and moving between regional communities. Community data is put on the
 * server through holdCommunity or by editing host.server.community.communities directly. The open
 * helper shows the community and waits for either a home view or a failure. The dismiss helper
 * waits until the dialog is gone, so each later open builds a new dialog.
 */
package kr.co.callalin.npaccount.community

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.community.NXPCommunity
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunityErrorCode
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import example.ExampleCommunity
import example.ExampleHost
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NPCommunityTest {
    private lateinit var host: ExampleHost
    private lateinit var community: ExampleCommunity
    /**
     * Collects, in order, what each game-bound banner click hands the game.
     */
    private val banners = mutableListOf<String>()

    @Before
    fun setUp() {
        host = ExampleHost()
        community = ExampleCommunity(host) { _, _ -> }
    }

    @After
    fun tearDown() = host.close()

    /**
     * Opens the community with [meta]; the result is the failure told, or null once the dialog shows.
     */
    private fun open(meta: Map<String, String> = emptyMap(), close: NPCloseListener? = null): NXToyResult? {
        var failed: NXToyResult? = null
        // The third argument receives banner data meant for the game, and the last argument
        // receives any failure.
        host.account.showCommunity(host.activity, meta, { banners += it }, close, { failed = it })
        // Returns as soon as a home view exists or a failure has arrived, whichever comes first.
        host.waitUntil { community.dialog()?.homeView != null || failed != null }
        return failed
    }

    private fun dismiss() {
        community.dialog()!!.dismiss()
        // Waiting for the dialog to be gone keeps the next open from finding the old one.
        host.waitUntil { community.dialog() == null }
    }

    private fun alarmInfo() = host.await<NXPCommunityAlarmInfoResult> { done -> host.account.getCommunityAlarmInfo { done(it) } }!!

    @Test
    fun communityOpensItsHomeAndCountsNewPosts() {
        community.signIn()
        // TYPE4 with 3 new posts, which the alarm info later reports as its new record count.
        community.holdCommunity("TYPE4", newPosts = 3)
        var closed: NXToyCloseResult? = null

        assertNull(open(close = { closed = it }))
        assertTrue(community.screen().containsAll(listOf("TextView(Example community)", "TextView(Patch note 1)", "TextView(Patch note 4)")))
        // Pressing the close button calls the close listener with the dialog's screen name.
        community.dialog()!!.dialog!!.findViewById<View>(R.id.btnClose)!!.performClick()
        host.waitUntil { closed != null }
        assertEquals("NUICommunityDialog", closed!!.screenName)

        val alarm = alarmInfo()
        assertEquals(0, alarm.errorCode)
        assertEquals(3, alarm.result.newRecordNum)
    }

    @Test
    fun homeIsOfTheTypeTheCommunityGivesAndTabBannersShowTheirBoard() {
        community.signIn()
        community.holdCommunity("TYPE6")
        // TYPE6 gives a content view as its home, where the unknown type below gets a
        // RecyclerView.
        open()
        val type6 = community.dialog()!!.homeView
        assertTrue(type6 is NUICommunityContentView)
        // The sub banner linking board 11 (TAB) shows its threads on the home; the GAME one hands the game its meta.
        val subBanners = type6!!.findViewById<ViewGroup>(R.id.sub_banner_view)!!
        // The first sub banner is the tab one, and its board's threads load asynchronously, so the
        // wait is on the last thread's title.
        subBanners.getChildAt(0).performClick()
        host.waitUntil(3) { community.screen().contains("TextView(Boss guide)") }
        assertTrue(community.screen().containsAll(listOf("TextView(Guides)", "TextView(Beginner guide)", "TextView(Boss guide)")))
        subBanners.getChildAt(1).performClick()
        // The second banner only hands its meta string to the banner callback.
        assertEquals(listOf("gift=7"), banners)
        dismiss()

        // A type the SDK does not know shows the type 4 home.
        community.holdCommunity("TYPE9")
        open()
        assertTrue(community.dialog()!!.homeView is RecyclerView)
    }

    @Test
    fun failuresReachTheGameOffsetByTheCommunityCode() {
        // No user: neither the community nor its count is asked for.
        NXToySessionManager.getInstance().onDiscardCredential()
        // With no credential the failure is the plain auth code, with no community offset added.
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, open()!!.errorCode)
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.code, alarmInfo().errorCode)

        // No community for the user's country: the server's "not found" (3), offset for the game.
        community.signIn()
        // The open failure is COMMUNITY_NOT_AVAILABLE plus the community code 3, while the alarm
        // info below reports the 3 alone.
        assertEquals(NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + NUICommunityErrorCode.NotFoundCommunity.value, open()!!.errorCode)
        assertEquals(NUICommunityErrorCode.NotFoundCommunity.value, alarmInfo().errorCode)
    }

    @Test
    fun dailyLimitShowsTheAdminThreadOncePerStartDate() {
        community.signIn()
        community.holdCommunity("TYPE4")
        // The admin thread is given by its thread id and start date, which the daily limit
        // compares against.
        host.server.community.communities[101L]!!.put("lastAdminThread", JSONObject().put("threadId", 9).put("startDate", "1700000000"))
        // The flag is passed as the string "True".
        val limited = mapOf("enableDailyLimit" to "True")

        // The first limited open shows the community.
        assertNull(open(limited))
        dismiss()
        // The same admin thread again: the game is told there is nothing new.
        assertEquals(NXToyErrorCode.COMMUNITY_NOT_AVAILABLE.code + NUICommunityErrorCode.NoticeNoNewOrLimit.value, open(limited)!!.errorCode)
        // A link to a board opens it anyway, over the home.
        assertNull(open(limited + mapOf("board" to "1", "boardId" to "11")))
        // A non-null pageView means the board page opened over the home.
        assertTrue(community.dialog()!!.pageView != null)
        // A newer admin thread opens the community again.
        host.server.community.communities[101L]!!.put("lastAdminThread", JSONObject().put("threadId", 10).put("startDate", "1700000500"))
        // The open board dialog is closed, so the next open builds a new one.
        dismiss()
        // The new thread id with a later start date counts as new, so the limited open succeeds
        // again.
        assertNull(open(limited))
    }
    @Test
    fun regionChangeMovesTheCommunityAndAsksToStayOnTheNextOpening() {
        community.signIn()
        community.holdCommunity("TYPE4")
        // Community 101 lists 102 as a region to change to, and 102 is held as a TYPE6 community.
        host.server.community.communities[101L]!!.put("regionChangeList", JSONArray().put(JSONObject().put("communityId", 102).put("userTitle", "Japan community")))
        host.server.community.communities[102L] = JSONObject().put("userTitle", "Japan community").put("communityType", "TYPE6")

        open()
        // Clicking the first region entry switches to community 102.
        community.dialog()!!.dialog!!.findViewById<ViewGroup>(R.id.community_regions)!!.getChildAt(0).performClick()
        // Once 102 has loaded, its title is the first text on screen.
        host.waitUntil { community.screen().firstOrNull() == "TextView(Japan community)" }
        assertTrue(community.dialog()!!.homeView is NUICommunityContentView)
        // The SDK remembers 102 as the last community opened.
        assertEquals(102L, NXPCommunity.lastAccessCommunityId)
        dismiss()

        // The community left offers no way back: the user is asked whether to stay, once.
        open()
        // The next open shows this alert naming the community left, before any home appears.
        val alert = ShadowDialog.getLatestDialog()!!
        assertTrue(alert.findViewById<TextView>(R.id.tvMessage)!!.text.contains("Japan community"))
        // The negative button declines to stay, and the home then shows with the remembered id
        // reset to 0.
        alert.findViewById<View>(R.id.btnNegative)!!.performClick()
        host.waitUntil { community.dialog()?.homeView != null }
        assertEquals(0L, NXPCommunity.lastAccessCommunityId)
    }
}
