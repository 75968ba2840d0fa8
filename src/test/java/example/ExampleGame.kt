package example

import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.platform.settings.NXPOptions
import com.callalin.platform.stat.result.NPAnalyticsResult
import com.callalin.datasdk.log.NXPNXLogType
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import org.robolectric.Shadows.shadowOf
import android.graphics.Rect
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import kr.co.callalin.npaccount.coupon.NPRedeemCouponInfo
import kr.co.callalin.npaccount.coupon.NPWebRedeemCouponInfo
import kr.co.callalin.npaccount.screenshot.NPMediaType
import kr.co.callalin.npaccount.screenshot.NPUploadScreenshotInfo
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIWebDialog
import kr.co.callalin.mdev.android.web.NXPSchemeAction
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.listener.NPCloseListener
import android.telephony.TelephonyManager
import android.content.Context
import kr.co.callalin.npaccount.security.NXPNgsm
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * The example game: initializes NPAccount as a game does, then runs one job with the input given
 * to it and prints what each callback returned.
 */
class ExampleGame(private val host: ExampleHost) {
    private val account = host.account

    private fun print(job: String, value: Any?) = println("[$job] " + when (value) {
        null -> "no answer"
        is NXToyResult -> "errorCode=${value.errorCode} errorText=${value.errorText} result=$value"
        else -> value.toString()
    })

    /** Whether the analytics job's listener answered that it succeeded; null until it answers. */
    private var analyticsSuccess: Boolean? = null

    private fun analyticsListener(job: String) = object : NPAnalyticsListener {
        override fun onResult(isSuccess: Boolean, detailError: Int, sendStartTs: Int, sendEndTs: Int) =
            print(job, "isSuccess=$isSuccess detailError=$detailError").also { analyticsSuccess = isSuccess }

        override fun onComplete(result: NPAnalyticsResult) =
            print(job, "success=${result.result.success} errorCode=${result.errorCode}").also { analyticsSuccess = result.result.success }
    }

    private fun closeListener(job: String) = NPCloseListener { print(job, "closed: screenName=${it.screenName}") }

