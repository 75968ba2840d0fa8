package kr.co.callalin.npaccount

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.platform.ui.board.NUIWeb
import java.lang.ref.WeakReference
import kr.co.callalin.mdev.android.web.NXPWebInfo
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.GSInAppWeb
import kr.co.callalin.npaccount.coupon.NPCoupon
import kr.co.callalin.npaccount.coupon.NPRedeemCouponInfo
import kr.co.callalin.npaccount.coupon.NPWebRedeemCouponInfo
import kr.co.callalin.npaccount.screenshot.NPScreenshot
import kr.co.callalin.npaccount.screenshot.NPUploadScreenshotInfo
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.android.NXPDeviceListener
import com.callalin.core_ktx.core.networking.CommonRequestManager
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.maintenance.NXPCheckMaintenanceRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.maintenance.NXPCheckMaintenanceResponse
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.core_ktx.core.networking.rpcs.bolt.request.NXPInitializeRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.response.NXPInitializeResponse
import com.callalin.core_ktx.core.utils.NXPAdsUtil
import com.callalin.core_ktx.core.utils.NXPApplicationInfoUtil
import com.callalin.core_ktx.core.utils.NXPDeviceUtil
import com.callalin.core_ktx.core.utils.NXPFinalizer
import com.callalin.core_ktx.core.utils.NXPNetworkUtil
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController
import com.callalin.core_ktx.localization.NXPLocale
import com.callalin.core_ktx.localization.NXPLocaleManager
import com.callalin.core_ktx.service.NXPService
import com.callalin.platform.settings.NXPOptions
import com.callalin.platform.stat.NXPNXLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.co.callalin.npaccount.listener.NPAnalyticsListener
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener
import kr.co.callalin.npaccount.listener.NXPToyIDFVListener
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener
import kr.co.callalin.npaccount.result.NPMaintenanceResult
import kr.co.callalin.npaccount.result.NPServiceInfoResult
import kr.co.callalin.npaccount.result.NPStringResult
import kr.co.callalin.npaccount.setting.NPOptionManager
import kr.co.callalin.toy.listener.NPListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.games.NXPGames
import kr.co.callalin.npaccount.games.result.NPCloudSaveResult
import kr.co.callalin.npaccount.listener.NPDeleteCloudSaveListener
import kr.co.callalin.npaccount.listener.NPGetCloudSaveListListener
import kr.co.callalin.npaccount.listener.NPGetCloudSaveListener
import kr.co.callalin.npaccount.listener.NPPutCloudSaveListener
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener
import kr.co.callalin.npaccount.listener.convertResult
import com.callalin.core.auth.AuthErrorCode
import kr.co.callalin.npaccount.listener.NPNgsListener
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener
import kr.co.callalin.npaccount.security.NXPNgsm
import com.callalin.platform.ui.analytics.livestream.NUILivestream
import kr.co.callalin.npaccount.listener.NPInstantMessageListener
import kr.co.callalin.npaccount.livestream.result.NPInstantMessageResult

/**
 * The SDK's facade: the game (or its engine, through NPAccountJNISupport) calls it, and each call
 * is handed to the area class that does the work.
 */
class NPAccount private constructor(activity: Activity) {

    companion object {
        private var instance: NPAccount? = null

        @JvmStatic
        @Synchronized
        fun getInstance(activity: Activity): NPAccount = instance ?: NPAccount(activity).also { instance = it }

        /**
         * Forgets the instance, for NXPDisposalUtil's reset of the SDK.
         */
        @JvmField
        val finalizer = NXPFinalizer { instance = null }
    }

    private val applicationContext = activity.applicationContext

    init {
        // A game whose Application is not NXPToyApplication has the SDK set up here.
        if (NXPApplicationManager.application == null) {
            NXPApplicationManager.onAttachBaseContext(activity.application)
            NXPApplicationManager.onCreate(activity.application)
        }
    }

    private val config: NXPApplicationConfigManager
        get() = NXPApplicationConfigManager.getInstance()

    private fun NXPError.toResult() = NXToyResult(errorCode, errorText, errorDetail)

    // Start and configuration (J1)

