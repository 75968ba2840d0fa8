/*
 * Drives the account SDK's operate and promotion screens inside a Robolectric activity and prints
 * what each screen shows and what its callbacks return. A job calls an account method, polls the
 * host with waitUntil until the callback fires or a dialog fragment appears under its tag, reads
 * the dialog's visible view tree through views, then answers or closes it and waits for the
 * callback again. run maps a job name to these steps and signs in first. dialog and views serve
 * every screen job, and webPage serves most of them. goOnline runs before the event builder so the
 * SDK sees a network with internet capability.
 */
package example

import android.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIUserConsentDialog
import com.callalin.platform.ui.board.NUIOperate
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebDialogBase
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.callalin.core.requestpostman.result.NXToyResult
import kr.co.callalin.npaccount.promotion.model.NPQRCodeInfo
import kr.co.callalin.npaccount.promotion.NPPromotion
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.callalin.platform.ui.board.NUIEventBuilderDialog
import kr.co.callalin.npaccount.promotion.model.NPEventBuilderInfo
import kr.co.callalin.npaccount.promotion.result.NPEventBuilderResult
import org.robolectric.Shadows.shadowOf

/**
 * The example game's operate and promotion jobs: it opens each screen, prints the
 * screen that opened and what its callbacks returned.
 */
class ExampleOperate(private val host: ExampleHost, private val print: (String, Any?) -> Unit) {
    private val account = host.account

    /**
     * Signs the stand-in's Nexon ID player in through the SDK's own sign-in.
     */
    fun signIn() {
        // The callback discards both of its arguments, so nothing about the sign-in outcome is
        // printed.
        ExampleAuth(host) { _, _ -> }.nxLogin("player@example.com", "secret1")
    }

