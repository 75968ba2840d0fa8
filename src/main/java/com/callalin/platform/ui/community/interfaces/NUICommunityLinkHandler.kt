package com.callalin.platform.ui.community.interfaces

/**
 * Opens a page of the community (a path such as "/sdk/board_list?" and its query's values).
 */
interface NUICommunityLinkHandler {
    fun handlePage(path: String, params: HashMap<String, Any>)
}
