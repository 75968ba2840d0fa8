package com.callalin.platform.ui.community.interfaces

import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread

/**
 * A community home the dialog shows: it is given the listeners, then the community, then each change
 * of the screen's orientation.
 */
interface NUICommunityContentView {
    fun setBannerListener(bannerListener: ((NUICommunityBanner) -> Unit)?)
    fun setThreadListener(threadListener: ((NUICommunityThread) -> Unit)?)
    fun setCommunityInfo(communityInfo: NUICommunityInfo?)
    fun setScreenOrientation(orientation: Int)
}
