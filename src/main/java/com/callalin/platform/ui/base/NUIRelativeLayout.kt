package com.callalin.platform.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * Helper class for creating the root relative layout of the view.
 */
abstract class NUIRelativeLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Called when onFinishInflate is called.
     */
    abstract protected fun initView()

    /**
     * initView runs only after inflation has added the XML children, so subclasses can look them
     * up there.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }
}
