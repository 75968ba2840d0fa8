/*
 * A grid row that shows up to six banner images and passes taps on them to a callback. initView
 * must be called once before setBanners. It inflates the page layout into the row, collects the
 * six ImageViews, gives each a thin grey border, stores the callback and sets the grid orientation
 * from the current configuration. setBanners then fills the slots in order. Each slot gets its
 * banner's portrait or landscape image through Glide, and slots without a banner are left as
 * non-clickable default images.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.gridlayout.widget.GridLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.Target
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.getOrientation
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.community.models.NUICommunityBanner
import android.content.res.Configuration

internal class NUICommunityHomeType6PageRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GridLayout(context, attrs, defStyleAttr) {

    /**
     * initView fills this with exactly six views. render walks all of them, so banners past the
     * sixth are not shown.
     */
    private lateinit var imageSlots: Array<ImageView>

    private var onBannerClick: ((NUICommunityBanner) -> Unit)? = null

    private fun render(banners: List<NUICommunityBanner>) {
        // Every slot first drops its earlier Glide request, so a recycled row cannot show an image
        // from a previous bind.
        imageSlots.indices.forEach { index ->
            val imageView = imageSlots[index]
            if (index < banners.size) {
                val banner = banners[index]
                imageView.apply {
                    Glide.with(this).clear(this)
                    // The URL follows the orientation at render time, which can differ from the
                    // grid orientation set in initView.
                    val imageUrl = if (getOrientation(this@NUICommunityHomeType6PageRow.context) == Configuration.ORIENTATION_PORTRAIT) {
                        banner.verticalImageUrl
                    } else {
                        banner.horizontalImageUrl
                    }
                    // Removes the old drawable so the slot is blank while the new image loads.
                    setImageDrawable(null)
                    if (!imageUrl.isNullOrEmpty()) {
                        // Loads at full source size in ARGB_8888, showing a thumbnail at a tenth
                        // of the size first.
                        Glide.with(this)
                            .load(imageUrl)
                            .override(Target.SIZE_ORIGINAL)
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .thumbnail(0.1f)
                            .into(imageView)
                    } else {
                        // A banner without a URL shows the default image but still gets the click
                        // handler below.
                        imageView.setImageResource(R.drawable.community_type6_main_banner_default)
                    }
                    setOnClickListener(object : NUIClickListener() {
                        override fun onSwallowClick(view: View) {
                            // The banner captured here is the one bound to this slot in this
                            // render, so a later render replaces it.
                            onBannerClick?.invoke(banner)
                        }
                    })
                }
            } else {
                imageView.apply {
                    Glide.with(this).clear(this)
                    setImageResource(R.drawable.community_type6_main_banner_default)
                    // Removes any handler left from an earlier bind and turns clicks off, so
                    // tapping an empty slot does nothing.
                    setOnClickListener(null)
                    isClickable = false
                }
            }
        }
    }

    fun initView(onBannerClick: ((NUICommunityBanner) -> Unit)? = {}) {
        // The inflated layout is attached to this row itself; calling initView a second time would
        // add a second copy.
        val view = LayoutInflater.from(context).inflate(R.layout.nui_community_home_type6_main_banners_page, this, true)
        // The !! makes a missing id fail here at setup rather than later in render.
        imageSlots = arrayOf(
            view.findViewById<ImageView>(R.id.img0)!!, view.findViewById<ImageView>(R.id.img1)!!,
            view.findViewById<ImageView>(R.id.img2)!!, view.findViewById<ImageView>(R.id.img3)!!,
            view.findViewById<ImageView>(R.id.img4)!!, view.findViewById<ImageView>(R.id.img5)!!
        )
        resources.displayMetrics.density.let { density ->
            for (slotImageView in imageSlots) {
                val slotDrawable = GradientDrawable().apply {
                    setColor(0x00000000)
                    // The stroke width is the density truncated to an integer, about one dp: a
                    // density of 2.75 gives 2 px. With a transparent fill, only the grey border
                    // shows.
                    setStroke(density.toInt(), 0xFFBFBFBF.toInt())
                }
                slotImageView.background = slotDrawable
                // FIT_XY stretches each image to fill its slot without keeping its aspect ratio.
                slotImageView.scaleType = ImageView.ScaleType.FIT_XY
            }
        }
        this.onBannerClick = onBannerClick
        // Portrait fills the grid vertically; other orientations fill it horizontally.
        setOrientation(if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) GridLayout.VERTICAL else GridLayout.HORIZONTAL)
    }

    fun setBanners(banners: List<NUICommunityBanner>) {
        this.render(banners)
    }
}
