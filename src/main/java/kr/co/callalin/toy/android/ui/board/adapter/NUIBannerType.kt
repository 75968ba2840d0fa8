package kr.co.callalin.toy.android.ui.board.adapter

/**
 * Which banners of the type 4 home a [NUICommunityBannerAdapter] lists.
 */
internal enum class NUIBannerType {
    MAIN_BANNER,
    SUB_BANNER,
}
