package kr.co.callalin.npaccount.listener

/**
 * Told the meta of a community banner the user tapped.
 */
fun interface NPBannerClickListener {
    fun onClickBanner(meta: String)
}
