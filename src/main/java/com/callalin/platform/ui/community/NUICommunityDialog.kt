/*
 * Builds the community dialog's content from its community info or maintenance info, and opens
 * community web pages over it. restartDialog rebuilds the title, the region buttons and the home
 * in the content frame. handlePage puts one WebView on top and reuses it for later pages, and
 * closePage removes and destroys it. Back closes an open page first, then the dialog. The view
 * model of a type 4 home is kept so that sub board threads and orientation changes can reach it;
 * for a TYPE6 home it is null.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.interfaces.NUICommunitySubBannerCallback
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.google.gson.Gson
import kr.co.callalin.toy.android.ui.board.adapter.NUICommunityHomeType4Adapter

/**
 * The community screen: its home of the type the community gives (type 4, a list of banner, sub
 * banner, title and thread rows; type 6, [NUICommunityHomeType6View]), or the maintenance notice.
 * A sub banner (TAB) shows its board's threads on the home; boards and threads open as the
 * community's pages; a GAME banner hands its meta to the game. Closing tells the close listener.
 */
class NUICommunityDialog : NUIDialogBase(), NUICommunityLinkHandler {
    companion object {
        const val TAG = "NUICommunityDialog"

        /**
         * The values given here are held until the view exists. A null meta map becomes empty, so
         * activityCreated can look up keys without null checks.
         */
        fun newInstance(
            communityInfo: NUICommunityInfo?,
            metaData: Map<String, String>?,
            maintenanceInfo: HashMap<String, String>?,
        ) = NUICommunityDialog().apply {
            this.communityInfo = communityInfo
            this.metaData = metaData.orEmpty()
            this.maintenanceInfo = maintenanceInfo
        }
    }

    private var communityInfo: NUICommunityInfo? = null
    private var metaData: Map<String, String> = emptyMap()
    private var maintenanceInfo: HashMap<String, String>? = null
    private var bannerClickListener: ((String) -> Unit)? = null
    private var closeListener: ((Int, String?) -> Unit)? = null
    /**
     * Receives this dialog and the tapped region's community id; nothing in this class changes the
     * shown community on a tap.
     */
    private var regionChangeListener: ((NUICommunityDialog, Long) -> Unit)? = null

    private var rootView: View? = null
    private var type4ViewModel: NUICommunityHomeType4ViewModel? = null

    /** the home shown, or the maintenance notice */
    var homeView: View? = null
        private set

    /** the community page opened over the home, if any */
    var pageView: WebView? = null
        private set

    fun setBannerClickListener(listener: ((String) -> Unit)?) {
        bannerClickListener = listener
    }

    fun setCloseListener(listener: ((Int, String?) -> Unit)?) {
        closeListener = listener
    }

    fun setRegionChangeListener(listener: ((NUICommunityDialog, Long) -> Unit)?) {
        regionChangeListener = listener
    }

    /**
     * Clearing maintenanceInfo matters, because restartDialog shows the maintenance notice
     * whenever it is non-null, even when community info is set.
     */
    fun setCommunityInfo(communityInfo: NUICommunityInfo?) {
        this.communityInfo = communityInfo
        maintenanceInfo = null
    }

    fun setMaintenanceInfo(maintenanceInfo: HashMap<String, String>?) {
        this.maintenanceInfo = maintenanceInfo
    }

