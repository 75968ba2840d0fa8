/*
 * Configures the main banner row once, at construction, since the adapter never binds it. It binds
 * the orientation, keeps the view model's per-banner width in step with the row's width, and
 * attaches a horizontal banner list. It also shows edge indicators when there are banners.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.callalin.npaccount.databinding.NuiCommunityMainBannerViewBinding

import kotlin.math.roundToInt

import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal class NUIMainBannerViewHolder constructor(
    context: Context,
    viewModel: NUICommunityHomeType4ViewModel,
    binding: NuiCommunityMainBannerViewBinding
) : NUIHomeType4ViewHolder(
    context = context,
    viewModel = viewModel,
    root = binding.root
) {

    init {
        binding.apply {
            setOrientation(viewModel.orientation)
            // Runs on every layout change of the root: the row's width is divided evenly among the
            // banners, for example 1080 px with 3 banners stores 360.
            root.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                viewModel.mainBannerWidth.set(
                    (view.width.toDouble()
                        .div(viewModel.getMainBannerCount())).roundToInt()
                )
            }

            mainBannerRecyclerview.apply {
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // Tells RecyclerView that its own size does not depend on adapter contents, so
                // item changes need not trigger a relayout of the list itself.
                setHasFixedSize(true)
                adapter = NUICommunityBannerAdapter(
                    context = context,
                    viewModel = viewModel,
                    type = NUIBannerType.MAIN_BANNER
                )
                setLayoutManager(layoutManager)
            }

            // Checked only once; banners that appear or disappear later do not change the
            // indicator setup made here.
            when (viewModel.isMainBannerEmpty()) {
                true -> {
                    leftIndicator.visibility = View.GONE
                    rightIndicator.visibility = View.GONE
                }

                false -> {
                    // The right indicator is shown from the start, while the left one is only
                    // changed once scrolling happens.
                    rightIndicator.visibility = View.VISIBLE
                    mainBannerRecyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            // The left indicator hides only when the list sits exactly at its
                            // start, offset 0, and shows for any other offset.
                            leftIndicator.visibility = when (recyclerView.computeHorizontalScrollOffset()) {
                                0 -> View.GONE
                                else -> View.VISIBLE
                            }
                        }

                    })
                }
            }
        }
    }
}
