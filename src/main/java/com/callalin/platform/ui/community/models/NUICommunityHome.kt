package com.callalin.platform.ui.community.models

/**
 * The community's home: place1 holds the main banners, place2 the sub banners, place3 the threads.
 */
data class NUICommunityHome(
    val place1: Place? = null,
    val place2: Place? = null,
    val place3: Place? = null,
) {
    enum class Type { TYPE4, TYPE6 }

    data class Place(
        val isRolling: Boolean = false,
        val banners: List<NUICommunityBanner> = emptyList(),
        val threads: List<NUICommunityThread> = emptyList(),
    ) {
        /**
         * The banners a home of either type shows on this device: iOS-only ones are left out.
         */
        @Suppress("UNUSED_PARAMETER")
        fun getFilteringBanners(type: Type): List<NUICommunityBanner> =
            banners.filter { !it.osType.equals("iOS", true) }
    }
}