    /**
     * Only restartDialog hides the spinner again. Before createView has run there is no root, and
     * this does nothing.
     */
    fun showProgressDialog() {
        rootView?.findViewById<View>(R.id.community_progress)?.visibility = View.VISIBLE
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.nui_community_dialog, container, false).also { view ->
            rootView = view
            // The layout must contain btnClose and btnBack; a missing one throws here.
            view.findViewById<View>(R.id.btnClose)!!.setOnClickListener { close() }
            view.findViewById<View>(R.id.btnBack)!!.setOnClickListener { onBackPressed() }
        }
    }

    override fun activityCreated() {
        // restartDialog runs first because it calls closePage, which would remove a page opened
        // before it.
        restartDialog()
        // A link to a thread or a board opens its page over the home.
        if (metaData.containsKey("thread") && metaData.containsKey(NUICommunity.KEY_META_THREAD_ID)) {
            // Both keys must be present: "thread" only selects this case, and the thread id's
            // value becomes the query, giving /sdk/thread?thread=<id>. A thread link wins over a
            // board link when both are set.
            handlePage("/sdk/thread?", hashMapOf("thread" to metaData[NUICommunity.KEY_META_THREAD_ID]!!))
        } else if (metaData.containsKey("board") && metaData.containsKey(NUICommunity.KEY_META_BOARD_ID)) {
            handlePage("/sdk/board_list?", hashMapOf("board" to metaData[NUICommunity.KEY_META_BOARD_ID]!!))
        }
    }

    /**
     * Shows the dialog again from its community info or maintenance info.
     */
    fun restartDialog() {
        // If this is called before createView there is no root yet, and nothing happens.
        val root = rootView ?: return
        root.findViewById<View>(R.id.community_progress)!!.visibility = View.GONE
        closePage()
        val content = root.findViewById<FrameLayout>(R.id.community_content)!!
        content.removeAllViews()
        val title = root.findViewById<TextView>(R.id.title)!!
        val regions = root.findViewById<LinearLayout>(R.id.community_regions)!!
        regions.removeAllViews()
        val maintenance = maintenanceInfo
        val info = communityInfo
        // Maintenance wins: any maintenance info, or no community info, shows the notice as plain
        // text. It is the date line, a blank line, then the content, with missing values as empty
        // strings.
        homeView = if (maintenance != null || info == null) {
            title.text = ""
            TextView(root.context).apply {
                text = "${maintenance?.get(NUICommunity.KEY_MAINTENANCE_INFO_DATE).orEmpty()}\n\n${maintenance?.get(NUICommunity.KEY_MAINTENANCE_INFO_CONTENT).orEmpty()}"
            }
        } else {
            title.text = info.userTitle
            info.regionChangeList.orEmpty().forEach { region ->
                regions.addView(Button(root.context).apply {
                    text = region.userTitle
                    setOnClickListener { regionChangeListener?.invoke(this@NUICommunityDialog, region.communityId) }
                })
            }
            createHome(info)
        }
        content.addView(homeView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    private fun createHome(info: NUICommunityInfo): View {
        val context = rootView!!.context
        val orientation = getOrientation(context)
        // A TYPE6 home comes from its layout, whose root must implement NUICommunityContentView or
        // the cast throws. type4ViewModel is cleared so that sub board results and orientation
        // changes go only to the view.
        if (info.homeType == NUICommunityHome.Type.TYPE6) {
            type4ViewModel = null
            val view = LayoutInflater.from(context).inflate(R.layout.nui_community_home_type6, null, false)
            (view as NUICommunityContentView).apply {
                setBannerListener(::onBannerClick)
                setThreadListener(::onThreadClick)
                setCommunityInfo(info)
            }
            return view
        }
        val viewModel = NUICommunityHomeType4ViewModel().apply {
            // A missing home is passed as an empty NUICommunityHome rather than null.
            setListWithCommunityHome(info.communityHome ?: NUICommunityHome())
            linkHandler = this@NUICommunityDialog
            onBannerClickListener = this@NUICommunityDialog::onBannerClick
            onThreadClickListener = this@NUICommunityDialog::onThreadClick
            this.orientation.set(orientation)
        }
        type4ViewModel = viewModel
        return RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = NUICommunityHomeType4Adapter(viewModel)
        }
    }

    private fun onBannerClick(banner: NUICommunityBanner) {
        val value = banner.linkValue.orEmpty()
        // A null link type falls into else, so it also goes to the game's banner listener with the
        // link value. For TAB, a value that isn't a number reads as board 0.
        when (banner.linkType) {
            NUICommunityBanner.LinkType.TAB -> showSubBoard(value.toLongOrNull() ?: 0L, banner.title)
            NUICommunityBanner.LinkType.BOARD -> handlePage("/sdk/board_list?", hashMapOf("board" to value))
            NUICommunityBanner.LinkType.THREAD -> handlePage("/sdk/thread?", hashMapOf("thread" to value))
            else -> bannerClickListener?.invoke(value)
        }
    }

    private fun onThreadClick(thread: NUICommunityThread) {
        // A thread opens with both its board and thread ids; board 12 and thread 345 give a query
        // such as board=12&thread=345, in the map's order.
        handlePage("/sdk/thread?", hashMapOf("board" to thread.boardId, "thread" to thread.threadId))
    }

    /**
     * Reads the board's threads and shows them on the home in place of its own.
     */
    private fun showSubBoard(boardId: Long, boardTitle: String?) {
        // The threads arrive as a JSON array string, and a null string gives an empty list. View
        // changes are posted to the root view so they run on its UI thread.
        NUICommunity.fetchThreads(boardId) { response ->
            val threads = response.threads?.let { Gson().fromJson(it, Array<NUICommunityThread>::class.java).toList() }.orEmpty()
            rootView?.post {
                val home = homeView
                // The result goes to whichever receivers exist: a home view that takes sub board
                // threads, and the type 4 view model. Threads hidden on Android (isAosHide) are
                // dropped only for the view model; the home view gets all of them.
                if (home is NUICommunitySubBannerCallback) {
                    home.setSubBoardThreads(boardId.toInt(), NUICommunityThreadsInfo(boardTitle, threads))
                }
                type4ViewModel?.apply {
                    subBoardTitle = boardTitle
                    subBoardThreads.clear()
                    // toInt keeps the low 32 bits, so an id above Int.MAX_VALUE comes out changed.
                    subBoardId.set(boardId.toInt())
                    subBoardThreads.addAll(threads.filterNot { it.isAosHide })
                }
            }
        }
    }

    /**
     * Opens the community's page at the path, with the values as its query, over the home.
     */
    override fun handlePage(path: String, params: HashMap<String, Any>) {
        val root = rootView ?: return
        // The pairs are joined as key=value with & and appended straight after the path's "?". For
        // example, board 7 on /sdk/board_list? gives .../community/sdk/board_list?board=7.
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        val url = NXPApplicationConfigManager.getInstance()
            .getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi) + "/community" + path + query
        // A single WebView serves every page. The first call adds it over the home in the content
        // frame; later calls only load the new URL into it.
        val webView = pageView ?: WebView(root.context).also {
            pageView = it
            root.findViewById<FrameLayout>(R.id.community_content)!!.addView(it)
        }
        webView.loadUrl(url)
        root.findViewById<View>(R.id.btnBack)!!.visibility = View.VISIBLE
    }

    /**
     * The view is detached from the content frame before destroy frees it, so pageView is then set
     * to null and never reused.
     */
    private fun closePage() {
        pageView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        pageView = null
        rootView?.findViewById<View>(R.id.btnBack)?.visibility = View.GONE
    }

    override fun onBackPressed() {
        if (pageView != null) closePage() else close()
    }

    private fun close() {
        // After dismissing, the close listener receives the ShowCommunity request tag and this
        // dialog's TAG.
        dismiss()
        closeListener?.invoke(NXToyRequestTag.ShowCommunity.value, TAG)
    }

    override fun onDestroyView() {
        // The page is destroyed along with the view, so no WebView outlives its window.
        closePage()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Before createView there is no context and the change is ignored. Otherwise the new
        // orientation goes to the TYPE6 view or to the type 4 view model, whichever is in use.
        val orientation = getOrientation(rootView?.context ?: return)
        (homeView as? NUICommunityContentView)?.setScreenOrientation(orientation)
        type4ViewModel?.orientation?.set(orientation)
    }
}
