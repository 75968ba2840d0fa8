/*
 * Shows a community home layout with a paged main banner, up to four sub-banner tiles and a short
 * thread list, all driven by an NUICommunityHomeType6ViewModel. setCommunityInfo builds a new view
 * model and calls initView, which looks up the child views and wires the pager, the arrows, the
 * thread list and the buttons. The banner and thread listeners must be set before that, because
 * the setup steps read those lateinit fields. setScreenOrientation rebuilds the pager and re-lays
 * out the sub-banner grid for the given orientation. Tapping a TAB sub-banner stores its board in
 * the view model, setSubBoardThreads then fills the list with that board's threads, and the reset
 * button brings back the home list.
 */
package com.callalin.platform.ui.community

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Community
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase
import com.callalin.platform.ui.community.interfaces.NUICommunitySubBannerCallback
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.getSubBoardLabelColorInfos
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.util.NUILocaleManager

internal class NUICommunityHomeType6View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUICommunityHomeViewBase(context, attrs, defStyleAttr), NUICommunityContentView, NUICommunitySubBannerCallback {

    /**
     * Replaced on every setCommunityInfo call; the isInitialized checks let the other entry points
     * ignore calls that come before any data.
     */
    private lateinit var viewModel: NUICommunityHomeType6ViewModel
    /**
     * Read without a check by setupBannerPager and the sub-banner clicks, so it must be assigned
     * before setCommunityInfo or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var bannerListener: (NUICommunityBanner) -> Unit
    /**
     * Read by setupThreadRecycler during initView, so it must also be assigned before
     * setCommunityInfo.
     */
    private lateinit var threadListener: (NUICommunityThread) -> Unit

    // 뷰 참조
    private lateinit var mainBannerPager: ViewPager2
    private lateinit var leftIndicator: ImageView
    private lateinit var rightIndicator: ImageView
    private lateinit var threadRecyclerView: RecyclerView
    private lateinit var subBannerView: GridLayout
    private lateinit var mainBannerArea: ConstraintLayout
    private lateinit var btnShowLeftImg: View
    private lateinit var btnShowAllArea: View
    private lateinit var threadHeaderArea: ViewGroup
    private lateinit var emptyThread: ViewGroup
    private lateinit var emptyThreadText: TextView

