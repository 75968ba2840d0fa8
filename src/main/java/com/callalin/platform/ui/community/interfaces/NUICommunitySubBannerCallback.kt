package com.callalin.platform.ui.community.interfaces

import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo

/**
 * Gets the threads of the board a sub banner (TAB) chose.
 */
interface NUICommunitySubBannerCallback {
    fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo)
}
