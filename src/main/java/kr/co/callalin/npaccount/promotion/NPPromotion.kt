package kr.co.callalin.npaccount.promotion

import android.app.Activity
import android.net.Uri
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.promotion.NXPPromotionListRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.promotion.NXPPromotionListResponse
import com.callalin.platform.ui.legacy.compatible.NUILegacyCloseListener
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult

/**
 * The promotion server's pages (promotions, banners, today, item probability) in the SDK's web
 * dialog, and its lists of promotions and banners.
 */
object NPPromotion {
    const val TAG = "NPPromotionWeb"

    /**
     * The promotion server's [page] for the game and the user's locale, with [values].
     */
    fun pageUrl(page: String, values: Map<String, Any?>): String {
        val config = NXPApplicationConfigManager.getInstance()
        val builder = Uri.parse(config.getServerURL(NXPApplicationConfigInterface.ServerType.Promotion)).buildUpon().appendPath(page)
            .appendQueryParameter("gid", config.serviceId)
            .appendQueryParameter("locale", NXPDevice.getLocale().localeCode)
        values.forEach { (key, value) -> builder.appendQueryParameter(key, value?.toString() ?: "") }
        return builder.build().toString()
    }

    /**
     * Opens [page]; [closeListener] is told when it closes, under the page's name.
     */
    fun showPage(activity: Activity, page: String, values: Map<String, Any?>, closeListener: NUILegacyCloseListener?) {
        NUIWebDialog.newInstance(activity, NUIWebInfo(pageUrl(page, values)), false).apply {
            setCloseListener { _, _ -> closeListener?.onClose(NXToyCloseResult().also { it.screenName = page }) }
            showDialog(activity, TAG)
        }
    }

    fun closePage(activity: Activity) {
        (activity.fragmentManager.findFragmentByTag(TAG) as? NUIWebDialog)?.dismiss()
    }

    /**
     * Fetches the list of [kind] ("promotions" or "banners") that [values] select; [callback]
     * gets it on the main thread.
     */
    fun fetch(kind: String, values: Map<String, Any>, callback: (Result<List<Map<String, Any?>>>) -> Unit) {
        MainScope().launch {
            callback(NXPSdkApiRequestManager().execute(NXPPromotionListRequest(kind, values), NXPPromotionListResponse::class.java).map { it.result })
        }
    }
}
