package example

import android.view.View
import android.view.ViewGroup
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.NUICommunityDialog
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult
import kr.co.callalin.npaccount.listener.NPBannerClickListener
import kr.co.callalin.npaccount.listener.NPCloseListener
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * The example's community jobs: the stand-in server holds a community for the device's
 * country (its home of the type given, two main banners, a sub banner for board 11 and one that
 * hands the game its meta, five threads) and its new posts; a user signs in, opens it and reads
 * the count of new posts.
 */
class ExampleCommunity(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    private fun banner(title: String, linkType: String, linkValue: String) =
        JSONObject(mapOf("title" to title, "linkType" to linkType, "linkValue" to linkValue, "horizontalImageUrl" to "", "verticalImageUrl" to ""))

    private fun thread(id: Int, boardId: Int, boardTitle: String, title: String) =
        JSONObject(mapOf("threadId" to id, "boardId" to boardId, "boardTitle" to boardTitle, "title" to title, "user" to mapOf("nickname" to "gm$id")))

    /**
     * The community 101 of the device's country, with a home of [homeType], and its new posts.
     */
    fun holdCommunity(homeType: String, newPosts: Int = 3) {
        val place3 = JSONArray((1..5).map { thread(it, 10, "News", "Patch note $it") })
        val home = JSONObject()
            .put("place1", JSONObject().put("banners", JSONArray(listOf(banner("Event", "BOARD", "12"), banner("Gift", "GAME", "gift=7")))))
            .put("place2", JSONObject().put("banners", JSONArray(listOf(banner("Guides", "TAB", "11"), banner("Gift", "GAME", "gift=7")))))
            .put("place3", JSONObject().put("threads", place3))
        host.server.community.communities[101L] = JSONObject().put("userTitle", "Example community").put("communityType", homeType).put("communityHome", home)
        host.server.community.countryCommunities[NXPDevice.getCountry().countryCode] = 101L
        host.server.community.boardThreads[11L] = JSONArray(listOf(thread(21, 11, "Guides", "Beginner guide"), thread(22, 11, "Guides", "Boss guide")))
        host.server.community.newRecords[101L] = newPosts
    }

    fun signIn(npsn: String = "1001") {
        NXToySessionManager.getInstance().onUpdateUser(NXToySession(npsn, host.server.issueToken(npsn), NXToyLoginType.LoginTypeNXCom.value))
    }

    fun dialog() = host.activity.fragmentManager.findFragmentByTag(NUICommunityDialog.TAG) as? NUICommunityDialog

    /** the texts of the open community's screen, each with its view's class */
    fun screen(): List<String> = ExampleOperate(host, print).views(dialog()?.dialog?.window?.decorView)

    /**
     * Opens the community with [meta]; prints its home, then taps the first sub banner (board 11's
     * threads show on the home), then the GAME one, and closes it.
     */
    fun show(job: String, homeType: String, meta: Map<String, String>) {
        signIn()
        holdCommunity(homeType)
        var result: Any? = null
        account.showCommunity(host.activity, meta,
            NPBannerClickListener { print(job, "banner clicked: $it") },
            NPCloseListener { result = "closed: screenName=${it.screenName}, requestTag=${it.requestTag}" },
            { result = it })
        host.waitUntil { dialog()?.homeView != null || result != null }
        if (result != null) return print(job, result)
        print(job, "home ${homeType}: ${screen()}")
        // A link in the meta opens its page over the home (Robolectric's WebView renders none: its URL is printed).
        dialog()?.pageView?.let { print(job, "page: " + shadowOf(it).lastLoadedUrl) }
        // The sub banners' row: a list on the type 4 home, a grid on the type 6 one.
        val subBanners = dialog()!!.dialog!!.window!!.decorView.findViewById<ViewGroup>(R.id.sub_banner_view)!!
        fun slot(i: Int): View? = subBanners.getChildAt(i)
        slot(0)?.performClick()
        host.waitUntil(3) { screen().any { it.contains("Beginner guide") } }
        print(job, "sub banner Guides: ${screen()}")
        slot(1)?.performClick()
        dialog()!!.dialog!!.findViewById<View>(R.id.btnClose)!!.performClick()
        host.waitUntil { result != null }
        print(job, result)
    }

    fun alarmInfo(job: String) {
        signIn()
        holdCommunity("TYPE4")
        val result = host.await<NXPCommunityAlarmInfoResult> { done -> account.getCommunityAlarmInfo { done(it) } }
        print(job, "errorCode=${result?.errorCode}, newRecordNum=${result?.result?.newRecordNum}")
    }
}
