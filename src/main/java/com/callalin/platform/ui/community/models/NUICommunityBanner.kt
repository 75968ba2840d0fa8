package com.callalin.platform.ui.community.models

/**
 * A banner of the home. Its link: TAB shows a board's threads on the home, BOARD and THREAD open that
 * page of the community, GAME hands linkValue to the game as the banner's meta.
 */
data class NUICommunityBanner(
    val title: String? = null,
    val linkType: LinkType? = null,
    val linkValue: String? = null,
    val osType: String? = null,
    val verticalImageUrl: String = "",
    val horizontalImageUrl: String = "",
) {
    enum class LinkType { TAB, BOARD, THREAD, GAME }
}

/**
 * The label colour (ARGB hex) of each board a sub banner shows on the home, by board id: the sub
 * banners' colours in their order.
 */
fun getSubBoardLabelColorInfos(subBanners: List<NUICommunityBanner>): List<Pair<String, String>> =
    subBanners.filter { it.linkType == NUICommunityBanner.LinkType.TAB && !it.linkValue.isNullOrEmpty() }
        .mapIndexed { index, banner -> Pair(banner.linkValue!!, SUB_BOARD_LABEL_COLORS[index % SUB_BOARD_LABEL_COLORS.size]) }

private val SUB_BOARD_LABEL_COLORS = listOf("FF2F6FED", "FFD9822B", "FF2E9E5B", "FFB0413E")
