package com.callalin.platform.ui.community

/**
 * The community's own errors: the server's (under maintenance, not open in the user's country, no
 * such community) and the daily limit's. Codes under 100 reach the game offset by
 * COMMUNITY_NOT_AVAILABLE.
 */
enum class NUICommunityErrorCode(val value: Int) {
    Maintenance(1),
    RestrictCountry(2),
    NotFoundCommunity(3),
    NoticeNoNewOrLimit(4),
}
