/*
 * Builds the sub-banner grid when the holder is constructed, with its span count taken from the
 * view model. A callback on the view model's orientation then resets the span count whenever
 * orientation changes, so the grid follows rotation without being rebound.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context

import androidx.databinding.Observable
import androidx.recyclerview.widget.GridLayoutManager

import com.callalin.npaccount.databinding.NuiCommunitySubBannerViewBinding

import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel

internal class NUISubBannerViewHolder constructor(
    context: Context,
    viewModel: NUICommunityHomeType4ViewModel,
    binding: NuiCommunitySubBannerViewBinding
) : NUIHomeType4ViewHolder(
    context = context,
    viewModel = viewModel,
    root = binding.root
) {

    init {
        binding.subBannerView.apply {

            // Kept in a local so the orientation callback below can change the span count of this
            // same manager later.
            val layoutManager = GridLayoutManager(context, viewModel.subBannerSpanCount)
            setHasFixedSize(true)
            setLayoutManager(layoutManager)
            adapter = NUICommunityBannerAdapter(
                context = context,
                viewModel = viewModel,
                type = NUIBannerType.SUB_BANNER
            )
            // Refresh the span count when the orientation changes
            viewModel.orientation.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
                // Reads subBannerSpanCount fresh on each change; the callback is registered per
                // holder and not removed here, so each holder created adds one more.
                override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                    layoutManager.spanCount = viewModel.subBannerSpanCount
                }
            })
        }

    }
}
