package com.callalin.platform.ui.community.models

/**
 * A community as the server gives it: its id and title, the home's type ("TYPE4" or "TYPE6") and
 * places, the regions it may be changed to, and the last admin thread the daily limit compares.
 */
data class NUICommunityInfo(
    val communityId: Long = 0,
    val userTitle: String? = null,
    val communityType: String? = null,
    val regionChangeList: List<NUIRegionChange>? = null,
    val lastAdminThread: NUICommunityThread? = null,
    val communityHome: NUICommunityHome? = null,
) {
    /**
     * The home's type named by communityType, or TYPE4 when it names none.
     */
    val homeType: NUICommunityHome.Type
        get() = NUICommunityHome.Type.entries.firstOrNull { it.name.equals(communityType, true) } ?: NUICommunityHome.Type.TYPE4
}
