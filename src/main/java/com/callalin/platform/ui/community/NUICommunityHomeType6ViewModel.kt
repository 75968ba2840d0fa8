/*
 * Derives the content and settings of a community home screen from one info object: filtered main
 * and sub banner lists, visible threads, the rolling flag, layout ratios and orientation-specific
 * image URLs. getCenterPosition places the main pager near the middle of a very large index range.
 * startAutoScroll launches a main-thread coroutine that advances the pager every five seconds
 * until stopAutoScroll cancels it. lastIndexOnPager is shared state that feeds both position
 * helpers.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration
import androidx.viewpager2.widget.ViewPager2
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NUICommunityHomeType6ViewModel(communityInfo: NUICommunityInfo) {

    private var autoScrollJob: Job? = null
    internal var lastIndexOnPager: Int = 0

    /**
     * Banners whose osType equals "iOS" in any letter case are dropped; a missing home, place or
     * list yields an empty list.
     */
    internal val mainBanner: List<NUICommunityBanner> =
        communityInfo.communityHome?.place1?.banners?.filter {
            !it.osType.equals("iOS", true) } ?: emptyList()
    internal val subBanner: List<NUICommunityBanner> =
        communityInfo.communityHome?.place2?.banners?.filter {
            !it.osType.equals("iOS", true) } ?: emptyList()
    internal val threads: List<NUICommunityThread> =
        communityInfo.communityHome?.place3?.threads?.filter { !it.isAosHide } ?: emptyList()

    internal var subBannerTitle: String = ""
    internal var selectedSubBannerTitle: String = ""
    internal var selectedSubBannerBoardId: String = ""

    internal val isAutoScrollEnabled: Boolean =
        communityInfo.communityHome?.place1?.isRolling ?: false
    private val autoScrollAnimInterval: Long = 5_000L // 배너 자동 스크롤 주기 (ms)

    /**
     * The second value of each pair is an ARGB hex string that the thread row parses with
     * toLong(16).
     */
    internal val randomLabelColor: MutableList<Pair<String, String>> = mutableListOf(
            Pair("", "FF728577"),
            Pair("", "FF736b95"),
            Pair("", "FF6088A5"),
            Pair("", "FF966653")
        )

    /**
     * Rounds the quotient up, e.g. 13.ceilDiv(6) is (13 + 5) / 6 = 3.
     */
    private fun Int.ceilDiv(divisor: Int): Int {
        // 0으로 나눠도 기본값 0 리턴
        if (this <= 0 || divisor <= 0) return 0
        // ceil(this / divisor)
        return (this + divisor - 1) / divisor
    }

    internal fun calcMainBannerRatio(orientation: Int) =
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "H,540:201"
        } else {
            "H,313:263"
        }

    internal fun calcSubBannerRatio(orientation: Int) =
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "H,540:30"
        } else {
            "H,313:60"
        }


    internal fun getCenterPosition(): Int {
        // Under six banners the cycle length is 1; otherwise it is the banner count divided by
        // six, rounded up.
        val remainder = if (mainBanner.isEmpty() || mainBanner.size < 6) {
            1
        } else {
            mainBanner.size.ceilDiv(6)
        }
        if (remainder == 0) return 0
        // Rounding 1073741823 down to a multiple of the cycle length aligns bigBase with index 0
        // of the cycle. With 13 banners the length is 3, 1073741823 is already divisible by 3, and
        // a lastIndexOnPager of 5 is clamped to 2, giving 1073741825.
        val bigBase = 1073741823 - (1073741823 % remainder)
        return (bigBase + lastIndexOnPager.coerceIn(0, remainder-1))
    }

    internal fun getTargetPosition() = if (lastIndexOnPager > 0) {
        lastIndexOnPager
    } else {
        getCenterPosition() // 최초 위치는 중간
    }

    /**
     * Only portrait picks the vertical image; landscape and any other orientation value pick the
     * horizontal one.
     */
    internal fun selectBannerImageUrl(banner: NUICommunityBanner, orientation:Int): String {
        return when(orientation) {
            Configuration.ORIENTATION_PORTRAIT -> banner.verticalImageUrl
            else -> banner.horizontalImageUrl
        }
    }



    internal fun startAutoScroll(mainBannerPager: ViewPager2) {
        // Prevents a second concurrent job, and skips auto-scroll when there are fewer than seven
        // main banners.
        if (autoScrollJob != null) return
        if (mainBanner.size < 7) return
        autoScrollJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) { // Coroutine이 활성 상태인 동안 반복
                delay(autoScrollAnimInterval)
                val totalItemCount = mainBannerPager.adapter?.itemCount ?: 0
                if (totalItemCount > 1) { // 아이템이 2개 이상일 때만 실행
                    val currentItem = mainBannerPager.currentItem
                    // The modulo wraps the last page back to 0.
                    val nextItem = (currentItem + 1) % totalItemCount
                    withContext(Dispatchers.Main) {
                        mainBannerPager.setCurrentItem(nextItem, true)
                    }
                }
            }
        }
    }

    internal fun stopAutoScroll() {
        // Clearing the reference lets a later startAutoScroll launch a new job.
        autoScrollJob?.cancel()
        autoScrollJob = null
    }
}