    /**
     * The device's network reaches the internet, as a phone's does.
     */
    fun goOnline() {
        // The !! throws if the activity has no connectivity service.
        val connectivity = host.activity.getSystemService(ConnectivityManager::class.java)!!
        // A Robolectric capabilities object whose only added capability is INTERNET.
        val capabilities = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) }
        // These capabilities are attached to the currently active network, so a later query of
        // that network reports internet access.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /**
     * The texts of [view]'s tree, each with its view's class.
     */
    fun views(view: View?): List<String> = when (view) {
        // Depth-first and in child order. A visible ViewGroup adds no entry of its own and only
        // concatenates its children's lists, while a hidden one drops its whole subtree. A leaf
        // adds one entry only when it is visible. For example, a visible layout holding a visible
        // Button "OK" and a gone ImageView yields ["Button(OK)"].
        null -> emptyList()
        is ViewGroup -> if (view.visibility != View.VISIBLE) emptyList() else (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        is TextView -> listOf("${view.javaClass.simpleName}(${view.text})").filter { view.visibility == View.VISIBLE }
        else -> listOf(view.javaClass.simpleName).filter { view.visibility == View.VISIBLE }
    }

    /**
     * The positive button of the alert showing, if one is.
     */
    fun alertButton(): View? = org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById(R.id.btnPositive)

    /**
     * Null both when no fragment has the tag and when the fragment found is not a DialogFragment.
     */
    fun dialog(tag: String) = host.activity.fragmentManager.findFragmentByTag(tag) as? DialogFragment

    /**
     * Asks [placement]'s consent; an open popup is answered with [answer] ("agree" or "disagree"),
     * then the stored answer is asked for again.
     */
    fun showUserConsentPopup(job: String, placement: String, answer: String) {
        signIn()
        val json = """{"placementCode":"$placement"}"""
        var result: NXPUserConsentStateResult? = null
        account.showUserConsentPopup(host.activity, json) { result = it }
        // Stops early either when the callback answered without showing a popup or when the popup
        // fragment is attached.
        host.waitUntil(5) { result != null || dialog(NUIUserConsentDialog.TAG) != null }
        dialog(NUIUserConsentDialog.TAG)?.let { popup ->
            host.waitUntil(1) { false }
            print(job, "consent popup open: ${views(popup.view)}")
            // Any answer other than "agree" taps the negative button.
            popup.view!!.findViewById<View>(if (answer == "agree") R.id.btnPositive else R.id.btnNegative)!!.performClick()
            host.waitUntil(5) { result != null }
        }
        // Prints null if no callback arrived within the waits.
        print(job, result?.let { "errorCode=${it.errorCode} errorText=${it.errorText} agreementStatus=${it.result.agreementStatus} agreedAt=${it.result.agreedAt}" })
        // Only a first call that ends with errorCode 0 is followed by a second call, which shows
        // whether the answer was kept.
        if (result?.errorCode == 0) {
            // host.await turns the callback into a return value, and again is null if the callback
            // never fires.
            val again = host.await<NXPUserConsentStateResult> { done -> account.showUserConsentPopup(host.activity, json) { done(it) } }
            print("$job again", again?.let { "errorCode=${it.errorCode} agreementStatus=${it.result.agreementStatus} agreedAt=${it.result.agreedAt}" })
        }
    }

    /**
     * run passes either this listener or its onClose reference, depending on which one each
     * account method takes.
     */
    private fun closeListener(job: String) = NPCloseListener { print(job, "closed: screenName=${it.screenName}") }

    /**
     * Prints the web dialog shown under [tag] (its views and the page it loaded), then closes it
     * with its close button, or as the game would when it has none.
     */
    fun webPage(job: String, tag: String, close: ((NUIWebDialogBase) -> Unit)? = null) {
        host.waitUntil(5) { dialog(tag) != null }
        host.waitUntil(1) { false }
        // A fragment under the tag that is not a web dialog also ends here, printing "no web
        // dialog".
        val web = dialog(tag) as? NUIWebDialogBase ?: return print(job, "no web dialog")
        // The page comes from the Robolectric shadow of the dialog's current WebView.
        print(job, "${web.javaClass.simpleName} open: ${views(web.view)}, page ${shadowOf(web.currentWebView.webView).lastLoadedUrl}")
        // Precedence: a given close lambda wins; otherwise the close button is clicked; if there
        // is no button, the dialog is dismissed.
        close?.invoke(web) ?: web.closeButton?.performClick() ?: web.dismiss()
        // Lets the close take effect before the next job starts.
        host.waitUntil(1) { false }
    }

    /**
     * The text a scanner reads from [bitmap].
     */
    fun qrContent(bitmap: Bitmap): String {
        // One ARGB int per pixel, in row-major order; a 200×200 bitmap gives 40000 ints.
        val pixels = IntArray(bitmap.width * bitmap.height)
        // The stride equals the width, so the rows are packed with no gaps.
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the luminance into black and white for the reader.
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        // PURE_BARCODE tells ZXing the image holds only the code. decode throws if no code can be
        // read.
        return QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /**
     * Shows the signed-in user's QR code: [type] 2 is the NPA code alone, any other a [link]
     * carrying it; the dialog's views and the code's content are printed, then it is closed.
     */
    fun showQRCode(job: String, type: String, link: String, title: String) {
        signIn()
        // Only the exact string "2" selects NPACode; "1" or "" select URLWithNPACode.
        val qrType = if (type == "2") NPQRCodeInfo.NPQRCodeType.NPACode else NPQRCodeInfo.NPQRCodeType.URLWithNPACode
        var result: NXToyResult? = null
        // Empty link or title strings are passed as null.
        account.showQRCode(host.activity, NPQRCodeInfo(qrType, link.ifEmpty { null }, title.ifEmpty { null }, null)) { result = it }
        // The QR dialog is looked up under the empty tag, and the wait ends once its view exists.
        host.waitUntil(5) { result != null || dialog("")?.view != null }
        dialog("")?.view?.let { view ->
            val image = (view.findViewById<ImageView>(R.id.ivQRCode)!!.drawable as BitmapDrawable).bitmap
            print(job, "QR code dialog open: ${views(view)}, the code reads ${qrContent(image)}")
            view.findViewById<View>(R.id.btnClose)!!.performClick()
            // The close click should make the SDK answer the callback.
            host.waitUntil(2) { result != null }
        }
        print(job, result)
    }

    /**
     * Shows the event builder page of [json] (as the game hands it to the bridge); the page asks
     * for the user's info, then its button hands the game what the stand-in's page holds.
     */
    fun showEventBuilder(job: String, json: String) {
        signIn()
        // The network is marked as reaching the internet before the SDK shows the page.
        goOnline()
        var result: NPEventBuilderResult? = null
        // The parse may yield null, hence the safe calls on info below.
        val info = NXPJsonUtil.fromObject(json, NPEventBuilderInfo::class.java)
        account.showEventBuilder(host.activity, info) { result = it }
        host.waitUntil(5) { result != null || dialog("EventBuilder") != null }
        (dialog("EventBuilder") as? NUIEventBuilderDialog)?.let { page ->
            host.waitUntil(1) { false }
            // The shadow exposes the last loaded URL and the last JavaScript evaluated in the
            // page.
            val webView = shadowOf(page.currentWebView.webView)
            print(job, "event builder open: page ${webView.lastLoadedUrl}")
            // Calls the page's bridge as its script would, naming onUserInfo as the JavaScript
            // callback; the reply appears as the last evaluated script.
            page.getUserInfo("onUserInfo")
            host.waitUntil(1) { false }
            print(job, "the page's getUserInfo is answered ${webView.lastEvaluatedJavascript}")
            // The key joins projectId and placementSlug, so the default JSON gives "12/spring".
            // Without a server entry, the options fall back to linkType 0.
            val options = host.server.operate.eventPages["${info?.projectId}/${info?.placementSlug}"] ?: """{"linkType":0}"""
            // The wait below expects this link call to end the flow with a result.
            page.openLink(options, "onLink")
            host.waitUntil(5) { result != null }
        }
        print(job, result?.let { "resultCode=${it.errorCode} message=${it.errorText} meta=${it.result?.meta} pid=${it.result?.pid} linkType=${it.result?.linkType}" })
    }

    fun run(job: String, args: List<String>) {
        // For most jobs the first argument is the key; when it is absent, each branch substitutes
        // its own default ("lobby", "1" or "0").
        val key = args.getOrElse(0) { "" }
        signIn()
        // Unknown job names match no branch and do nothing beyond the sign-in. showQRCode reads
        // its own arguments: the type defaults to "2", the link to "", and all later arguments are
        // joined into the title. showEventBuilder joins every argument into its JSON.
        when (job) {
            "showPromotion" -> account.showPromotion(host.activity, key.ifEmpty { "lobby" }, true, { print(job, "promotions to show: $it") }) { print(job, it) }
                .also { webPage(job, NPPromotion.TAG) }
            "getPromotion" -> print(job, host.await<NXToyResult> { done -> account.getPromotion(host.activity, key.ifEmpty { "lobby" }, true) { done(it) } })
            "closePromotion" -> account.showPromotion(host.activity, key.ifEmpty { "lobby" }, true, null) { print(job, it) }
                .also { webPage(job, NPPromotion.TAG) { account.closePromotion(host.activity) } }
            "showBanner" -> account.showBanner(host.activity, key.ifEmpty { "1" }.toInt(), closeListener(job)::onClose).also { webPage(job, NPPromotion.TAG) }
            "getBanners" -> print(job, host.await<NXToyResult> { done -> account.getBanners(key.ifEmpty { "1" }.toInt()) { done(it) } })
            "showEndingBanner" -> account.showEndingBanner(host.activity, closeListener(job)::onClose).also { webPage(job, NPPromotion.TAG) }
            "showToday" -> account.showToday(host.activity, key.ifEmpty { "0" }.toInt(), true, closeListener(job)::onClose).also { webPage(job, NPPromotion.TAG) }
            "showItemProbability" -> account.showItemProbability(host.activity).also { webPage(job, NPPromotion.TAG) }
            "showNotice" -> account.showNotice(host.activity, closeListener(job)).also { webPage(job, NUIWeb.TAG) }
            "showBatchNotice" -> account.showBatchNotice(host.activity, closeListener(job)).also { webPage(job, NUIOperate.BATCH_NOTICE_TAG) }
            "showQRCode" -> showQRCode(job, args.getOrElse(0) { "2" }, args.getOrElse(1) { "" }, args.drop(2).joinToString(" "))
            "showEventBuilder" -> showEventBuilder(job, args.joinToString(" ").ifEmpty { """{"projectId":"12","placementSlug":"spring"}""" })
            "showEventWeb" -> account.showEventWeb(host.activity, args.getOrElse(0) { "${host.server.url}/pages/event" }).also { webPage(job, NUIWeb.TAG) }
        }
    }
}
