/*
 * A full-size overlay that stacks a horizontal progress bar in the centre and a percent label at
 * the bottom. setUploadProgress turns a progress and a total into a whole percent and shows it on
 * both.
 */
package widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The overlay that shows how far an upload has come; ViewUtils finds it by its tag 111234.
 */
class UploadProgressView(context: Context) : FrameLayout(context) {
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
    private val label = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    init {
        tag = 111234
        // Black at 0x99 alpha, about 60% opaque, so the screen beneath stays faintly visible.
        setBackgroundColor(0x99000000.toInt())
        addView(bar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM))
    }

    fun setUploadProgress(progress: Long, total: Long) {
        // Integer division truncates: 512 of 2048 gives 25, and 2047 of 2048 gives 99. A total of
        // zero or less shows 0% rather than dividing by zero.
        val percent = if (total > 0) (progress * 100 / total).toInt() else 0
        bar.progress = percent
        label.text = "$percent%"
    }
}
