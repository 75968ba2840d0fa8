/*
 * Feeds banner images from the view model into a RecyclerView, and the type sets both the item
 * count and each cell's layout. For main banners, getItemCount reports Int.MAX_VALUE so the list
 * keeps scrolling, and onBindViewHolder asks the view model for the banner at that raw position.
 * Each bind clears the previous Glide load before it loads the new URL or the placeholder, so a
 * recycled cell doesn't keep a stale image.
 */
package kr.co.callalin.toy.android.ui.board.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.npaccount.R
import com.callalin.platform.ui.community.NUICommunityHomeType4ViewModel
import kotlin.math.roundToInt

/**
 * The banners of the type 4 home: the main banners loop endlessly, each as wide as the view model's
 * mainBannerWidth; the sub banners fill their four slots, an empty slot showing the placeholder.
 * A tap hands the banner to the view model.
 */
internal class NUICommunityBannerAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType4ViewModel,
    private val type: NUIBannerType,
) : RecyclerView.Adapter<NUICommunityBannerAdapter.BannerViewHolder>() {

    class BannerViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun getItemCount(): Int = when (type) {
        /**
         * The count is zero when there are no main banners, so the endless count never asks for a
         * banner from an empty list.
         */
        NUIBannerType.MAIN_BANNER -> if (viewModel.isMainBannerEmpty()) 0 else Int.MAX_VALUE
        NUIBannerType.SUB_BANNER -> viewModel.subBannerCount
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val imageView = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = when (type) {
                NUIBannerType.MAIN_BANNER -> ViewGroup.LayoutParams(viewModel.mainBannerWidth.get(), ViewGroup.LayoutParams.MATCH_PARENT)
                // Sub banners fill the width and are 60 dp high, converted to pixels and rounded
                // to a whole number.
                NUIBannerType.SUB_BANNER -> ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60f.dpToPx().roundToInt())
            }
        }
        return BannerViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = when (type) {
            NUIBannerType.MAIN_BANNER -> viewModel.getMainBanner(position)
            NUIBannerType.SUB_BANNER -> viewModel.getSubBanner(position)
        }
        val imageView = holder.imageView
        if (type == NUIBannerType.MAIN_BANNER) {
            // The width is set again on each bind because mainBannerWidth is read fresh; without
            // this step, a reused holder would keep the width it had when it was created.
            imageView.layoutParams = imageView.layoutParams.apply { width = viewModel.mainBannerWidth.get() }
        }
        Glide.with(imageView).clear(imageView)
        val imageUrl = banner?.horizontalImageUrl.orEmpty()
        if (imageUrl.isNotEmpty()) {
            Glide.with(imageView).load(imageUrl).into(imageView)
        } else {
            imageView.setImageResource(R.drawable.community_type6_sub_banner_default)
        }
        imageView.contentDescription = banner?.title
        // A null banner gets a null listener, which replaces the previous bind's listener, so a
        // tap does nothing.
        imageView.setOnClickListener(banner?.let { { _ -> viewModel.onBannerClick(it) } })
    }
}
