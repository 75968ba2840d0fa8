/*
 * Renders one thread row: onFinishInflate resolves the child views, and bind then fills them from
 * a thread and a label color pair and installs the click callback. The two GradientDrawables
 * belong to the row and are recolored on every bind, so a reused row just overwrites their colors.
 * bind needs onFinishInflate to have run first, because the view fields are lateinit.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityThread

internal class NUICommunityHomeType6ThreadRow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val labelBgDrawable: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
    }
    private val headerBgDrawable: GradientDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = 8f * resources.displayMetrics.density
    }
    private lateinit var vLabel: View
    private lateinit var tvHeader: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivVideo: ImageView
    private lateinit var ivPicture: ImageView
    private lateinit var ivSurvey: ImageView


    fun bind(
        thread: NUICommunityThread,
        labelColorInfo: Pair<String, String>,
        subBannerTitle: String,
        isAutoScrollEnabled: Boolean,
        listener: (NUICommunityThread) -> Unit
    ) {
        // The second element of the pair is parsed as hex ARGB, so "FF728577" gives 0xFF728577;
        // with auto-scroll on, that becomes 0x66728577 for the label and 0x1A728577 for the header
        // background.
        var labelColor: Int = labelColorInfo.second.toLong(16).toInt()
        val labelBackground: Int = if (isAutoScrollEnabled) {
            (labelColor and 0x00FFFFFF) or (0x66 shl 24) // 40%
        } else {
            labelColor
        }
        val swappedBackground: Int = if (isAutoScrollEnabled) {
            (labelColor and 0x00FFFFFF) or (0x1A shl 24) // 10%
        } else {
            labelColor
        }


        // Without auto-scroll both backgrounds are the opaque label color, so the text switches to
        // white. With auto-scroll the text keeps the opaque color over the faint header.
        if (isAutoScrollEnabled.not()) {
            labelColor = Color.WHITE
        }
        labelBgDrawable.setColor(labelBackground)
        vLabel.background = labelBgDrawable
        // A null or empty board title falls back to the sub-banner title.
        tvHeader.text = thread.boardTitle?.takeIf { name: String -> name.isNotEmpty() } ?: subBannerTitle
        headerBgDrawable.setColor(swappedBackground)
        tvHeader.background = headerBgDrawable
        tvHeader.setTextColor(labelColor)
        tvTitle.text = thread.title
        val isSurvey = thread.threadType == "SURVEY"
        // A survey hides both media icons; otherwise each icon shows only when its count is
        // positive.
        ivSurvey.visibility = if (isSurvey) View.VISIBLE else View.GONE
        ivPicture.visibility = if (!isSurvey && thread.pictureCount > 0) View.VISIBLE else View.GONE
        ivVideo.visibility = if (!isSurvey && thread.videoCount > 0) View.VISIBLE else View.GONE

        // Each bind replaces the previous listener, so a reused row reports the thread it was last
        // bound to.
        setOnClickListener {
            listener.invoke(thread)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        vLabel = findViewById<View>(R.id.thread_label)!!
        tvHeader = findViewById<TextView>(R.id.thread_header)!!
        tvTitle = findViewById<TextView>(R.id.thread_title)!!
        ivVideo = findViewById<ImageView>(R.id.thread_media_ic_video)!!
        ivPicture = findViewById<ImageView>(R.id.thread_media_ic_picture)!!
        ivSurvey = findViewById<ImageView>(R.id.thread_media_ic_survey)!!
    }

}