    private fun printWebPage(job: String) {
        host.waitUntil(1) { false }
        val dialog = host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) as? NUIWebDialog
        print(job, dialog?.let { "web dialog open, page ${shadowOf(it.currentWebView.webView).lastLoadedUrl}" } ?: "no web dialog")
    }

    /**
     * Opens [url] with the scheme "game://" as a scheme action; a [schemeUrl] given is then opened
     * by the page, as a link in it would be.
     */
    private fun showWeb(job: String, url: String, schemeUrl: String) {
        val webInfo = NXPWebInfo(url.ifEmpty { "${host.server.url}/pages/event" }).apply {
            setSchemeActions(listOf(NXPJsonUtil.fromObject("""{"scheme":"game://"}""", NXPSchemeAction::class.java)!!.also {
                it.setSchemeActionListener { scheme, data -> print(job, "scheme action $scheme, data $data") }
            }))
        }
        account.showWeb(host.activity, webInfo, closeListener(job))
        printWebPage(job)
        if (schemeUrl.isNotEmpty()) {
            (host.activity.fragmentManager.findFragmentByTag(NUIWeb.TAG) as NUIWebDialog).currentWebView.urlHandler?.invoke(schemeUrl)
        }
    }

    fun initialize(): NXToyResult? = host.await { done -> account.initialize(host.activity) { done(it) } }

    /**
     * Runs [job] with [input] (its arguments, separated by spaces).
     */
    fun run(job: String, input: String) {
        // "SERVER" in the input stands for the stand-in server's URL.
        val args = input.replace("SERVER", host.server.url).split(' ').filter { it.isNotEmpty() }
        fun arg(i: Int) = args.getOrElse(i) { "" }
        fun rest(i: Int) = args.drop(i).joinToString(" ")
        if (job != "initialize") print("initialize", initialize())
        // the engine form (-Dvia=bridge): the job goes through the engine bridges (see ExampleBridge).
        if (System.getProperty("via") == "bridge") return ExampleBridge(host, ::print).run(job, args)
        when (job) {
            "initialize" -> print(job, initialize())
            "getServiceInfo" -> print(job, host.await<NXToyResult> { done -> account.getServiceInfo { done(it) } })
            "getServiceId" -> print(job, account.getServiceId())
            "getServiceKey" -> print(job, account.getServiceKey())
            "getUUID" -> print(job, account.getUUID())
            "getStoreType" -> print(job, account.getStoreType())
            "setServiceKey" -> print(job, account.setServiceKey(arg(0)))
            "getCommonField" -> print(job, account.getCommonField(arg(0)))
            "setOptions" -> print(job, account.setOptions(NXPJsonUtil.fromObject(rest(0), NXPOptions::class.java)!!).let { account.getOptions() })
            "getOptions" -> print(job, account.getOptions())
            "getAuthenticationEnvironment" -> print(job, account.getAuthenticationEnvironment())
            "checkMaintenance" -> print(job, host.await<NXToyResult> { done -> account.checkMaintenance(rest(0).ifEmpty { null }) { done(it) } })
            "getPublicIP" -> print(job, host.await<NXToyResult> { done -> account.getPublicIP { done(it) } })
            "getAdvertisingId" -> print(job, host.await<NXToyResult> { done -> account.getAdvertisingId { done(it) } })
            "getAppSetID" -> print(job, host.await<NXToyResult> { done -> account.getAppSetID { done(it) } })
            "setLocale" -> print(job, account.setLocale(NXPLocale.getLocaleCode(arg(0))).let { account.getLocaleLetterCode() })
            "getLocale" -> print(job, account.getLocale())
            "setCountry" -> print(job, account.setCountry(NXPLocale.getCountryCode(arg(0))).let { account.getCountryLetterCode() })
            "getCountry" -> print(job, account.getCountry())
            "getCountryLetterCode" -> print(job, account.getCountryLetterCode())
            "getLocaleLetterCode" -> print(job, account.getLocaleLetterCode())
            "loadLocatedCountry" -> {
                // The input is the SIM's operator code (mobile country and network code), e.g. 44010.
                val telephony = host.activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                shadowOf(telephony).setSimOperator(arg(0))
                print(job, host.await<NXToyResult> { done -> account.loadLocatedCountry { done(it) } })
            }
            "sendLog" -> account.sendLog(arg(0), rest(1), analyticsListener(job))
            "sendNXLog" -> account.sendNXLog(arg(0), rest(1), analyticsListener(job))
            "sendOnlyOnceLog" -> account.sendOnlyOnceLog(arg(0), rest(1), analyticsListener(job))
            "sendStageLog" -> account.sendStageLog(arg(0).toInt(), rest(1), analyticsListener(job))
            "sendErrorLog" -> account.sendErrorLog(arg(0).toInt(), rest(1), analyticsListener(job))
            "sendSystemInfoLog" -> account.sendSystemInfoLog(rest(0), analyticsListener(job))
            "sendDevLog" -> account.sendDevLog(arg(0).toInt(), rest(1), analyticsListener(job))
            "setNexonAnalyticsDevLogLevel" -> account.setNexonAnalyticsDevLogLevel(arg(0).toInt(), analyticsListener(job))
            "sendFunnel" -> account.sendFunnel(arg(0), rest(1).ifEmpty { null }, analyticsListener(job))
            "setCurrentGameState" -> account.setCurrentGameState(arg(0), analyticsListener(job))
            "setExtraCommonField" -> account.setExtraCommonField(arg(0), rest(1), analyticsListener(job))
            "removeExtraCommonField" -> account.removeExtraCommonField(arg(0), analyticsListener(job))
            "sendAssignInfoUser" -> account.sendAssignInfoUser(arg(0), rest(1), analyticsListener(job))
            "removeInfoUserLogBody" -> account.removeInfoUserLogBody(analyticsListener(job))
            "setNexonAnalyticsUserExtraInfo" -> account.setNexonAnalyticsUserExtraInfo(arg(0), rest(1), analyticsListener(job))
            "setNexonAnalyticsUserInfo" -> print(job, account.setNexonAnalyticsUserInfo(arg(0), arg(1))).also { analyticsSuccess = true }
            "showWeb" -> showWeb(job, arg(0), arg(1))
            "closeWeb" -> showWeb(job, "${host.server.url}/pages/notice", "").also { account.closeWeb(); host.waitUntil(1) { false } }
            "showFAQ" -> account.showFAQ(host.activity).also { printWebPage(job) }
            "showHelpCenter" -> account.showHelpCenter(host.activity, NXPJsonUtil.fromObject<Map<String, Any>>(rest(0).ifEmpty { "{}" }), closeListener(job))
                .also { printWebPage(job) }
            "showNexonCustomerCenter" -> account.showNexonCustomerCenter(host.activity, NXPJsonUtil.fromObject<Map<String, Any>>(rest(0).ifEmpty { "{}" }), closeListener(job))
                .also { printWebPage(job) }
            "showCustomWeb", "goCustomWebUrl", "closeCustomWeb" -> {
                val bridge = ExampleBridge(host, ::print)
                account.showCustomWeb(host.activity, Rect(0, 0, 0, 0)) { print("showCustomWeb", it) }
                val view = bridge.webViewOf("CustomWeb") ?: return print(job, "no web view")
                bridge.loadPage("showCustomWeb", view)
                if (job != "showCustomWeb") print("goCustomWebUrl", host.await<NXToyResult>(2) { done ->
                    account.goCustomWebUrl(arg(0).ifEmpty { "${host.server.url}/pages/custom" }, null) { done(it) }
                    host.waitUntil(1) { shadowOf(view.webView).lastLoadedUrl != "about:blank" }
                    bridge.loadPage("goCustomWebUrl", view)
                })
                if (job == "closeCustomWeb") print(job, host.await<NXToyResult> { done -> account.closeCustomWeb { done(it) } })
            }
            "uploadScreenshot" -> {
                // The input is the issue's id and title; the example's image is a few PNG bytes.
                val user = host.server.issueToken("1001")
                NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", user, NXToyLoginType.LoginTypeNXCom.value))
                val info = NPUploadScreenshotInfo.Builder(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47), NPMediaType.IMAGE_PNG)
                    .id(arg(0)).title(rest(1)).situation("example").location("lobby").build()
                print(job, host.await<NXToyResult> { done -> account.uploadScreenshot(host.activity, info) { done(it) } })
                host.server.committedScreenshots.values.forEach { println("[screenshot server] committed $it") }
            }
            "redeemCoupon" -> {
                // The input is the pin and the character's name; the stand-in knows the pin COUPON-1.
                host.server.coupons["COUPON-1"] = "100 gems"
                val user = host.server.issueToken("1001")
                NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", user, NXToyLoginType.LoginTypeNXCom.value))
                val info = NPRedeemCouponInfo("order-1", arg(0), rest(1), "world-1", 10, "warrior", "realm-1")
                print(job, host.await<NXToyResult> { done -> account.redeemCoupon(host.activity, info) { done(it) } })
            }
            "showCouponRedemptionWeb" -> account.showCouponRedemptionWeb(
                host.activity, NPWebRedeemCouponInfo(arg(0), "world-1", 10, "warrior", "realm-1", "r1", "region"), closeListener(job)
            ).also {
                host.waitUntil(1) { false }
                val dialog = host.activity.fragmentManager.findFragmentByTag("CouponWeb") as? NUIWebDialog
                print(job, dialog?.let { "web dialog open, page ${shadowOf(it.currentWebView.webView).lastLoadedUrl}" } ?: "no web dialog")
            }
            "login", "NXLogin", "getUserInfo", "logout" -> ExampleAuth(host, ::print).run(job, args)
            // account jobs: the Nexon account's id and password, or the backup code to restore (see ExampleAccount)
            "guestData", "showDataBackup", "showPlayNowCode", "canDeleteAccount", "deleteAccount", "recoverUser", "unregisterService", "findAccountID", "resetPassword", "signUp",
            "verifyParentalIdentity" -> ExampleAccount(host, ::print).run(job, args)
            // the Turnstile check; the Nexon account's id and password, whose holder is verified; the backup code
            // typed into the restore dialog on a new device ("issued": the one just issued, "cancel": backed out)
            "verifyHuman", "verifyRealNameForNexonMembership", "showDataRestore" -> ExampleAccount(host, ::print).run(job, args)
            "signOut" -> ExampleAuth(host, ::print).run(job, args)
            // account settings: the setting chosen ("show", "hide" or "delete" the login history), then the Nexon
            // account's id and password that signs in first (see ExampleAccountMenu)
            "showAccountSettings" -> ExampleAccountMenu(host, ::print).run(job, args)
            // the account menu: the login type to change to, then the Nexon account that signs in first
            "showAccountMenu" -> ExampleAccountMenu(host, ::print).run(job, args)
            // Facebook: the input is the event's name, value and parameters JSON; the amount, currency and
            // parameters; the link and quote; the number of friends; the permissions (see ExampleFacebook)
            "fbActivateApp", "fbLogEvent", "fbLogPurchase", "fbSetIsDebugEnabled", "fbShare", "fbGetFriends", "fbAddPermission",
            "fbFetchDeferredAppLink" -> ExampleFacebook(host, ::print).run(job, args)
            "loginForKakao", "getNexonSN", "getNexonSNByNaverChannel", "loginByLastNexonSN" -> ExampleAuth(host, ::print).run(job, args)
            // terms: the input is the login type, then the titles of the terms the user checks ("cancel" backs out)
            "showTermsList" -> ExampleTerms(host, ::print).showTermsList(arg(0).ifEmpty { "Guest" }, rest(1).split(", ").filter { it.isNotEmpty() })
            // cart: the input is the shop id, then the items as "productId:quantity" (see ExampleCart)
            "initCart", "addCartItem", "getCartProductCount", "showCart" -> ExampleCart(host, ::print).run(job, args)
            // store checks and out-of-app purchases, store screens: the market first, then the item codes or
            // out-of-app items ("productId:quantity") or the subscription's product id (see ExampleStoreChecks)
            "checkPurchasableItem", "setOutOfAppPurchasesObserver", "getOoapEntitlements", "deliverOoapEntitlement",
            "requestStoreReview", "openPaymentMethodsManagement", "openSubscriptionManagement", "getPLCCInfo", "showPLCC" ->
                ExampleStoreChecks(host, ::print).run(job, arg(0), args.drop(1))
            "billingRequestProducts", "billingPayment", "billingPaymentV2", "billingRestore", "billingFinishForServerless" ->
                ExampleStore(host, ::print).run(job, arg(0), args.drop(1))
            // Operate and promotion
            "showPromotion", "getPromotion", "closePromotion", "showBanner", "getBanners", "showEndingBanner", "showToday", "showItemProbability",
            "showNotice", "showBatchNotice", "showEventWeb", "showQRCode", "showEventBuilder" -> ExampleOperate(host, ::print).run(job, args)
            "showUserConsentPopup" -> ExampleOperate(host, ::print).showUserConsentPopup(job, arg(0).ifEmpty { "event_reward" }, arg(1))
            // event keys: the input is an event title the example service has keys for (AppLaunch, LevelUp,
            // PURCHASE) and its parameters, or the user id; what NXLog received is printed.
            "trackingEvent", "setEventKeysUserID" -> {
                if (job == "trackingEvent") account.trackingEvent(arg(0), NXPJsonUtil.fromObject<Map<String, Any>>(rest(1).ifEmpty { "{}" }))
                else account.setEventKeysUserID(arg(0))
                host.waitUntil(5) { host.server.nxLogs.any { arg(0) in it.toString() } }
                host.server.nxLogs.forEach { println("[log server] received $it") }
            }
            // crash reports: the input is the exception's message, the log line, "key value" or the user id.
            "recordCrashlyticsException", "addCrashlyticsLog", "setCrashlyticsCustomKey", "setCrashlyticsUserID" -> {
                print(job, when (job) {
                    "recordCrashlyticsException" -> account.recordCrashlyticsException(RuntimeException(rest(0)))
                    "addCrashlyticsLog" -> account.addCrashlyticsLog(rest(0))
                    "setCrashlyticsCustomKey" -> account.setCrashlyticsCustomKey(arg(0), rest(1))
                    else -> account.setCrashlyticsUserID(arg(0))
                })
                FirebaseCrashlytics.getInstance().run { println("[crashlytics] exceptions=$recordedExceptions logs=$logs keys=$customKeys userId=$userId") }
            }
            // cloud save and game meta, for a user the stand-in signs in: the input is "key data key data"
            // (two saves), or "world character {meta}".
            "cloudSave", "gameMeta" -> {
                val user = host.server.issueToken("1001")
                NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", user, NXToyLoginType.LoginTypeNXCom.value))
                val games = ExampleGames(host, ::print)
                if (job == "cloudSave") games.cloudSave(args) else games.gameMeta(arg(0), arg(1), NXPJsonUtil.fromObject<Map<String, String>>(rest(2).ifEmpty { "{}" }))
            }
            // the QA SDK: NXLogs "TYPE JSON" separated by ";" (see ExampleLorralor)
            "lorralor" -> ExampleLorralor(host) { initialize() }.run(rest(0))
            // funds settlement: the input is the SIM's operator code (44010 is Japan, which asks for the age), the
            // item's name, its price and the product id; a signed-in user buys, and the screen shown or the result is printed.
            "showSettlementFund" -> {
                shadowOf(host.activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimOperator(arg(0))
                NXToySessionManager.getInstance().onUpdateUser(NXToySession("1001", host.server.issueToken("1001"), NXToyLoginType.LoginTypeNXCom.value))
                account.showSettlementFund(host.activity, arg(1), arg(2), arg(3)) { print(job, it) }
                host.waitUntil(5) { host.activity.fragmentManager.findFragmentByTag("NPFundsSettlementDialog") != null }
                host.activity.fragmentManager.findFragmentByTag("NPFundsSettlementDialog")?.let { println("[screen] the funds settlement's age check is shown") }
            }
            // OBD's initialization first, on the OBD jobs' input; without it no store page is known
            "openStore" -> {
                if (args.isNotEmpty()) ExampleObd(host, ::print).run("initializeObd", args)
                account.openStore(host.activity)
                print(job, shadowOf(host.activity.application).nextStartedActivity?.let { "started ${it.action} ${it.data}" } ?: "nothing started")
            }
            // through livestream: an NXLog the QA server's survey command matches, sent as a livestream event
            "lorralorLivestream" -> ExampleLorralor(host) { initialize() }.livestream(rest(0))
            // security: the input is the NGSM option (Enabled or Disabled), then for setNgsDetect the name
            // of a detection the NGSM stand-in reports.
            "getNgsmToken", "setNgsDetect" -> {
                account.setOptions(NXPJsonUtil.fromObject("""{"_ngsmOption":"${arg(0)}"}""", NXPOptions::class.java)!!)
                if (job == "getNgsmToken") account.getNgsmToken { print(job, it) }
                else account.setNgsDetect { print(job, it) }.also { NXPNgsm.detect(arg(1)) }
            }
            // Push: the input is the token, the message's data as JSON, or the local push's JSON.
            "pushInit" -> print(job, host.await<NXToyResult> { done -> account.pushInit(host.activity) { done(it) } })
            "registerPush" -> ExamplePush(host, ::print).register(job, arg(0))
            "unregisterPush" -> ExamplePush(host, ::print).run {
                if (arg(0).isNotEmpty()) register("registerPush", arg(0)) else signIn()
                print(job, host.await<NXToyResult> { done -> account.unregisterPush { done(it) } })
            }
            "pushMessage" -> ExamplePush(host, ::print).deliver(job, rest(0).ifEmpty { """{"senderNPSN":"1","title":"Hi","body":"A gift"}""" }, false)
            "dispatchLocalPush" -> ExamplePush(host, ::print).localPush(job, rest(0).ifEmpty { """{"pid":1,"title":"Energy","body":"Full","afterSec":60}""" })
            "getDeviceNotificationStatus" -> ExamplePush(host, ::print).notificationStatus(job, arg(0) != "denied")
            // Policies and permissions
            // trusted device and OTP
            "getTrustedDeviceStatus", "showTrustedDeviceSettings", "authenticateOtp" -> ExampleSecurity(host, ::print).run(job, args)
            // in-app accounts: two accounts, the OTP code the first requires ("-" for none) and the code
            // typed, the name given to it
            "showInAppAccountDialog", "setInAppAccountDisplayName" -> ExampleInAppAccount(host, ::print).run(
                args.getOrElse(0) { "player@example.com" }, args.getOrElse(1) { "second@example.com" },
                args.getOrElse(2) { "-" }.takeIf { it != "-" }, args.getOrElse(3) { "" }, args.getOrElse(4) { "Main" })
            "setPushPolicy", "setAdMessagePolicy", "setNexonOpenApiPolicy", "getSmsEnabled", "showPushMenu" -> ExamplePolicy(host).run(job, args)
            "requestPermissions" -> ExamplePolicy(host).requestPermissions(job, arg(0), args.drop(1).filter { it.contains('.') }, args.drop(1).filterNot { it.contains('.') }.joinToString(" "))
            // instant messages: the input is a topic, then the event's name and body that the stand-in sends to it.
            "instantMessage" -> ExampleLivestream(host, ::print).run(arg(0), arg(1), rest(2))
            "initializeObd", "checkBuildVersion", "checkResourceVersion", "checkResource", "downloadResource", "registerForWiFiConnectedNotification" ->
                ExampleObd(host, ::print).run(job, args)
            // SNS: the input is the user's LINE id and a LINE friend's who plays the game.
            "sns" -> ExampleSns(host, ::print).run(arg(0).ifEmpty { "me" }, arg(1).ifEmpty { "buddy" })
            // Kakao: the input is the player's Kakao id, a Kakao friend who plays the game, a guild key and a message.
            "kakao" -> ExampleKakao(host, ::print).run(arg(0).ifEmpty { "me" }, arg(1).ifEmpty { "buddy" }, arg(2).ifEmpty { "guild-1" }, rest(3).ifEmpty { "Raid at nine" })
            // base plate: the input is a plate group, then the title of a recipe to tap.
            "showPlate" -> ExamplePlate(host, ::print).run(arg(0).ifEmpty { "1" }.toInt(), rest(1))
            // game platform: the input is an achievement, a leaderboard and a score.
            "gamePlatform" -> ExampleGames(host, ::print).gamePlatform(arg(0), arg(1), arg(2).toLong())
            // community: the input is the home's type (TYPE4 or TYPE6), then the game's meta JSON.
            "showCommunity" -> ExampleCommunity(host, ::print).show(job, arg(0).ifEmpty { "TYPE4" }, NXPJsonUtil.fromObject<Map<String, String>>(rest(1).ifEmpty { "{}" }).orEmpty())
            "getCommunityAlarmInfo" -> ExampleCommunity(host, ::print).alarmInfo(job)
            else -> println("[$job] unknown job")
        }
        if (job.startsWith("send") || job.startsWith("set") && job.contains("Field|Analytics|GameState|Info".toRegex())) {
            // The job answers once its record is queued, and the record reaches the log server in the background:
            // wait for the answer and, for a job that sends a record, for that record; then show what the server got.
            val type = when (job) {
                "sendLog", "sendNXLog", "sendOnlyOnceLog" -> arg(0)
                "sendStageLog" -> NXPNXLogType.Stage.logType
                "sendErrorLog" -> NXPNXLogType.Error.logType
                "sendSystemInfoLog" -> NXPNXLogType.SystemSnapshot.logType
                "sendDevLog" -> NXPNXLogType.DevLog.logType
                "sendFunnel" -> NXPNXLogType.Funnel.logType
                else -> null
            }
            host.waitUntil(5) { analyticsSuccess == false || analyticsSuccess == true && (type == null || host.server.nxLogs.any { it.optString("type") == type }) }
            host.server.nxLogs.forEach { println("[log server] received $it") }
        }
    }
}
