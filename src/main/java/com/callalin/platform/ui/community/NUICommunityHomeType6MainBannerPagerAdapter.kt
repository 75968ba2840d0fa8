/*
 * Feeds a paging RecyclerView with pages of up to six main banners from the type 6 view model.
 * Each page is drawn by a NUICommunityHomeType6PageRow built in code. The item count and each bind
 * read viewModel.mainBanner at the time of the call, and taps go straight to the supplied
 * listener.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.community.models.NUICommunityBanner

internal class NUICommunityHomeType6MainBannerPagerAdapter(
    private val context : Context,
    private val viewModel: NUICommunityHomeType6ViewModel,
    private val listener: (NUICommunityBanner) -> Unit
) : RecyclerView.Adapter<NUICommunityHomeType6MainBannerPagerAdapter.PageViewHolder>() {
    class PageViewHolder(private val pageRow: NUICommunityHomeType6PageRow) : RecyclerView.ViewHolder(pageRow) {
        fun bind(banners: List<NUICommunityBanner>) {
            pageRow.setBanners(banners)
        }
    }
    // More banners than fit on one page (6) make the pager loop endlessly
    override fun getItemCount() = if (viewModel.mainBanner.size < 7) {
        // Six or fewer banners fit on one page, so a single item is reported.
        1
    } else {
        Int.MAX_VALUE
    }
    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val banners = viewModel.mainBanner.take(viewModel.mainBanner.size).let {
            if (it.isEmpty()) {
                // An empty list still binds, so the row resets every slot to the default image.
                holder.bind(listOf())
                return
            } else {
                // Wrap the position around the number of 6-banner pages
                val startIndex = (position % ((it.size + 5) / 6)) * 6
                // (size + 5) / 6 is the page count rounded up. With 13 banners there are 3 pages,
                // so position 4 maps to page 1 and shows banners 6 to 11. A short last page leaves
                // its unused slots to the row.
                it.drop(startIndex).take(6)
            }
        }
        holder.bind(banners)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // Each row fills the pager. initView must run here because setBanners reads the slots that
        // initView creates.
        return PageViewHolder(NUICommunityHomeType6PageRow(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            initView(listener)
        })
    }
}