    /**
     * Starts the analytics and asks the server for the service's settings, which the SDK then runs
     * with.
     */
    fun initialize(activity: Activity, listener: NXPToyInitializeListener) {
        NXPNXLog.initialize(activity.application)
        val mcc = NXPTelephonyUtil.getMcc(activity)?.toIntOrNull() ?: 0
        val mnc = NXPTelephonyUtil.getMnc(activity)?.toIntOrNull() ?: 0
        CoroutineScope(Dispatchers.Main).launch {
            CommonRequestManager().execute(NXPInitializeRequest(mnc, mcc), NXPInitializeResponse::class.java)
                .onSuccess { response ->
                    if (response.errorCode == NXToyErrorCode.SUCCESS.value) {
                        NXPService.bindService(response)
                        initializeResponse = response
                        response.service.livestreamUsage?.let { NUILivestream.initialize(applicationContext, it, getCountryLetterCode(), getLocaleLetterCode()) {} }
                    }
                    listener.onResult(NXToyResult(response.errorCode, response.errorText, response.errorDetail))
                }
                .onFailure { listener.onResult((it as NXPError).toResult()) }
        }
    }

    private var initializeResponse: NXPInitializeResponse? = null

    fun getServiceInfo(listener: NPListener) {
        val response = initializeResponse
        if (response == null) {
            listener.onResult(NXToyResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.value, "not initialized", "call initialize first"))
            return
        }
        listener.onResult(NPServiceInfoResult().apply {
            result.serviceId = config.serviceId
            result.clientId = config.clientId
            result.gameId = config.gameId
            result.storeType = config.storeType
            result.country = response.result.country.orEmpty()
            result.authenticationEnvironment = response.getAuthenticationEnvironment().value
            result.canDeleteGlobalAccount = response.canDeleteGlobalAccount()
            result.useNexonOTP = response.useNexonOTP()
            result.useArena2FA = response.useArena2FA()
        })
    }

    fun getServiceId(): String = config.serviceId

    fun getServiceKey(): String = config.serviceKey

    fun getUUID(): String = NXPCommonPreferenceController.uuid

    fun getStoreType(): String = config.storeType

    /**
     * Runs the SDK with [serviceKey] in place of the manifest's; false when it is not a service key.
     */
    fun setServiceKey(serviceKey: String): Boolean = try {
        NXPApplicationInfoUtil.getValueOfServiceKeyAtIndex(serviceKey, NXPApplicationInfoUtil.INDEX_OF_GAME_ID)
        config.setApplicationConfig(NPServiceKeyConfig(serviceKey))
        true
    } catch (e: IllegalArgumentException) {
        false
    }

    fun getCommonField(key: String): String? = NXPNXLog.getCommonField(key)

    fun setOptions(options: NXPOptions) = NPOptionManager.setOptions(options)

    fun getOptions(): NXPOptions = NPOptionManager.getOptions()

    fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment = NXPService.getAuthenticationEnvironment()

    /**
     * Asks the server whether the service is under maintenance; [json] holds the game's query
     * values, if any.
     */
    fun checkMaintenance(json: String?, listener: NXPCheckMaintenanceListener) {
        val values = json?.let { NXPJsonUtil.fromObject<Map<String, Any>>(it) }.orEmpty()
        val request = NXPCheckMaintenanceRequest(NXToySessionManager.getInstance().authRequestCredential, NXPAuth.requestConfiguration, values)
        NXPBoltRequestManager().enqueue(request, NXPCheckMaintenanceResponse::class.java, object : NXPNetworkCallback<NXPCheckMaintenanceResponse> {
            override fun onSuccess(response: NXPCheckMaintenanceResponse) = listener.onResult(NPMaintenanceResult().apply {
                errorCode = response.errorCode
                errorText = response.errorText
                errorDetail = response.errorDetail
                result.isMaintenance = response.result.isMaintenance
                result.startDate = response.result.startDate
                result.endDate = response.result.endDate
                result.message = response.result.message
            })

            override fun onFailure(error: NXPError) = listener.onResult(error.toResult())
        })
    }

    fun getPublicIP(listener: NPListener) {
        listener.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", NXPNetworkUtil.getIPAddress()))
    }

    fun getAdvertisingId(listener: NPListener) {
        NXPAdsUtil.getAdvertisingIdAfterCaching(applicationContext) { error, advertisingId, isLimitAdTracking ->
            listener.onResult(
                NPStringResult(error?.errorCode ?: 0, error?.errorText, error?.errorDetail, advertisingId, isLimitAdTracking.toString())
            )
        }
    }

    fun getAppSetID(listener: NXPToyIDFVListener) {
        NXPDeviceUtil.processGetAppSetId(applicationContext, object : NXPDeviceListener {
            override fun onSuccessGetAppSetId(scope: Int, id: String) =
                listener.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", id, scope.toString()))

            override fun onFailureGetAppSetId(errorCode: Int, errorMessage: String) =
                listener.onResult(NPStringResult(errorCode, errorMessage, "", ""))
        })
    }

    // Locale and country (J2)

    fun setLocale(locale: NXPLocale.LOCALE) = NXPDevice.setLocale(locale)

    fun getLocale(): NXPLocale.LOCALE = NXPDevice.getLocale()

    fun setCountry(country: NXPLocale.COUNTRY) = NXPDevice.setCountry(country)

    fun getCountry(): NXPLocale.COUNTRY = NXPDevice.getCountry()

    fun getCountryLetterCode(): String = getCountry().countryCode

    fun getLocaleLetterCode(): String = getLocale().localeCode

    /**
     * Asks the server which country the device is in, from its network codes.
     */
    fun loadLocatedCountry(listener: NPListener) {
        NXPLocaleManager.getInstance(applicationContext).loadLocatedCountry { countryCode, countryName ->
            listener.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", countryCode, countryName))
        }
    }

    // Analytics (J34): the forms without a listener return whether the analytics took the call.

    private fun accepted(send: () -> Unit): Boolean = NXPNXLog.isInitialized.also { if (it) send() }

    fun sendLog(type: String, msg: String): Boolean = accepted { NXPNXLog.enqueueLog(type, msg, null) }

    fun sendLog(type: String, msg: String, listener: NPAnalyticsListener?) = NXPNXLog.enqueueLog(type, msg, listener)

    fun sendNXLog(type: String, msg: String): Boolean = accepted { NXPNXLog.sendNXLog(type, msg) }

    fun sendNXLog(type: String, msg: String, listener: NPAnalyticsListener?) = NXPNXLog.sendNXLog(type, msg, listener)

    fun sendOnlyOnceLog(type: String, msg: String): Boolean = accepted { NXPNXLog.enqueueLogOnlyOnce(type, msg, null) }

    fun sendOnlyOnceLog(type: String, msg: String, listener: NPAnalyticsListener?) =
        NXPNXLog.enqueueLogOnlyOnce(type, msg, listener)

    fun sendStageLog(stageType: Int, stageName: String): Boolean =
        accepted { NXPNXLog.enqueueStageLog(stageType, stageName, null) }

    fun sendStageLog(stageType: Int, stageName: String, listener: NPAnalyticsListener?) =
        NXPNXLog.enqueueStageLog(stageType, stageName, listener)

    fun sendErrorLog(errorCode: Int, errorMessage: String?): Boolean =
        accepted { NXPNXLog.enqueueErrorLog(errorCode, errorMessage, null) }

    fun sendErrorLog(errorCode: Int, errorMessage: String?, listener: NPAnalyticsListener?) =
        NXPNXLog.enqueueErrorLog(errorCode, errorMessage, listener)

    fun sendSystemInfoLog(msg: String): Boolean = accepted { NXPNXLog.enqueueSystemInfoLog(msg, null) }

    fun sendSystemInfoLog(msg: String, listener: NPAnalyticsListener?) = NXPNXLog.enqueueSystemInfoLog(msg, listener)

    fun setNexonAnalyticsDevLogLevel(logLevel: Int): Boolean = accepted { NXPNXLog.setDevLogLevel(logLevel, null) }

    fun setNexonAnalyticsDevLogLevel(logLevel: Int, listener: NPAnalyticsListener?) = NXPNXLog.setDevLogLevel(logLevel, listener)

    fun sendDevLog(logLevel: Int, msg: String): Boolean = accepted { NXPNXLog.sendDevLog(logLevel, msg, null) }

    fun sendDevLog(logLevel: Int, msg: String, listener: NPAnalyticsListener?) = NXPNXLog.sendDevLog(logLevel, msg, listener)

    fun sendFunnel(funnelName: String): Boolean = accepted { NXPNXLog.sendFunnel(funnelName, null, null) }

    fun sendFunnel(funnelName: String, metaDataJson: String?): Boolean =
        accepted { NXPNXLog.sendFunnel(funnelName, metaDataJson, null) }

    fun sendFunnel(funnelName: String, listener: NPAnalyticsListener?) = NXPNXLog.sendFunnel(funnelName, null, listener)

    fun sendFunnel(funnelName: String, metaDataJson: String?, listener: NPAnalyticsListener?) =
        NXPNXLog.sendFunnel(funnelName, metaDataJson, listener)

    fun setCurrentGameState(gameLogId: String): Boolean = accepted { NXPNXLog.setCurrentGameState(gameLogId, null) }

    fun setCurrentGameState(gameLogId: String, listener: NPAnalyticsListener?) =
        NXPNXLog.setCurrentGameState(gameLogId, listener)

    fun setExtraCommonField(key: String, value: String): Boolean = accepted { NXPNXLog.setExtraCommonField(key, value, null) }

    fun setExtraCommonField(key: String, value: String, listener: NPAnalyticsListener?) =
        NXPNXLog.setExtraCommonField(key, value, listener)

    fun removeExtraCommonField(key: String): Boolean = accepted { NXPNXLog.removeExtraCommonField(key, null) }

    fun removeExtraCommonField(key: String, listener: NPAnalyticsListener?) = NXPNXLog.removeExtraCommonField(key, listener)

    fun removeInfoUserLogBody(): Boolean = accepted { NXPNXLog.removeInfoUserLogBody(null) }

    fun removeInfoUserLogBody(listener: NPAnalyticsListener?) = NXPNXLog.removeInfoUserLogBody(listener)

    fun sendAssignInfoUser(key: String, value: String): Boolean = accepted { NXPNXLog.assignInfoUser(key, value, null) }

    fun sendAssignInfoUser(key: String, value: String, listener: NPAnalyticsListener?) =
        NXPNXLog.assignInfoUser(key, value, listener)

    fun setNexonAnalyticsUserExtraInfo(key: String, value: String): Boolean =
        accepted { NXPNXLog.setUserExtraInfo(key, value, null) }

    fun setNexonAnalyticsUserExtraInfo(key: String, value: String, listener: NPAnalyticsListener?) =
        NXPNXLog.setUserExtraInfo(key, value, listener)

    /**
     * The user's account number ([key]) and session id ([value]) for the analytics.
     */
    fun setNexonAnalyticsUserInfo(key: String?, value: String?) = NXPNXLog.setUserInfo(key, value)

    // Crash reports (J35): each call goes to Firebase Crashlytics when the configuration enables it
    // (meta-data enableFirebaseCrashlytics), and returns whether it did.

    private fun crashlytics(call: FirebaseCrashlytics.() -> Unit): Boolean =
        config.crashlyticsEnabled.also { if (it) FirebaseCrashlytics.getInstance().call() }

    fun recordCrashlyticsException(e: Throwable): Boolean = crashlytics { recordException(e) }

    fun addCrashlyticsLog(log: String): Boolean = crashlytics { log(log) }

    fun setCrashlyticsCustomKey(key: String, value: Boolean): Boolean = crashlytics { setCustomKey(key, value) }

    fun setCrashlyticsCustomKey(key: String, value: Float): Boolean = crashlytics { setCustomKey(key, value) }

    fun setCrashlyticsCustomKey(key: String, value: Double): Boolean = crashlytics { setCustomKey(key, value) }

    fun setCrashlyticsCustomKey(key: String, value: Int): Boolean = crashlytics { setCustomKey(key, value) }

    fun setCrashlyticsCustomKey(key: String, value: Long): Boolean = crashlytics { setCustomKey(key, value) }

    fun setCrashlyticsCustomKey(key: String, value: String): Boolean = crashlytics { setCustomKey(key, value) }

    fun setCrashlyticsUserID(userID: String): Boolean = crashlytics { setUserId(userID) }

    // Cloud save and game meta (J36): for the signed-in user.

    private fun cloudSaveResult(error: NUIError, guid: String?, fileKey: String?, data: String?, createdAt: String?, modifiedAt: String?) =
        NPCloudSaveResult(error.code, error.message, error.detail, NPCloudSaveResult.ResultSet(guid, fileKey, data, createdAt, modifiedAt))

    fun putCloudSave(context: Context, key: String, data: String, listener: NPPutCloudSaveListener?) =
        NXPGames.getInstance().putCloudSave(context, key, data) { guid, fileKey, createdAt, modifiedAt, error ->
            listener?.onResult(cloudSaveResult(error, guid, fileKey, null, createdAt, modifiedAt))
        }

    fun getCloudSave(context: Context, key: String, listener: NPGetCloudSaveListener) =
        NXPGames.getInstance().getCloudSave(context, key) { guid, fileKey, data, createdAt, modifiedAt, error ->
            listener.onResult(cloudSaveResult(error, guid, fileKey, data, createdAt, modifiedAt))
        }

    fun deleteCloudSave(context: Context, key: String, listener: NPDeleteCloudSaveListener?) =
        NXPGames.getInstance().deleteCloudSave(context, key) { guid, fileKey, createdAt, modifiedAt, error ->
            listener?.onResult(cloudSaveResult(error, guid, fileKey, null, createdAt, modifiedAt))
        }

    @Suppress("UNCHECKED_CAST")
    fun getCloudSaveList(context: Context, listener: NPGetCloudSaveListListener) =
        NXPGames.getInstance().getCloudSaveList(context) { saveList, error ->
            listener.convertResult(saveList as List<Map<String, String?>>?, error as NUIError)
        }

    /**
     * Keeps [meta] as the game meta of the user's character [characterId] in world [worldId].
     */
    fun setGameMetaInfo(activity: Activity, worldId: String, characterId: String, meta: Map<String, String>?, listener: NXPGameMetaInfoListener?) =
        NXPGames.getInstance().setMetaInfo(activity, worldId, characterId, meta, listener)

    fun getGameMetaInfo(activity: Activity, worldId: String, characterId: String, listener: NXPGameMetaInfoListener?) =
        NXPGames.getInstance().getMetaInfo(activity, worldId, characterId, listener)

    fun deleteGameMetaInfo(activity: Activity, worldId: String, characterId: String, listener: NPListener?) =
        NXPGames.getInstance().deleteMetaInfo(activity, worldId, characterId, listener)

    // Security checks (J40): the NGSM anti-cheat module, when the game's options enable it.

    private val ngsmEnabled get() = NXPCommonPreferenceController.useNgsm == 1

    private fun ngsmDisabled() = NXToyResult(NXToyErrorCode.UNSUPPORTED.value, "NGSM is not enabled", "set the option ngsmOption")

    /**
     * Tells [listener] each detection of NGSM, with its name.
     */
    fun setNgsDetect(listener: NPNgsListener) {
        if (!ngsmEnabled) return listener.onResult(ngsmDisabled())
        NXPNgsm.setDetectListener { listener.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", it)) }
    }

    fun getNgsmToken(listener: NXPGetNgsmTokenListener) =
        listener.onResult(if (ngsmEnabled) NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", NXPNgsm.getToken()) else ngsmDisabled())

    /**
     * Whether [statusCode] is an auth error of the SDK's own state (another process holds it, or its
     * logic failed) rather than one of the user or the server.
     */
    fun isAuthCrashError(statusCode: Int): Boolean =
        statusCode == AuthErrorCode.AlreadyRunningInAnotherProcess.value || statusCode == AuthErrorCode.InternalLogicError.value

    // Instant messages (J39): the livestream connection that the service's settings turn on at
    // initialization.

    /**
     * Tells [listener] each instant message of the subscribed topics, with its event name and body;
     * [json] holds the registration's "key": a listener registered again under a key replaces the
     * one before, and none removes it.
     */
    fun registerInstantMessage(json: String, listener: NPInstantMessageListener?) {
        val key = NXPJsonUtil.fromObject<Map<String, Any>>(json)?.get("key")?.toString() ?: json
        NUILivestream.registerEvent(key, listener?.let { l ->
            { eventName: String, body: String ->
                l.onResult(NPInstantMessageResult().apply { result.eventName = eventName; result.body = body })
            }
        })
    }

    fun subscribeInstantMessage(topics: List<String>) = topics.forEach { NUILivestream.subscribe(it) }

    fun unsubscribeInstantMessage(topics: List<String>) = topics.forEach { NUILivestream.unsubscribe(it) }

    // Web (J29)

    private var webActivity: WeakReference<Activity>? = null
    private var customWeb: GSInAppWeb? = null

    private fun noCustomWeb() = NXToyResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.value, "no custom web", "call showCustomWeb first")

    private fun NPCloseListener?.asWebCloseListener(screenName: String): (Any?, Any?) -> Unit = { _, _ ->
        this?.onClose(NXToyCloseResult().also { it.screenName = screenName; it.requestTag = NXToyRequestTag.InAppWebView.value })
    }

    /**
     * Opens [webInfo]'s page; the page's scheme actions go to their listeners, and closing it to
     * [closeListener].
     */
    fun showWeb(activity: Activity, webInfo: NXPWebInfo, closeListener: NPCloseListener?) {
        webActivity = WeakReference(activity)
        NUIWeb.showWeb(activity, webInfo, closeListener = closeListener.asWebCloseListener(NUIWeb.TAG))
    }

    fun showWeb(activity: Activity, url: String, urlPost: String?) = showWeb(activity, url, urlPost, null)

    fun showWeb(activity: Activity, url: String, urlPost: String?, title: String?) =
        showWeb(activity, NXPWebInfo(url).apply {
            postData = urlPost
            setTitleBar(title != null)
            this.title = title
        }, null)

    fun closeWeb() {
        webActivity?.get()?.let { NUIWeb.closeWeb(it) }
    }

    /**
     * Shows the game's own web view inside [margin]; the pages it loads and their errors are told
     * to [listener].
     */
    fun showCustomWeb(activity: Activity, margin: Rect, listener: NPListener) {
        customWeb = GSInAppWeb(margin, "CustomWeb").apply {
            setOnFinishedLoadingListener { listener.onResult(it) }
            setOnReceivedErrorListener { listener.onResult(it) }
            show(activity, "about:blank")
        }
    }

    /**
     * Loads [url] into the custom web view; its page is loaded by GET, so [postData] is not sent.
     */
    fun goCustomWebUrl(url: String, postData: String?, listener: NPListener) {
        val web = customWeb ?: return listener.onResult(noCustomWeb())
        web.setOnFinishedLoadingListener { listener.onResult(it) }
        web.load(url)
    }

    fun closeCustomWeb(listener: NPListener) {
        val web = customWeb ?: return listener.onResult(noCustomWeb())
        web.setOnCloseListener { listener.onResult(it) }
        web.close()
        customWeb = null
    }

    private fun customerCenterPage(activity: Activity, page: String, args: Map<*, *>?, closeListener: NPCloseListener?) {
        val query = args.orEmpty().entries.joinToString("&") { "${Uri.encode(it.key.toString())}=${Uri.encode(it.value.toString())}" }
        val url = config.getServerURL(NXPApplicationConfigInterface.ServerType.CustomerCenter) + page + if (query.isEmpty()) "" else "?$query"
        showWeb(activity, NXPWebInfo(url).apply { setTitleBar(true) }, closeListener)
    }

    /**
     * The customer center's frequently asked questions.
     */
    fun showFAQ(activity: Activity) = customerCenterPage(activity, "/faq", null, null)

    /**
     * The customer center's help pages; [args] open it on a given tab.
     */
    fun showHelpCenter(activity: Activity, args: Map<*, *>?, closeListener: NPCloseListener?) =
        customerCenterPage(activity, "/help", args, closeListener)

    /**
     * The customer center's inquiry pages; [args] open it on a given tab.
     */
    fun showNexonCustomerCenter(activity: Activity, args: Map<*, *>?, closeListener: NPCloseListener?) =
        customerCenterPage(activity, "/customer-center", args, closeListener)

    // Screenshot upload (J38)

    /**
     * Uploads the screenshot of [info] for the signed-in user: the server gives an upload URL, the
     * image goes there, and the screenshot is then registered with [info]'s issue fields.
     */
    fun uploadScreenshot(context: Context, info: NPUploadScreenshotInfo, listener: NPListener) =
        NPScreenshot.uploadScreenshot(context, info, listener)

    // Coupon (J22)

    /**
     * Redeems the coupon of [info] (its order id and pin) for the signed-in user's character; no
     * info is a coupon without order id and pin, which the coupon layer refuses.
     */
    fun redeemCoupon(context: Context, info: NPRedeemCouponInfo?, listener: NPListener) =
        NPCoupon().redeemCoupon(context, info ?: NPRedeemCouponInfo(null, null, null, null, null, null, null), listener)

    /**
     * Opens the coupon web page for the character of [info]; [closeListener] is told when it closes.
     */
    fun showCouponRedemptionWeb(activity: Activity, info: NPWebRedeemCouponInfo?, closeListener: NPCloseListener?) =
        NPCoupon().showCouponRedemptionWeb(activity, info, closeListener)
}