    // 초기화
    override fun initView() {
        ToyLog.d(Community.COMMUNITY, "NUICommunityHomeType6View initView called")

        // Until setCommunityInfo supplies data this returns at once, so an early call does
        // nothing.
        if (!::viewModel.isInitialized) {
            return
        }

        findViews()
        setupBannerPager()

        // Replaces the adapter set just above, fixes both aspect ratios and binds the sub-banner
        // grid; it does nothing if bannerListener is still unset.
        setScreenOrientation(getOrientation(context))

        setupBannerIndicators()
        setupThreadRecycler()
        setupButtonActions()
        if (viewModel.isAutoScrollEnabled) {
            viewModel.startAutoScroll(mainBannerPager)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The view can be detached before any data arrives, so the view model is checked before
        // auto scroll is stopped.
        if (::viewModel.isInitialized) {
            if (viewModel.isAutoScrollEnabled) {
                viewModel.stopAutoScroll()
            }
        }
    }

    private fun findViews() = with(this) {
        // Each id must exist in the inflated layout; a missing one makes the !! throw here.
        mainBannerPager = findViewById<ViewPager2>(R.id.main_banner_pager)!!
        leftIndicator = findViewById<ImageView>(R.id.left_indicator)!!
        rightIndicator = findViewById<ImageView>(R.id.right_indicator)!!
        threadRecyclerView = findViewById<RecyclerView>(R.id.thread_recyclerView)!!
        subBannerView = findViewById<GridLayout>(R.id.sub_banner_view)!!
        mainBannerArea = findViewById<ConstraintLayout>(R.id.bannerArea)!!
        btnShowLeftImg = findViewById<View>(R.id.btn_show_left_img)!!
        btnShowAllArea = findViewById<View>(R.id.btn_show_all_area)!!
        threadHeaderArea = findViewById<ViewGroup>(R.id.thread_header_area)!!
        emptyThread = findViewById<ViewGroup>(R.id.empty_thread)!!
        emptyThreadText = findViewById<TextView>(R.id.empty_thread_text)!!
    }

    private fun setupBannerPager() {
        // The adapter takes its pages from the view model and sends page clicks to bannerListener.
        val adapter = NUICommunityHomeType6MainBannerPagerAdapter(context, viewModel, bannerListener)
        mainBannerPager.adapter = adapter
    }

    private fun setupBannerIndicators() {
        val totalBannerSize = viewModel.mainBanner.size

        // With fewer than seven main banners both arrows stay hidden and no page callback or click
        // handler is installed; with exactly seven they are wired below.
        if (totalBannerSize < 7) {
            leftIndicator.visibility = GONE
            rightIndicator.visibility = GONE
            return
        }

        mainBannerPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The last index comes from the adapter's item count, not from the banner list.
                // With 7 pages it is 6, so page 0 hides the left arrow and page 6 hides the right
                // one.
                val lastIndex = (mainBannerPager.adapter?.itemCount ?: 0) - 1

                leftIndicator.visibility = if (position == 0) GONE else VISIBLE
                rightIndicator.visibility = if (position == lastIndex) GONE else VISIBLE

                // Keeps the selected page in the view model, which is the value that persists when
                // a new adapter replaces the current one.
                viewModel.lastIndexOnPager = position
            }
        })

        leftIndicator.setOnClickListener {
            // Stops at the first page; setCurrentItem runs with its default smooth scroll.
            if (mainBannerPager.currentItem > 0) {
                mainBannerPager.setCurrentItem(mainBannerPager.currentItem - 1)
            }
        }

        rightIndicator.setOnClickListener {
            val nextItem = mainBannerPager.currentItem + 1
            // Example: with 8 pages the last index is 7, so on page 7 nextItem is 8 and the tap
            // does nothing.
            val total = (mainBannerPager.adapter?.itemCount ?: 0) - 1
            if (nextItem <= total) {
                mainBannerPager.setCurrentItem(nextItem)
            }
        }
    }

    private fun setupThreadRecycler() {
        val ctx = threadRecyclerView.context
        threadRecyclerView.layoutManager = LinearLayoutManager(ctx, RecyclerView.VERTICAL, false)

        val adapter = NUICommunityHomeType6ThreadAdapter(ctx, viewModel, threadListener)
        // The home list shows at most the first four threads of the view model.
        adapter.submitList(viewModel.threads.take(4))

        // PREVENT_WHEN_EMPTY makes RecyclerView wait to restore a saved scroll position until the
        // adapter has items.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        adapter.subBannerLabelColorInfos = getSubBoardLabelColorInfos(viewModel.subBanner)
        // The empty message and the list are switched in opposite ways, so exactly one of them is
        // visible.
        emptyThread.visibility = if (viewModel.threads.isEmpty()) VISIBLE else GONE
        emptyThreadText.text = NUILocaleManager.localizedContext(adapter.context).getString(R.string.npres_community_no_main_news_type4)
        threadRecyclerView.visibility = if (viewModel.threads.isNotEmpty()) VISIBLE else GONE
        threadRecyclerView.adapter = adapter

        val listDivider = DividerItemDecoration(threadRecyclerView.context, DividerItemDecoration.VERTICAL)

        val drawable = GradientDrawable().apply {
            setColor(Color.parseColor("#FFF1F1F1"))
            // The height is the screen density cut down to an integer, so a density of 2.75 gives
            // a 2 px line.
            setSize(0, threadRecyclerView.context.resources.displayMetrics.density.toInt()) // 1dp
        }
        listDivider.setDrawable(drawable)
        // The loop runs backwards so that removing an entry does not shift the entries still to be
        // checked. It drops earlier dividers so that repeated setups do not stack them.
        for (i in threadRecyclerView.itemDecorationCount - 1 downTo 0) {
            if (threadRecyclerView.getItemDecorationAt(i) is DividerItemDecoration) {
                threadRecyclerView.removeItemDecorationAt(i)
            }
        }
        threadRecyclerView.addItemDecoration(listDivider)
    }

    private fun setupButtonActions() {
        // Returns the list to the home threads via resetThreads and uses the count it returns. A
        // count of 0, or a missing adapter, shows the empty message instead. It also clears the
        // stored sub-banner selection.
        btnShowLeftImg.setOnClickListener {
            threadHeaderArea.visibility = GONE
            val adapter = threadRecyclerView.adapter as? NUICommunityHomeType6ThreadAdapter
            val updated = adapter?.resetThreads() ?: 0
            emptyThread.visibility = if (updated > 0) GONE else VISIBLE
            emptyThreadText.text = NUILocaleManager.localizedContext(context)
                .getString(R.string.npres_community_no_main_news_type4)
            threadRecyclerView.visibility = if (updated > 0) VISIBLE else GONE
            viewModel.selectedSubBannerBoardId = ""
            viewModel.selectedSubBannerTitle = ""
        }
        btnShowAllArea.setOnClickListener {
            // Opens the stored sub-board as a BOARD link, using the title and id that a TAB
            // sub-banner tap stored last.
            bannerListener(
                NUICommunityBanner(
                    title = viewModel.selectedSubBannerTitle,
                    linkType = NUICommunityBanner.LinkType.BOARD,
                    linkValue = viewModel.selectedSubBannerBoardId
                )
            )
        }
    }

    private fun setupSubBannerGrid(banners: List<NUICommunityBanner>, orientation: Int) {
        // At most the first four grid children are placed.
        val count = subBannerView.childCount.coerceAtMost(4)

        updateSubBannerGrid(orientation, count)
        bindSubBanners(subBannerView, banners, orientation)
        adjustSubBannerHeight(subBannerView, orientation)

        subBannerView.requestLayout()
    }

    private fun updateSubBannerGrid(orientation: Int, childCount: Int) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, child i goes to column i of a single row, giving a 1×4 strip with
            // equal weights.
            for (i in 0..<childCount) {
                val child = subBannerView.getChildAt(i)
                val params = child.layoutParams as GridLayout.LayoutParams
                params.rowSpec = GridLayout.spec(0, 1f)
                params.columnSpec = GridLayout.spec(i, 1f)
                child.layoutParams = params
            }
            subBannerView.rowCount = 1
            subBannerView.columnCount = 4
        } else {
            for (i in 0 until childCount) {
                val child = subBannerView.getChildAt(i)
                val params = child.layoutParams as GridLayout.LayoutParams
                // In portrait the grid is 2×2, so child 3 lands at column 1, row 1.
                params.columnSpec = GridLayout.spec(i % 2, 1f)
                params.rowSpec = GridLayout.spec(i / 2, 1f)
                child.layoutParams = params
            }
            subBannerView.columnCount = 2
            subBannerView.rowCount = 2
        }
    }

    private fun bindSubBanners(grid: GridLayout, banners: List<NUICommunityBanner>, orientation: Int) {
        // All four slots are visited; a child that is not an ImageView is skipped, and a slot with
        // no banner gets the default image and no click handler.
        for (i in 0..<4) {
            val child = grid.getChildAt(i) as? ImageView ?: continue
            val banner = banners.getOrNull(i)
            if (banner != null) {
                // Captured so that the click handler uses this slot's banner.
                val listener = banner
                val imageUrl = viewModel.selectBannerImageUrl(banner, orientation)
                if (!imageUrl.isNullOrEmpty()) {
                    Glide.with(child).load(imageUrl).into(child)
                } else {
                    child.setImageResource(R.drawable.community_type6_sub_banner_default)
                }

                // Every tap is first reported to bannerListener. Only TAB links then record their
                // board id and title, with null turned into an empty string, for the show-all
                // button.
                child.setOnClickListener {
                    bannerListener(listener)
                    if (listener.linkType == NUICommunityBanner.LinkType.TAB) {
                        viewModel.selectedSubBannerBoardId = listener.linkValue ?: ""
                        viewModel.selectedSubBannerTitle = listener.title ?: ""
                    }
                }
            } else {
                child.setOnClickListener(null)
                child.setImageResource(R.drawable.community_type6_sub_banner_default)
            }
        }
    }
    private fun adjustSubBannerHeight(grid: GridLayout, orientation: Int) {
        (grid.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The view model's ratio becomes the ConstraintLayout dimensionRatio. Assigning the
            // params back asks for a new layout.
            dimensionRatio = viewModel.calcSubBannerRatio(orientation)
            grid.layoutParams = this
        }
    }
    private fun adjustMainBannerHeight(mainBanner: View, orientation: Int) {
        (mainBanner.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Same approach as the sub-banner grid, applied to the main banner area.
            dimensionRatio = viewModel.calcMainBannerRatio(orientation)
            mainBanner.layoutParams = this
        }
    }

    override fun setBannerListener(bannerListener: ((NUICommunityBanner) -> Unit)?) {
        ToyLog.d(Community.COMMUNITY, "NUICommunityHomeType6View setBannerListener called")
        // A null listener is ignored and any earlier listener stays in place.
        if (bannerListener == null) {
            return
        }
        this.bannerListener = bannerListener
    }

    override fun setThreadListener(threadListener: ((NUICommunityThread) -> Unit)?) {
        ToyLog.d(Community.COMMUNITY, "NUICommunityHomeType6View setThreadListener called")

        if (threadListener == null) {
            return
        }
        this.threadListener = threadListener
    }

    override fun setCommunityInfo(communityInfo: NUICommunityInfo?) {
        if (communityInfo == null) {
            return
        }
        // The old view model's auto scroll is stopped before it is replaced, because the replaced
        // instance can no longer be reached afterwards.
        if (::viewModel.isInitialized && viewModel.isAutoScrollEnabled) {
            viewModel.stopAutoScroll()
        }
        viewModel = NUICommunityHomeType6ViewModel(communityInfo)
        initView()
    }

    /**
     * Swaps the list to the threads of a sub-board and drops those marked isAosHide. The empty
     * message changes to the no-posts text, and the header with the reset button becomes visible.
     */
    override fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo) {
        if (!::viewModel.isInitialized) {
            return
        }

        val adapter = threadRecyclerView.adapter as? NUICommunityHomeType6ThreadAdapter
        // Stores the board title, or an empty string if it is missing.
        viewModel.subBannerTitle = threadsResponse.boardTitle ?: ""
        val visibleThreads = threadsResponse.threads.filterNot { it.isAosHide }
        adapter?.submitList(visibleThreads)
        emptyThread.visibility = if (visibleThreads.isEmpty()) VISIBLE else GONE
        emptyThreadText.text = NUILocaleManager.localizedContext(context).getString(R.string.npres_community_no_posts)
        threadRecyclerView.visibility = if (visibleThreads.isNotEmpty()) VISIBLE else GONE
        threadHeaderArea.visibility = VISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun setScreenOrientation(orientation: Int) {
        // Both the view model and bannerListener are needed, because a new pager adapter is built
        // from them.
        if (!::viewModel.isInitialized || !::bannerListener.isInitialized) return

        //  이전 자동 스크롤 종료
        if (viewModel.isAutoScrollEnabled) {
            viewModel.stopAutoScroll()
        }

        //  새로운 어댑터로 교체
        val newAdapter = NUICommunityHomeType6MainBannerPagerAdapter(context, viewModel, bannerListener)
        // A fresh adapter rebinds every page, instead of a data-set notify on the old adapter.
        mainBannerPager.adapter = newAdapter

        //  레이아웃 비율 재계산
        adjustMainBannerHeight(mainBannerArea, orientation)

        //  서브배너 레이아웃 및 이미지 재설정 (Landscape/Portrait)
        setupSubBannerGrid(viewModel.subBanner, orientation)

        // 저장된 위치로 이동
        mainBannerPager.setCurrentItem(viewModel.getTargetPosition(), false)

        //  다시 자동 스크롤 실행
        if (viewModel.isAutoScrollEnabled) {
            // Auto scroll restarts only after the jump to the target position, so it starts from
            // that page.
            viewModel.startAutoScroll(mainBannerPager)
        }
    }
}
