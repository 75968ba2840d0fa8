package kr.co.callalin.npaccount.listener

/**
 * Told how many promotions the page shows before it opens; none opens no page.
 */
fun interface NXPPromotionDisplayListener {
    fun onDisplay(count: Int)
}
