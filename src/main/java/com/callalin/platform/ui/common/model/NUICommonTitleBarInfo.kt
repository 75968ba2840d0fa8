package com.callalin.platform.ui.common.model

import com.callalin.platform.ui.base.NUIClickListener

/**
 * What a screen's title bar shows: its title, and a navigation icon (0 none, any other type the
 * close icon) with the listener told when it is tapped.
 */
class NUICommonTitleBarInfo(
    private var title: String = "",
    val navigationIconType: Int = 0,
    val onNavigationIconClickListener: NUIClickListener? = null
) {
    fun getTitle(): String = title

    fun setTitle(title: String) {
        this.title = title
    }
}
