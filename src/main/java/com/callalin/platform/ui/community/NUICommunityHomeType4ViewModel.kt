/*
 * Holds the state for a community home layout with three parts: a main-banner carousel, a
 * sub-banner grid and a paged thread list. The thread list shows either the home's place3 threads
 * or a selected sub-board. Most thread accessors switch on subBoardId: when it is positive they
 * use subBoardThreads unpaged, otherwise they use place3 threads with isAosHide entries removed,
 * split into pages of four tracked by currentPage. setListWithCommunityHome must run before any
 * accessor that reads communityHome, since that field is lateinit. Clicks go out through the
 * optional listeners and link handler.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableList
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityHome
import com.callalin.platform.ui.community.models.NUICommunityThread
import kotlin.math.min
import kotlin.math.roundToInt

class NUICommunityHomeType4ViewModel {

    companion object {
        const val MAIN_BANNER_PORTRAIT_COUNT = 1
        const val MAIN_BANNER_LANDSCAPE_COUNT = 2

        const val SUB_BANNER_COUNT = 4

        const val THREAD_COUNT_PER_PAGE = 4
    }

    lateinit var communityHome: NUICommunityHome
    var linkHandler: NUICommunityLinkHandler? = null
    var onBannerClickListener: ((NUICommunityBanner) -> Unit)? = null
    var onThreadClickListener: ((NUICommunityThread) -> Unit)? = null

    val subBoardId = ObservableInt()
    /**
     * The getter turns a stored null into an empty string, so readers never see null.
     */
    var subBoardTitle: String? = null
        get() = field ?: ""
    val subBoardThreads : ObservableList<NUICommunityThread> = ObservableArrayList<NUICommunityThread>()

    val orientation = ObservableInt()

    /**
     * Starts at 330 dp, converted to pixels by dpToPx and rounded to a whole pixel.
     */
    val mainBannerWidth = ObservableInt(330f.dpToPx().roundToInt())

    /**
     * A 1-based page index into the filtered place3 threads.
     */
    val currentPage = ObservableInt(1)

    fun getCurrentPageThreadSize(): Int {
        return if (subBoardId.get() > 0) {
            subBoardThreads.size
        } else {
            // On the home list, the result is what is left after earlier pages, capped at four:
            // with 10 visible threads, page 3 gives min(4, 10 - 8) = 2.
            min(THREAD_COUNT_PER_PAGE, (communityHome.place3?.threads?.filterNot { it.isAosHide }?.size ?: 0) - (currentPage.get() - 1) * THREAD_COUNT_PER_PAGE)
        }
    }

    /**
     * Divides and rounds up: 10 threads give 10 / 4 + 1 = 3 pages, 8 give exactly 2, and 0 give 0.
     * A sub-board always counts as one page.
     */
    fun getLastPage() = if (subBoardId.get() > 0) {
        1
    } else {
        val totalCount = communityHome.place3?.threads?.filterNot { it.isAosHide }?.size ?: 0
        totalCount / THREAD_COUNT_PER_PAGE + if (totalCount % THREAD_COUNT_PER_PAGE > 0) 1 else 0
    }

    /**
     * The position wraps modulo the filtered banner count, so the carousel can pass indices past
     * the list: with 3 banners, position 7 maps to banner 1. Returns null when place1 is missing
     * or the filtered list is null or empty.
     */
    fun getMainBanner(position: Int): NUICommunityBanner? {
        return communityHome.place1?.getFilteringBanners(NUICommunityHome.Type.TYPE4)?.let {
            if (it.isEmpty()) {
                null
            } else {
                it[position % it.size]
            }
        }
    }

    /**
     * Portrait shows one main banner at a time; any other orientation shows two.
     */
    fun getMainBannerCount() = if (orientation.get() == Configuration.ORIENTATION_PORTRAIT) {
        MAIN_BANNER_PORTRAIT_COUNT
    } else {
        MAIN_BANNER_LANDSCAPE_COUNT
    }

    fun getSubBanner(index: Int): NUICommunityBanner? {
        // getOrNull returns null for indices past the filtered list, so any of the subBannerCount
        // slots beyond it stays empty.
        return communityHome.place2?.getFilteringBanners(NUICommunityHome.Type.TYPE4)?.getOrNull(index)
    }
    val subBannerCount: Int get() = SUB_BANNER_COUNT
    /**
     * Landscape lays the sub-banners out in four columns; other orientations use two.
     */
    val subBannerSpanCount get() = if (orientation.get() == Configuration.ORIENTATION_LANDSCAPE) {
        4
    } else {
        2
    }

    fun getThread(position: Int): NUICommunityThread {
        // This picks sub-board mode by subBoardThreads being non-empty, not by subBoardId. On the
        // home list the position is relative to the page: on page 2, position 1 reads filtered
        // thread 5. The !! requires place3 to be present in that case.
        return if (subBoardThreads.isNotEmpty()) {
            subBoardThreads[position]
        } else {
            communityHome.place3!!.threads.filterNot { it.isAosHide }[position + (currentPage.get() - 1) * THREAD_COUNT_PER_PAGE]
        }
    }

    fun goBoard() {
        // Sends the current subBoardId as the "board" parameter; nothing happens when no handler
        // is set.
        linkHandler?.handlePage(
            "/sdk/board_list?", HashMap<String, Any>().apply { put("board", subBoardId.get()) }
        )
    }

    /**
     * Checks the unfiltered place1 banners, so a home whose banners are all removed by
     * getFilteringBanners is not empty here. A missing place1 also gives false, because null ==
     * true is false.
     */
    fun isMainBannerEmpty() = communityHome.place1?.banners?.isEmpty() == true

    fun isThreadEmpty() = if (subBoardId.get() > 0) {
        subBoardThreads.isEmpty()
    } else{
        // A missing place3 or threads list gives false here, for the same null-versus-true reason.
        communityHome.place3?.threads?.filterNot { it.isAosHide }?.isEmpty() == true
    }

    fun onBannerClick(banner: NUICommunityBanner) {
        onBannerClickListener?.invoke(banner)
    }

    fun onNextPageButtonClick() {
        // Stops at getLastPage; with zero threads the last page is 0, so the page stays at 1.
        if (currentPage.get() < getLastPage()) {
            currentPage.set(currentPage.get() + 1)
        }
    }

    fun onPreviousPageButtonClick() {
        // Never goes below page 1.
        if (currentPage.get() != 1) {
            currentPage.set(currentPage.get() - 1)
        }
    }

    fun onThreadClick(thread: NUICommunityThread) {
        onThreadClickListener?.invoke(thread)
    }

    fun resetSubBoard() {
        currentPage.set(1)
        subBoardTitle = ""
        // Setting the id to 0 sends the page-size, last-page and emptiness checks back to place3.
        // Clearing the list does the same for getThread.
        subBoardId.set(0)
        subBoardThreads.clear()
    }

    fun setListWithCommunityHome(communityHome: NUICommunityHome) {
        this.communityHome = communityHome
    }
}
