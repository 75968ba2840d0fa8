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
import kr.co.callalin.npaccount.cart.NPCart
import kr.co.callalin.npaccount.cart.NPCartItem
import kr.co.callalin.npaccount.listener.NXPInitCartListener
import kr.co.callalin.npaccount.listener.NXPGetCartProductCountListener
import kr.co.callalin.npaccount.coupon.NPRedeemCouponInfo
import kr.co.callalin.npaccount.coupon.NPWebRedeemCouponInfo
import kr.co.callalin.npaccount.screenshot.NPScreenshot
import kr.co.callalin.npaccount.billing.NXPPaymentInfo
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2
import kr.co.callalin.npaccount.billing.NXPRestoreInfo
import kr.co.callalin.npaccount.store.NPStore
import com.callalin.platform.ui.web.NUICustomTabs
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.urlcall.request.NXPGetUrlCallSettingsRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.urlcall.response.NXPGetUrlCallSettingsResponse
import kr.co.callalin.npaccount.auth.result.NXPGetUrlCallSettingsResult
import kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener
import kr.co.callalin.npaccount.billing.NPDeliverOoapEntitlementInfo
import kr.co.callalin.npaccount.billing.NPGetOoapEntitlementsInfo
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver
import kr.co.callalin.npaccount.auth.result.NXToyBillingCheckPurchasableItemResult
import kr.co.callalin.npaccount.auth.result.NPGetOoapEntitlementsResult
import kr.co.callalin.npaccount.auth.result.NPDeliverOoapEntitlementResult
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener
import kr.co.callalin.npaccount.listener.NPGetOoapEntitlementsListener
import kr.co.callalin.npaccount.listener.NPDeliverOoapEntitlementListener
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
import kr.co.callalin.npaccount.obd.NPObd
import kr.co.callalin.npaccount.obd.listener.NPObdCheckBuildVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceVersionResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceDownloadedListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceProgressListener
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdGetExecutionInfoResultListener
import kr.co.callalin.npaccount.obd.listener.NPObdValidateResourceProgressListener
import kr.co.callalin.toy.listener.NPListener
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.auth.providers.nexon.NXPNexonAuthCredential
import kr.co.callalin.npaccount.auth.NXToyAuthManager
import kr.co.callalin.npaccount.auth.NXPLoginViewDelegateImpl
import com.callalin.platform.ui.auth.selector.login.NUILoginSelectDialog
import com.callalin.platform.auth.playnow.NXPLocalCredential
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.auth.history.NXPLoginHistoryAlertType
import com.callalin.platform.ui.auth.history.NXPLoginHistoryDialog
import kr.co.callalin.npaccount.listener.NXPAccountSettingsListener
import android.app.AlertDialog
import kr.co.callalin.npaccount.auth.request.NXToyRecoverUserRequest
import kr.co.callalin.npaccount.auth.request.NXToyUnregisterServiceRequest
import kr.co.callalin.npaccount.listener.NXPToyCreateMGTokenListener
import kr.co.callalin.npaccount.listener.NXPToyRestoreGuestDataListener
import kr.co.callalin.npaccount.auth.result.NXToyCreateMGTokenResult
import kr.co.callalin.npaccount.listener.NPVerifyParentalIdentityListener
import org.json.JSONObject
import kr.co.callalin.npaccount.auth.request.NXToyGetUserInfoRequest
import kr.co.callalin.npaccount.listener.NPBannerListener
import kr.co.callalin.npaccount.listener.NPEndingBannerListener
import kr.co.callalin.npaccount.listener.NPTodayListener
import kr.co.callalin.npaccount.listener.NXPPromotionDisplayListener
import kr.co.callalin.npaccount.promotion.NPPromotion
import kr.co.callalin.npaccount.listener.NPEventBuilderListener
import kr.co.callalin.npaccount.promotion.NPEventBuilder
import kr.co.callalin.npaccount.promotion.model.NPEventBuilderInfo
import com.callalin.core_ktx.core.NXPErrorCode
import com.callalin.platform.ui.R
import com.callalin.platform.ui.promotion.NUIPromotion
import com.callalin.platform.ui.util.NUILocaleManager
import kr.co.callalin.npaccount.promotion.model.NPQRCodeInfo
import com.callalin.platform.ui.board.NUIOperate
import kr.co.callalin.npaccount.board.result.NXPUserConsentStateResult
import kr.co.callalin.npaccount.listener.NXPUserConsentStateListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys
import com.callalin.platform.ui.model.NUIError
import kr.co.callalin.npaccount.games.NXPGames
import kr.co.callalin.npaccount.games.result.NPCloudSaveResult
import kr.co.callalin.npaccount.listener.NPDeleteCloudSaveListener
import kr.co.callalin.npaccount.listener.NPGetCloudSaveListListener
import kr.co.callalin.npaccount.listener.NPGetCloudSaveListener
import kr.co.callalin.npaccount.listener.NPPutCloudSaveListener
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener
import kr.co.callalin.npaccount.listener.convertResult
import com.callalin.datasdk.delivery.NXDDeliveryManager
import kr.co.callalin.npaccount.lorralor.MTKSDK
import com.callalin.core.auth.AuthErrorCode
import kr.co.callalin.npaccount.listener.NPNgsListener
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener
import kr.co.callalin.npaccount.security.NXPNgsm
import com.callalin.core.auth.inappaccount.NXPInAppAccount
import com.callalin.platform.ui.security.device.NUITrustedDevice
import com.callalin.platform.ui.security.device.internal.TrustedDeviceStatusType
import com.callalin.platform.ui.security.otp.NXPArena2FAProvider
import com.callalin.platform.ui.security.otp.NXPNexonPlayOtpProvider
import com.callalin.platform.ui.security.otp.OtpProvider
import com.callalin.platform.auth.NXPProviderAuthenticationListener
import com.callalin.platform.auth.model.NXPAuthError
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo
import com.callalin.platform.auth.NXPSignIn
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener
import com.callalin.platform.ui.push.NUIDeviceNotificationSettings
import com.callalin.platform.ui.push.NUIFcmUtil
import com.callalin.platform.ui.push.NUIPush
import com.callalin.platform.ui.push.NUIPushErrorCode
import kr.co.callalin.npaccount.listener.NPGCMListener
import kr.co.callalin.npaccount.listener.NXPDeviceNotificationStatusListener
import kr.co.callalin.npaccount.listener.NXPPushTokenListener
import kr.co.callalin.npaccount.push.NPPushInitializeListener
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener
import com.callalin.platform.ui.policy.NXPPolicyManager
import com.callalin.platform.ui.policy.openapi.NPNexonOpenApiPolicy
import kr.co.callalin.npaccount.auth.result.NXToyPushPolicyResult
import kr.co.callalin.npaccount.listener.NPGetNexonOpenApiPolicyListener
import kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener
import kr.co.callalin.npaccount.push.NPPushPolicies
import com.callalin.platform.ui.analytics.livestream.NUILivestream
import kr.co.callalin.npaccount.listener.NPInstantMessageListener
import kr.co.callalin.npaccount.livestream.result.NPInstantMessageResult
import android.content.Intent
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.games.PlayGames
import com.google.android.gms.tasks.Task
import kr.co.callalin.npaccount.games.result.NPGamePlatformResult
import com.callalin.platform.ui.auth.sns.NXPSNSManager
import com.callalin.platform.ui.auth.NUIAuth
import kr.co.callalin.npaccount.listener.NPSignOutListener
import kr.co.callalin.npaccount.listener.NPInAppLoginListener
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount
import com.callalin.core_ktx.auth.terms.NXPTerms
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.auth.NXPUpdatedUser
import com.callalin.platform.ui.auth.terms.NUILegacyCompatibleTerms
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager
import kr.co.callalin.npaccount.sns.NXPKakaoOptions
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener
import kr.co.callalin.npaccount.plate.showPlate as showBasePlate
import kr.co.callalin.npaccount.listener.NPPlateListener
import android.app.Application
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.applinks.AppLinkData
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import java.math.BigDecimal
import java.util.Currency
import android.text.InputType
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.auth.turnstile.NUITurnstile
import dialog.InputAlertBuilder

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
        NUIAuth.applicationContext = applicationContext
    }

    private val config: NXPApplicationConfigManager
        get() = NXPApplicationConfigManager.getInstance()

    private fun NXPError.toResult() = NXToyResult(errorCode, errorText, errorDetail)

    // Start and configuration

    /**
     * Starts the analytics and asks the server for the service's settings, which the SDK then runs
     * with.
     */
    fun initialize(activity: Activity, listener: NXPToyInitializeListener) {
        NXPNXLog.initialize(activity.application)
        // The in-app account cache follows the sessions from now on.
        NXPInAppAccount.initialize(applicationContext)
        // Each NXLog the game sends is also handed to the QA SDK, whose commands wait for them.
        NXDDeliveryManager.observer = object : NXDDeliveryManager.Observer {
            override fun onDeliver(jsonString: String) = MTKSDK.handleNXLog(jsonString)
        }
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
        CoroutineScope(Dispatchers.IO).launch {
            NXPAdsUtil.getAdvertisingIdAfterCaching(applicationContext) { error, advertisingId, isLimitAdTracking ->
                CoroutineScope(Dispatchers.Main).launch {
                    listener.onResult(
                        NPStringResult(error?.errorCode ?: 0, error?.errorText, error?.errorDetail, advertisingId, isLimitAdTracking.toString())
                    )
                }
            }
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

    // Locale and country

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

    // Analytics: the forms without a listener return whether the analytics took the call.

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

    // Event keys: each event goes to the marketing tools of the service's event keys, under
    // each tool's key.

    fun trackingEvent(eventName: String) = NUIEventKeys.trackingEvent(applicationContext, eventName)

    fun trackingEvent(eventName: String, params: Map<String, Any>?) =
        NUIEventKeys.trackingEvent(applicationContext, eventName, params.orEmpty())

    fun setEventKeysUserID(userID: String) = NUIEventKeys.setUserID(applicationContext, userID)

    // Crash reports: each call goes to Firebase Crashlytics when the configuration enables it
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

    // Cloud save and game meta: for the signed-in user.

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

    // SNS connections: SNS accounts connected to the signed-in account beside its own provider.

    private val sns get() = NXPSNSManager.getInstance()

    fun snsConnect(activity: Activity, snsType: Int, listener: NPListener?) = sns.connect(activity, snsType) { listener?.onResult(it) }

    fun snsDisconnect(activity: Activity, snsType: Int, listener: NPListener?) = sns.disconnect(activity, snsType) { listener?.onResult(it) }

    fun getSnsTokenList(activity: Activity, listener: NPListener?) = sns.getTokenList(false) { listener?.onResult(it) }

    fun getSnsConnectionStatus(activity: Activity, listener: NPListener?) = sns.getTokenList(true) { listener?.onResult(it) }

    fun getSnsUserInfo(snsType: Int, activity: Activity, listener: NPListener?) = sns.getUserInfo(activity, snsType) { listener?.onResult(it) }

    fun getFriends(nextCount: Int, nextKey: String?, listener: NPListener?) = getFriends(0, nextCount, nextKey, listener)

    fun getFriends(page: Int, nextCount: Int, nextKey: String?, listener: NPListener?) = sns.getFriends(page, nextCount, nextKey) { listener?.onResult(it) }

    /**
     * Opens the system's share sheet with the title and the content, and the game's link after it.
     */
    fun commonShare(activity: Activity, shareType: Int, title: String?, content: String?, gameCustomUrl: String?, listener: NPListener?) {
        val text = listOfNotNull(content, gameCustomUrl).filter { it.isNotEmpty() }.joinToString("\n")
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text), title))
        listener?.onResult(NXToyResult())
    }

    /**
     * Opens the system's share sheet with the message, for the app [shareApp] when one is named.
     */
    fun commonShare(activity: Activity, max: Int, images: String?, message: String?, shareApp: String?) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
        activity.startActivity(if (shareApp.isNullOrEmpty()) Intent.createChooser(intent, null) else intent.setPackage(shareApp))
    }

    // Kakao social and guild chat: the Kakao player linked to the signed-in account, their
    // friends and invitations, and the guild chats on Kakao's side.

    private val kakao get() = NXPKakaoSocialManager.getInstance()

    fun connectKakao(activity: Activity, gameCode: String?, version: String?, args: Map<String, String>?, gameMetaInfoListener: NXPGameMetaInfoListener?, listener: NXPKakaoConnectionListener?) =
        kakao.connect(activity, gameCode, version, args, gameMetaInfoListener, listener)

    fun disconnectKakao(activity: Activity, listener: NPListener?) = kakao.disconnect(activity, listener)

    fun getKakaoConnectionStatus(activity: Activity, listener: NXPKakaoConnectionStatusListener) = kakao.getConnectionStatus(activity, listener)

    fun isKakaoConnectionSupported(): Boolean = kakao.isConnectionSupported()

    fun getKakaoUserInfo(activity: Activity, listener: NXPKakaoUserInfoListener) = kakao.getUserInfo(activity, listener)

    fun getKakaoFriends(listener: NXPKakaoFriendsListener) = kakao.getFriends(applicationContext, listener)

    fun sendKakaoInviteMessage(activity: Activity, guid: String, args: Map<String, String>, listener: NPListener?) = kakao.sendInviteMessage(activity, guid, args, listener)

    fun getKakaoOptions(): NXPKakaoOptions = kakao.options

    fun setKakaoOptions(options: NXPKakaoOptions) = kakao.setOptions(options)

    fun showKakaoMessageSettings(activity: Activity, listener: NXPKakaoMessageSettingsListener?) = kakao.showKakaoMessageSettings(activity, listener)

    fun openKakaoTalkChattingTab(activity: Activity, listener: NPListener?) = kakao.openKakaoTalkChattingTab(activity, listener)

    fun createKakaoGuildChat(activity: Activity, guildKey: String, guildName: String, guildImageUrl: String, actionType: String?, actionId: String?, exParam1: String?, exParam2: String?, listener: NXPCreateKakaoGuildChatListener?) =
        kakao.createGuildChat(activity, guildKey, guildName, guildImageUrl, actionType, actionId, exParam1, exParam2, listener)

    fun joinKakaoGuildChat(activity: Activity, guildKey: String, chatUrl: String, actionType: String?, serverId: String?, listener: NPListener?) =
        kakao.joinGuildChat(activity, guildKey, chatUrl, actionType, serverId, listener)

    fun updateKakaoGuildChatProfile(activity: Activity, guildKey: String, guildName: String, guildImageUrl: String?, actionType: String?, listener: NPListener?) =
        kakao.updateGuildChatProfile(activity, guildKey, guildName, guildImageUrl, actionType, listener)

    fun sendKakaoGuildChatTemplateMessage(activity: Activity, guildKey: String, templateKey: String, templateParams: Map<String, String>?, exParam: String?, listener: NPListener?) =
        kakao.sendGuildChatTemplateMessage(activity, guildKey, templateKey, templateParams, exParam, listener)

    fun sendKakaoGuildChatFeedMessage(activity: Activity, guildKey: String, pathInfo: String, eventInfo: String?, exParam: String?, listener: NPListener?) =
        kakao.sendGuildChatFeedMessage(activity, guildKey, pathInfo, eventInfo, exParam, listener)

    fun deleteKakaoGuildChat(activity: Activity, guildKey: String, memberKeys: String?, listener: NPListener?) = kakao.deleteGuildChat(activity, guildKey, memberKeys, listener)

    fun leaveKakaoGuildChat(activity: Activity, guildKey: String, actionType: String?, listener: NPListener?) = kakao.leaveGuildChat(activity, guildKey, actionType, listener)

    fun removeKakaoGuildChatUser(activity: Activity, guildKey: String, targetKakaoChatId: String, actionType: String?, listener: NPListener?) =
        kakao.removeGuildChatUser(activity, guildKey, targetKakaoChatId, actionType, listener)

    // Base plate: the menu of a plate group's recipes, each opening its screen.

    fun showPlate(activity: Activity, group: Int, params: Map<String, Any>?, listener: NPListener?) =
        showBasePlate(activity, group, params.orEmpty()) { listener?.onResult(it) }

    /**
     * The form the engine bridge calls with its close and request listeners; the plate answers
     * [plateListener].
     */
    fun showPlate(activity: Activity, group: Int, params: Map<String, Any>?, closeListener: NPCloseListener?, listener1: NPListener?, listener2: NPListener?, listener3: NPListener?, plateListener: NPPlateListener?) =
        showBasePlate(activity, group, params.orEmpty(), plateListener)

    // Game platform: Google Play Games' sign-in, achievements, leaderboards and player stats.

    /**
     * Hands the task's answer to [listener]: [result] of its value, or the Play Games status code.
     */
    private fun <T> Task<T>.answer(listener: NPListener?, result: (T) -> Any? = { null }) = addOnCompleteListener { task ->
        listener?.onResult(
            if (task.isSuccessful) NPGamePlatformResult(NXToyErrorCode.SUCCESS.value, "", result(task.result))
            else NPGamePlatformResult((task.exception as? ApiException)?.statusCode ?: NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.value, task.exception?.message.orEmpty(), null)
        )
    }

    private fun Task<Intent>.show(activity: Activity, listener: NPListener?) = answer(listener) { activity.startActivity(it); null }

    fun isEnableGamePlatform(): Boolean = config.googleGameAppId.isNotEmpty()

    fun isGPGEmulator(activity: Activity): Boolean = NXPGooglePlayGamesUtil.isHpePlatform(activity)

    fun connectGamePlatform(activity: Activity, listener: NPListener?) {
        PlayGames.getGamesSignInClient(activity).signIn().answer(listener) { it.isAuthenticated }
    }

    fun disconnectGamePlatform(activity: Activity, listener: NPListener?) = logoutGamePlatform(listener)

    fun logoutGamePlatform(listener: NPListener?) {
        PlayGames.getGamesSignInClient(applicationContext).signOut().answer(listener)
    }

    fun loadAchievementData(activity: Activity, socialAuthorization: Boolean, listener: NPListener?) {
        PlayGames.getAchievementsClient(activity).load(false).answer(listener) { data ->
            data.get()?.map { mapOf("id" to it.achievementId, "name" to it.name, "state" to it.state, "currentSteps" to it.currentSteps, "totalSteps" to it.totalSteps) }
        }
    }

    fun incrementAchievement(activity: Activity, achievementId: String, steps: Int) = PlayGames.getAchievementsClient(activity).increment(achievementId, steps)

    fun incrementAchievementImmediate(activity: Activity, achievementId: String, steps: Int, listener: NPListener?) {
        PlayGames.getAchievementsClient(activity).incrementImmediate(achievementId, steps).answer(listener) { it }
    }

    fun unlockAchievement(activity: Activity, achievementId: String) = PlayGames.getAchievementsClient(activity).unlock(achievementId)

    fun unlockAchievementImmediate(activity: Activity, achievementId: String, listener: NPListener?) {
        PlayGames.getAchievementsClient(activity).unlockImmediate(achievementId).answer(listener)
    }

    fun setStepsAchievement(activity: Activity, achievementId: String, steps: Int) = PlayGames.getAchievementsClient(activity).setSteps(achievementId, steps)

    fun setStepsAchievementImmediate(activity: Activity, achievementId: String, steps: Int, listener: NPListener?) {
        PlayGames.getAchievementsClient(activity).setStepsImmediate(achievementId, steps).answer(listener) { it }
    }

    fun showAchievement(activity: Activity, listener: NPListener?) {
        PlayGames.getAchievementsClient(activity).getAchievementsIntent().show(activity, listener)
    }

    fun submitScore(activity: Activity, leaderboardId: String, score: Long) = PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, score)

    fun submitScoreImmediate(activity: Activity, leaderboardId: String, score: Long, listener: NPListener?) {
        PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(leaderboardId, score).answer(listener) { it.rawScore }
    }

    fun loadCurrentPlayerLeaderboardScore(activity: Activity, leaderboardId: String, timeSpan: Int, collection: Int, listener: NPListener?) {
        PlayGames.getLeaderboardsClient(activity).loadCurrentPlayerLeaderboardScore(leaderboardId, timeSpan, collection).answer(listener) { data ->
            data.get()?.let { mapOf("leaderboardId" to leaderboardId, "rank" to it.rank, "score" to it.rawScore, "displayScore" to it.displayScore) }
        }
    }

    fun showLeaderBoard(activity: Activity, leaderboardId: String, listener: NPListener?) {
        PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboardId).show(activity, listener)
    }

    fun showAllLeaderBoard(activity: Activity, listener: NPListener?) {
        PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent().show(activity, listener)
    }

    fun getPlayerStats(orFetchIfNull: Boolean, listener: NPListener?) {
        PlayGames.getPlayerStatsClient(applicationContext).loadPlayerStats(orFetchIfNull).answer(listener) { data ->
            data.get()?.let { mapOf("numberOfSessions" to it.numberOfSessions, "daysSinceLastPlayed" to it.daysSinceLastPlayed) }
        }
    }

    // Security checks: the NGSM anti-cheat module, when the game's options enable it.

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

    // Trusted device and OTP: for the signed-in user of a main provider.

    /**
     * Opens this device's trusted-device page (its registration, or the registered devices);
     * [listener] is told the status once the page closes.
     */
    fun showTrustedDeviceSettings(activity: Activity, listener: NXPTrustedDeviceSettingsListener) =
        NUITrustedDevice.getInstance().showSettings(activity) { type, error -> listener.onResult(trustedDeviceResult(type, error)) }

    fun getTrustedDeviceStatus(listener: NXPTrustedDeviceStatusListener) =
        NUITrustedDevice.getInstance().requestStatus(applicationContext) { type, error -> listener.onResult(trustedDeviceResult(type, error)) }

    private fun trustedDeviceResult(type: TrustedDeviceStatusType?, error: NUIError?) =
        NPStringResult(error?.code ?: NXToyErrorCode.SUCCESS.value, error?.message.orEmpty(), error?.detail.orEmpty(), type?.name.orEmpty())

    /**
     * Checks the signed-in user's second factor, with the service's Arena 2FA or else its Nexon OTP;
     * [listener] is told success, or why the check failed.
     */
    fun authenticateOtp(activity: Activity, listener: NPListener) {
        val session = NXToySessionManager.getInstance().validSession
            ?: return listener.onResult(NXToyResult(AuthErrorCode.InvalidAuth.value, "not signed in"))
        val provider: OtpProvider = if (NXPService.useArena2FA()) NXPArena2FAProvider() else NXPNexonPlayOtpProvider()
        provider.authenticateWithOtpForCachedSession(activity, session, object : NXPProviderAuthenticationListener {
            override fun onSuccess(info: NXPProviderAuthenticationInfo) = listener.onResult(NXToyResult(NXToyErrorCode.SUCCESS.value, ""))

            override fun onFailure(error: NXPAuthError) = listener.onResult(NXToyResult(error.code, error.message, error.detail))
        })
    }

    // Instant messages: the livestream connection that the service's settings turn on at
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

    // Web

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

    // Screenshot upload

    /**
     * Uploads the screenshot of [info] for the signed-in user: the server gives an upload URL, the
     * image goes there, and the screenshot is then registered with [info]'s issue fields.
     */
    fun uploadScreenshot(context: Context, info: NPUploadScreenshotInfo, listener: NPListener) =
        NPScreenshot.uploadScreenshot(context, info, listener)

    // Coupon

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

    // Cart

    /**
     * Makes the signed-in user's cart in the shop [shopId]; [listener] is told its id.
     */
    fun initCart(activity: Activity, shopId: String, listener: NXPInitCartListener) =
        NPCart().initCart(activity, shopId) { listener.onResult(it) }

    /**
     * Puts [items] in the cart [cartId].
     */
    fun addCartItem(activity: Activity, cartId: String, items: List<NPCartItem>, listener: NPListener) =
        NPCart().addCartItem(activity, cartId, items) { listener.onResult(it) }

    /**
     * How many products the cart [cartId] holds.
     */
    fun getCartProductCount(activity: Activity, cartId: String, listener: NXPGetCartProductCountListener) =
        NPCart().getCartProductCount(activity, cartId) { listener.onResult(it) }

    /**
     * Opens the page of the cart [cartId]; [closeListener] is told when it closes.
     */
    fun showCart(activity: Activity, cartId: String, closeListener: NPCloseListener?) =
        NPCart().showCart(activity, cartId, closeListener)

    // Account deletion and recovery

    /**
     * Whether the signed-in account may be deleted: a main provider's account, where the service
     * allows deleting accounts of its authentication environment.
     */
    fun canDeleteAccount(): Boolean = NXToyLoginType.isMainProviderType(getLoginType()) &&
        if (getAuthenticationEnvironment() == NXPAuthenticationEnvironment.KRPC) NXPService.canDeleteKRPCAccount() else NXPService.canDeleteGlobalAccount()

    /**
     * Withdraws the deletion of the signed-in account, while it is still being deleted.
     */
    fun recoverUser(activity: Activity, listener: NPListener?) =
        NXToyRequestPostman.getInstance().postRequest(NXToyRecoverUserRequest()) { listener?.onResult(it) }

    /**
     * Takes the signed-in account out of this game; once out, it is signed out here.
     */
    fun unregisterService(listener: NPListener?) =
        NXToyRequestPostman.getInstance().postRequest(NXToyUnregisterServiceRequest()) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.value) NXPAuth.clearAuthInfo()
            listener?.onResult(result)
        }

    private fun NUIError?.toResult() = NXToyResult(this?.code ?: NXToyErrorCode.SUCCESS.value, this?.message, this?.detail)

    /**
     * Deletes the signed-in account, as the account of the service's authentication environment
     * does it, after the user confirms; a deleted account is signed out.
     */
    fun deleteAccount(activity: Activity, listener: NPListener) = NUIAuth.deleteAccount(activity) { listener.onResult(it.toResult()) }

    /** the Nexon membership is the account a KRPC service deletes */
    fun unregisterNexonMembership(activity: Activity, listener: NPListener) = deleteAccount(activity, listener)

    // Sign-up, password reset and account id pages: each answers whether its page opened

    private fun NPCloseListener?.onPageClosed(): () -> Unit = { this?.onClose(NXToyCloseResult()) }

    fun signUp(activity: Activity, listener: NPCloseListener?): Boolean = NUIAuth.signUp(activity, listener.onPageClosed())

    fun resetPassword(activity: Activity, listener: NPCloseListener?): Boolean = NUIAuth.resetPassword(activity, listener.onPageClosed())

    fun findAccountID(activity: Activity, listener: NPCloseListener?): Boolean = NUIAuth.findAccountID(activity, listener.onPageClosed())

    // Identity checks

    /**
     * Verifies the identity of the signed-in user's parent on InSign's page: its iivKey comes back
     * in an NPStringResult.
     */
    fun verifyParentalIdentity(activity: Activity, listener: NPVerifyParentalIdentityListener) =
        NUIAuth.verifyParentalIdentity(activity, object : NUIAuth.VerifyParentalIdentityCallback {
            override fun onSuccess(iivKey: String) = listener.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", iivKey))

            override fun onFailure(error: NUIError) = listener.onResult(error.toResult())
        })

    /**
     * Shows the Turnstile check: its token comes back in an NPStringResult once it is passed; closing
     * the page first is a cancel.
     */
    fun verifyHuman(activity: Activity, listener: NPListener?) = NUITurnstile().showTurnstileDialog(
        activity,
        { token -> listener?.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", token)) },
        { code, message -> listener?.onResult(NXToyResult(code, message, message)) }
    )

    /**
     * Verifies the identity of the signed-in Nexon account's own holder on InSign's page, as
     * verifyParentalIdentity does the parent's: its iivKey comes back in an NPStringResult.
     */
    fun verifyRealNameForNexonMembership(activity: Activity, listener: NPListener) {
        val session = NXToySessionManager.getInstance().validSession
        if (session == null || !NXToyLoginType.isMainProviderType(session.type)) {
            val message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)
            return listener.onResult(NXToyResult(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, message, message))
        }
        NXPAuth.issueWebToken(object : NXPAuth.EncryptForIdentityVerificationCallback {
            override fun onComplete(state: String, webToken: String) = NUIInsignIdentityVerification().showPage(
                activity, NUIInsignIdentityVerification.Target.SELF, state, webToken,
                { iivKey -> listener.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", iivKey)) },
                { error -> listener.onResult(error.toResult()) }
            )

            override fun onFailure(error: NXPError) = listener.onResult(NXToyResult(error.errorCode, error.errorText, error.errorDetail))
        })
    }

    // Guest data

    private val guest: NXPGuest
        get() = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeGuest.value) as NXPGuest

    /**
     * Issues a backup code of the signed-in guest (an NXToyCreateMGTokenResult).
     */
    fun getGuestBackupCode(listener: NXPToyCreateMGTokenListener) = guest.createBackupCode { listener.onResult(it) }

    fun validateGuestBackupCode(validationCode: String?, listener: NPListener) =
        guest.validateBackupCode(validationCode.orEmpty()) { listener.onResult(it) }

    /**
     * Restores on this device the guest of the backup code in [json] ({"mgToken": ...}) and signs it
     * in (an NXToyRestoreGuestDataResult).
     */
    fun restoreGuestData(json: String, listener: NXPToyRestoreGuestDataListener) =
        guest.restore(JSONObject(json).optString("mgToken")) { listener.onResult(it) }

    /**
     * Issues the signed-in guest's backup code and shows it; [listener] gets the code (an
     * NXToyCreateMGTokenResult) once the alert is closed, or at once why none was issued. The
     * JSON form's settings have no field this SDK reads.
     */
    // Account settings

    /**
     * The account settings: the login history of this device shown, hidden or deleted, each
     * asked in the login history dialog, whose result goes to [listener].
     */
    fun showAccountSettings(activity: Activity, listener: NXPAccountSettingsListener) {
        val context = NUILocaleManager.localizedContext(activity)
        val settings = listOf(
            NXPLoginHistoryAlertType.TURNON to R.string.npres_account_settings_show_login_history,
            NXPLoginHistoryAlertType.TURNOFF to R.string.npres_account_settings_hide_login_history,
            NXPLoginHistoryAlertType.DELETE to R.string.npres_account_settings_delete_login_history
        )
        AlertDialog.Builder(activity)
            .setTitle(context.getString(R.string.npres_account_settings_title))
            .setItems(settings.map { context.getString(it.second) }.toTypedArray()) { _, which ->
                NXPLoginHistoryDialog.newInstance(activity, settings[which].first).apply {
                    setListener { listener.onResult(it) }
                }.showDialog(activity, "NPDialogBase")
            }
            .show()
    }

    fun showDataBackup(activity: Activity, listener: NPListener) = showDataBackup(activity, null, listener)

    fun showDataBackup(activity: Activity, json: String?, listener: NPListener) = guest.createBackupCode { result ->
        if (result !is NXToyCreateMGTokenResult || result.errorCode != NXToyErrorCode.SUCCESS.value) return@createBackupCode listener.onResult(result)
        NUIAlertDialog(activity).apply {
            setMessage(result.result.mgToken)
            setPositiveButtonText(NUILocaleManager.localizedContext(activity).getString(R.string.confirm))
            setOnDismissListener { listener.onResult(result) }
        }.show()
    }

    /**
     * Asks for a backup code and restores its guest on this device as restoreGuestData does;
     * [listener] gets the restore's result (an NXToyRestoreGuestDataResult), or UserCancel when the
     * user backs out. The JSON form's settings have no field this SDK reads.
     */
    fun showDataRestore(activity: Activity, listener: NPListener) = showDataRestore(activity, null, listener)

    fun showDataRestore(activity: Activity, json: String?, listener: NPListener) {
        val context = NUILocaleManager.localizedContext(activity)
        val cancel = { listener.onResult(NXToyResult(AuthErrorCode.UserCancel.value, "", "")) }
        InputAlertBuilder()
            .setBodyText(context.getString(R.string.npres_guest_data_restore_message))
            .setInput1(null, null, InputType.TYPE_CLASS_TEXT)
            .setConfirmButtonText(context.getString(R.string.confirm))
            .addCancelButtonText(context.getString(R.string.npres_cancel))
            .setCancelBlock(cancel)
            .setConfirmBlock { code, _ -> guest.restore(code.orEmpty().trim()) { listener.onResult(it) } }
            .showWithContext(activity)
            ?.setOnCancelListener { cancel() }
    }

    /**
     * Shows the play-now user's code, the credential this device signs in with; [listener] is
     * told when it is closed, or at once when the device has no play-now credential.
     */
    fun showPlayNowCode(activity: Activity, listener: NPCloseListener?) {
        val credential = NXPLocalCredential.load(activity) ?: return run {
            val message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)
            listener?.onClose(NXToyCloseResult(AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value, message, message))
        }
        NUIAlertDialog(activity).apply {
            setMessage(credential.identifier)
            setPositiveButtonText(NUILocaleManager.localizedContext(activity).getString(R.string.confirm))
            setOnDismissListener { listener?.onClose(NXToyCloseResult().apply { screenName = "PlayNowCode" }) }
        }.show()
    }

    // In-app accounts

    /**
     * Opens the list of the accounts this device keeps; [listener] is told the account that the user
     * switched to or added, or why none.
     */
    fun showInAppAccountDialog(activity: Activity, listener: NPInAppLoginListener) =
        NPInAppAccount.getInstance().showInAppAccountDialog(activity) { listener.onResult(it) }

    /**
     * Names the signed-in account in the list of kept accounts; false when it was not renamed.
     */
    fun setInAppAccountDisplayName(displayName: String): Boolean = NPInAppAccount.getInstance().setInAppAccountDisplayName(displayName)

    // Sign-in

    /**
     * Signs in through the provider of [loginType] (an NXToyLoginType value).
     */
    fun login(activity: Activity, loginType: Int, listener: NPListener) =
        NXToyAuthManager.getInstance().loginWithType(activity, loginType) { listener.onResult(it) }

    /**
     * Opens the login selector with the configured login types, the signed-in user's type first;
     * the type the user picks signs in.
     */
    fun login(activity: Activity, listener: NPListener) =
        NUILoginSelectDialog.newInstance(
            activity, NXPCommonPreferenceController.getDefaultLoginTypeList().orEmpty(), getLoginType(),
            NXPCommonPreferenceController.useNexonCI == 1, NXPLoginViewDelegateImpl(), { listener.onResult(it) }
        ).showDialog(activity, NUILoginSelectDialog.TAG)

    /**
     * Signs in the Nexon account of [id] and [password].
     */
    fun NXLogin(activity: Activity, id: String, password: CharArray, listener: NPListener) =
        NXToyAuthManager.getInstance().signIn(activity, NXToyLoginType.LoginTypeNXCom.value, NXPNexonAuthCredential(id, password)) {
            listener.onResult(it)
        }

    /**
     * Signs in with Kakao, through the Kakao provider.
     */
    fun loginForKakao(activity: Activity, issueSsid: String?, guideURL: String?, listener: NPListener) =
        login(activity, NXToyLoginType.LoginTypeKakao.value, listener)

    /**
     * Signs in again with the provider's sign-in the server last refused, as when the account was
     * signed in elsewhere.
     */
    fun resolveAlreadyLoginedUser(activity: Activity, listener: NPListener) =
        NXToyAuthManager.getInstance().signInWithPendingAuthenticationInfo(activity) { listener.onResult(it) }

    /**
     * Opens the account menu of the signed-in user, where they may change to another account.
     */
    fun showAccountMenu(activity: Activity, listener: NPListener) =
        NXToyAuthManager.getInstance().showAccountMenu(activity) { listener.onResult(it) }

    // Nexon SN: the Nexon account's number, which the server answers to the account's sign-in

    /**
     * The Nexon account's sign-in form (without its links) asks for the account; its number comes
     * back in the result's NexonSN, and the session keeps the account only when [loginFlag] is set.
     */
    fun getNexonSN(activity: Activity, loginFlag: Boolean, listener: NPListener) {
        activity.intent?.putExtra(NPNexonCom.KEY_FEATURE_GET_NEXONSN, true)
        getNexonSN(activity, NXToyLoginType.LoginTypeNXCom.value, loginFlag, listener)
    }

    /**
     * The number of the Nexon account of [id] and [password], without the form.
     */
    fun getNexonSN(activity: Activity, id: String, password: String, loginFlag: Boolean, listener: NPListener) =
        postNexonSN(activity, NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXCom.value, id, password), loginFlag, listener)

    /**
     * The number of the account that signs in with Naver, which the session does not keep.
     */
    fun getNexonSNByNaverChannel(activity: Activity, listener: NPListener) =
        getNexonSN(activity, NXToyLoginType.LoginTypeNaver.value, false, listener)

    /**
     * Signs in the Nexon account last used here: its form comes with the cached id filled in.
     */
    fun loginByLastNexonSN(activity: Activity, listener: NPListener) = getNexonSN(activity, true, listener)

    private fun getNexonSN(activity: Activity, loginType: Int, loginFlag: Boolean, listener: NPListener) =
        (NXPProviderManager.getInstance().getProvider(loginType) as NXPSignIn).signIn(activity, object : NXPProviderAuthenticationListener {
            override fun onSuccess(info: NXPProviderAuthenticationInfo) = postNexonSN(activity, info, loginFlag, listener)

            override fun onFailure(error: NXPAuthError) = listener.onResult(ToyLoginResult(error.code, error.message, error.detail, NXToyRequestTag.Login.value))
        })

    private fun postNexonSN(activity: Activity, info: NXPProviderAuthenticationInfo, loginFlag: Boolean, listener: NPListener) =
        NXToyAuthManager.getInstance().postSignInRequest(info, activity, loginFlag) { result ->
            (result as? ToyLoginResult)?.result?.let { it.nkUserInfo = (it.nkUserInfo ?: NexonUserInfo()).apply { if (NexonSN == 0L) NexonSN = it.memberSN } }
            listener.onResult(result!!)
        }

    /**
     * The login type of the signed-in user, or LoginTypeNotLogined's.
     */
    fun getLoginType(): Int = NXToySessionManager.getInstance().validSession?.type ?: NXToyLoginType.LoginTypeNotLogined.value

    /**
     * Asks the server for the signed-in user's account.
     */
    fun getUserInfo(listener: NPListener) =
        NXToyRequestPostman.getInstance().postRequest(NXToyGetUserInfoRequest()) { listener.onResult(it) }

    fun getUserInfo(activity: Activity, listener: NPListener) = getUserInfo(listener)

    // Sign-out

    /**
     * Signs the user out, on the server and here.
     */
    fun logout(listener: NPListener) = NXToyAuthManager.getInstance().logout { listener.onResult(it) }

    /**
     * Signs the user out through NUIAuth, asking first when the configuration says so; a play-now
     * user is refused.
     */
    fun signOut(activity: Activity, listener: NPSignOutListener) = NUIAuth.signOut(activity) { error ->
        listener.onResult(NXToyResult(error?.code ?: NXToyErrorCode.SUCCESS.value, error?.message, error?.detail, NXToyRequestTag.Logout.value))
    }

    // Store

    private val store by lazy { NPStore().also { it.initializeIAP(applicationContext) } }

    private fun NPListener.asStoreCallback(): (Any?) -> Unit = { onResult(it as NXToyResult) }

    /**
     * The products the market sells for [productIds], with their prices; an id it does not sell
     * comes back as not valid.
     */
    fun billingRequestProducts(productIds: List<String>?, listener: NPListener) =
        store.requestProduct(applicationContext, productIds.orEmpty(), listener.asStoreCallback())

    /**
     * Buys [info]'s product: the stamp server issues the order, the market takes the payment, the
     * stamp server records it, the market's purchase is consumed and the item delivered.
     */
    fun billingPayment(info: NXPPaymentInfo, activity: Activity, listener: NPListener) =
        store.requestPayment(activity, info, listener.asStoreCallback())

    fun billingPaymentV2(info: NXPPaymentInfoV2, activity: Activity, listener: NPListener) =
        store.requestPaymentV2(activity, info, listener.asStoreCallback())

    /**
     * Delivers what the user paid for and has not received yet; [isAuto] restores without showing
     * progress.
     */
    fun billingRestore(info: NXPRestoreInfo?, isAuto: Boolean, activity: Activity, listener: NPListener) =
        store.restore(activity, info, isAuto, listener.asStoreCallback())

    /**
     * Tells the stamp server that the game (without a server of its own) delivered the purchase
     * of [stampToken].
     */
    fun billingFinishForServerless(stampToken: String, listener: NPListener) = store.finish(stampToken, listener.asStoreCallback())

    // Store checks and out-of-app purchases

    /**
     * Whether the item of [params] ({"itemCode": ...}) may be bought in the user's country.
     */
    fun checkPurchasableItem(params: String?, listener: NXPBillingCheckPurchasableItemListener) {
        val itemCode = NXPJsonUtil.fromJsonString(params)?.get("itemCode")?.asString.orEmpty()
        store.checkPurchasableItem(applicationContext, itemCode) { listener.onResult(it as NXToyBillingCheckPurchasableItemResult) }
    }

    /**
     * [observer] is told when purchases made outside the game (out-of-app) change.
     */
    fun setOutOfAppPurchasesObserver(observer: NXPBillingOutOfAppPurchasesObserver) =
        store.setOutOfAppPurchaseObserver(applicationContext, observer)

    /**
     * The user's out-of-app purchases the game has not claimed yet.
     */
    fun getOoapEntitlements(info: NPGetOoapEntitlementsInfo, listener: NPGetOoapEntitlementsListener) =
        store.getOoapEntitlements(applicationContext, info) { listener.onResult(it as NPGetOoapEntitlementsResult) }

    /**
     * Claims the out-of-app purchase of [info]'s stamp token for delivery.
     */
    fun deliverOoapEntitlement(info: NPDeliverOoapEntitlementInfo, listener: NPDeliverOoapEntitlementListener) =
        store.deliverOoapEntitlement(applicationContext, info) { listener.onResult(it as NPDeliverOoapEntitlementResult) }

    // Store screens: each opens the market's own page, for the market the game is published on

    /**
     * Asks the user to review the game in the market.
     */
    fun requestStoreReview(activity: Activity) = store.requestStoreReview(activity)

    /**
     * The market's page of the user's payment methods.
     */
    fun openPaymentMethodsManagement(activity: Activity) = store.openPaymentMethodsManagement(activity)

    /**
     * The market's page of the user's subscription to [productId], or of all subscriptions.
     */
    fun openSubscriptionManagement(activity: Activity, productId: String?) = store.openSubscriptionManagement(activity, productId)

    /**
     * Opens the PLCC card's page that [json] names ({"url": ...}) in the browser's custom tab;
     * [listener] is told when the user comes back, or that no browser can open it.
     */
    fun showPLCC(activity: Activity, json: String?, listener: NPListener?) {
        val url = NXPJsonUtil.fromJsonString(json)?.get("url")?.asString.orEmpty()
        NUICustomTabs.showCustomTab(activity, url) { listener?.onResult(NXToyResult(it.errorCode, it.errorText.orEmpty(), it.errorDetail.orEmpty())) }
    }

    /**
     * The pages (URLs) of the PLCC card's [calls], as the server sets them for the signed-in user.
     */
    fun getPLCCInfo(activity: Activity, calls: List<String>, listener: NXPGetUrlCallSettingsListener) =
        NXPSdkApiRequestManager().enqueue(NXPGetUrlCallSettingsRequest(calls), NXPGetUrlCallSettingsResponse::class.java,
            object : NXPNetworkCallback<NXPGetUrlCallSettingsResponse> {
                override fun onSuccess(response: NXPGetUrlCallSettingsResponse) =
                    listener.onResult(NXPGetUrlCallSettingsResult(urlCallSettings = response.result.urlCallSettings))

                override fun onFailure(nxpError: NXPError) =
                    listener.onResult(NXPGetUrlCallSettingsResult(nxpError.errorCode, nxpError.errorText, nxpError.errorDetail))
            })

    // User consent

    /**
     * Shows the consent popup of the placement that [json] names ({"placementCode": ...}) unless the
     * signed-in user already answered it; [listener] is told the answer or the error.
     */
    fun showUserConsentPopup(activity: Activity, json: String?, listener: NXPUserConsentStateListener?) {
        val placementCode = NXPJsonUtil.fromJsonString(json)?.get("placementCode")?.asString.orEmpty()
        NUIOperate.showUserConsentPopup(activity, placementCode, { status, agreedAt ->
            listener?.onResult(NXPUserConsentStateResult().apply { result.agreementStatus = status; result.agreedAt = agreedAt })
        }, { error -> listener?.onResult(NXPUserConsentStateResult(error.code, error.message, error.detail)) })
    }

    // Notices

    /**
     * The list of the game's notices; [closeListener] is told when it closes.
     */
    fun showNotice(activity: Activity) = showNotice(activity, null)

    fun showNotice(activity: Activity, closeListener: NPCloseListener?) =
        showWeb(activity, NXPWebInfo(NUIOperate.getBatchNoticeUri(NUIOperate.PATH_BATCH_NOTICE_LIST).toString()), closeListener)

    /**
     * The game's current notice in its card; [closeListener] is told when it closes.
     */
    fun showBatchNotice(activity: Activity, closeListener: NPCloseListener?) =
        NUIOperate.showBatchNotice(activity) { _, screenName -> closeListener.asWebCloseListener(screenName)(null, null) }

    /**
     * Opens the event page at [url].
     */
    fun showEventWeb(activity: Activity, url: String?) = showWeb(activity, NXPWebInfo(url.orEmpty()), null)

    // QR code

    /**
     * Shows a QR code of the signed-in user's NPA code, or of [info]'s link carrying it;
     * [listener] is told when it closes, or why it could not be shown.
     */
    fun showQRCode(activity: Activity, info: NPQRCodeInfo?, listener: NPListener?) {
        if (info == null) {
            listener?.onResult(NXToyResult(NXPErrorCode.INVALID_ARGS.code, NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_invalid_parameter), ""))
            return
        }
        NUIPromotion.showQRCode(activity, info) { code, message -> listener?.onResult(NXToyResult(code, message, "")) }
    }

    // Resource download, OBD

    /**
     * Initializes OBD for the game whose application id is [config]: the game information (build
     * versions, manifest, free space ratio) is fetched for the next calls.
     */
    fun initializeObd(context: Context, config: String, listener: NPListener) = NPObd.initialize(context, config, listener)

    fun checkBuildVersion(context: Context, listener: NPObdCheckBuildVersionResultListener) = NPObd.checkBuildVersion(context, listener)

    fun checkResourceVersion(context: Context, names: Array<String>, listener: NPObdCheckResourceVersionResultListener) =
        NPObd.checkResourceVersion(context, names, listener)

    fun checkResource(
        context: Context, names: Array<String>, progressListener: NPObdCheckResourceProgressListener?, resultListener: NPObdCheckResourceResultListener
    ) = NPObd.checkResource(context, names, progressListener, resultListener)

    fun downloadResource(
        context: Context,
        progressListener: NPObdDownloadResourceProgressListener?,
        downloadedListener: NPObdDownloadResourceDownloadedListener?,
        resultListener: NPObdDownloadResourceResultListener
    ) = NPObd.downloadResource(context, progressListener, downloadedListener, resultListener)

    fun validateResource(context: Context, names: Array<String>, progressListener: NPObdValidateResourceProgressListener?, resultListener: NPListener) =
        NPObd.validateResource(context, names, progressListener, resultListener)

    fun removeAllResource(context: Context): Boolean = NPObd.removeAllResource(context)

    fun getResourcePath(context: Context, resourceName: String): String = NPObd.getResourcePath(context, resourceName)

    fun getExecutionInfo(context: Context, listener: NPObdGetExecutionInfoResultListener) = NPObd.getExecutionInfo(context, listener)

    /**
     * Posts [message] as a local notification once the device is on Wi-Fi, [delay] minutes from now
     * at the earliest.
     */
    fun registerForWiFiConnectedNotification(context: Context, message: String, delay: Long) =
        NPObd.registerForWiFiConnectedNotification(context, message, delay)

    /** Opens the application's page in the store, through OBD's state check. */
    fun openStore(context: Context) = NPObd.openStore(context)

    // Funds settlement: the policy of the user's country decides whether the user is asked for
    // an age check or only to confirm the items before buying.

    fun showSettlementFund(activity: Activity, amtCd: String, rmkSchCdList: List<String>?, gpBillingTmid: String, listener: NPListener?) =
        NXPPolicyManager.getInstance().showFundsSettlement(activity, amtCd, rmkSchCdList.orEmpty(), gpBillingTmid, listener)

    @JvmOverloads
    fun showSettlementFund(activity: Activity, fundCode: String, gpBillingTmid: String, extra: String = "", listener: NPListener?) =
        NXPPolicyManager.getInstance().showFundsSettlement(activity, fundCode, gpBillingTmid, extra, listener)

    // Community: the community's screen, and the count of its new posts.

    fun showCommunity(activity: Activity, bannerClickListener: kr.co.callalin.npaccount.listener.NPBannerClickListener?, closeListener: NPCloseListener?, listener: NPListener?) =
        kr.co.callalin.npaccount.community.NPCommunity.showCommunity(activity, mapOf(), bannerClickListener, closeListener, listener)

    fun showCommunity(activity: Activity, options: Map<String, String>?, bannerClickListener: kr.co.callalin.npaccount.listener.NPBannerClickListener?, closeListener: NPCloseListener?, listener: NPListener?) =
        kr.co.callalin.npaccount.community.NPCommunity.showCommunity(activity, options.orEmpty(), bannerClickListener, closeListener, listener)

    fun getCommunityAlarmInfo(listener: kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener) =
        kr.co.callalin.npaccount.community.NPCommunity.getCommunityAlarmInfo(applicationContext, listener)

    // Push

    private fun pushResult(error: com.callalin.platform.ui.model.NUIError) = NXToyResult(error.code, error.message, error.detail)

    /**
     * Sets up push on the device (asking for the notification permission where it is needed) and
     * gets the device's token; a signed-in user then has it registered.
     */
    fun pushInit(activity: Activity, listener: NPPushInitializeListener?) {
        val fcmUtil = NUIFcmUtil()
        fcmUtil.initializeFCM(activity, false) { code, message ->
            val token = fcmUtil.getRegistrationToken(applicationContext)
            if (code == NXToyErrorCode.SUCCESS.value && token.isNotEmpty() && NXToySessionManager.getInstance().validSession != null) {
                NUIPush.getInstance().registerPush(applicationContext, token, null)
            }
            listener?.onResult(NXToyResult(code, message, message))
        }
    }

    /**
     * The older form: [gcmListener] is told the outcome and [pushTokenListener] the device's token.
     */
    fun pushInit(activity: Activity, useAc2dm: Boolean, pushTokenListener: NXPPushTokenListener?, gcmListener: NPGCMListener?) =
        pushInit(activity) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.value) {
                pushTokenListener?.onResult(NPStringResult(result.errorCode, "", "", NUIFcmUtil().getRegistrationToken(applicationContext)))
            }
            gcmListener?.onResult(result)
        }

    /**
     * Registers the device's push token for the signed-in user.
     */
    fun registerPush(listener: NPListener?) {
        val token = NUIFcmUtil().getRegistrationToken(applicationContext)
        if (token.isEmpty()) {
            val error = NUIPushErrorCode.ParameterInvalid
            listener?.onResult(NXToyResult(error.value, error.message, "no push token: call pushInit first"))
            return
        }
        NUIPush.getInstance().registerPush(applicationContext, token) { listener?.onResult(pushResult(it)) }
    }

    /**
     * Stops pushes to the signed-in user on this device.
     */
    fun unregisterPush(listener: NPListener?) =
        NUIPush.getInstance().unregisterPush(applicationContext) { listener?.onResult(pushResult(it)) }

    fun getDeviceNotificationStatus(activity: Activity, listener: NXPDeviceNotificationStatusListener) =
        NUIDeviceNotificationSettings.getDeviceNotificationStatus(activity) { listener.onResult(it) }

    /**
     * Opens the system's notification settings of the app; [listener] is told the status once the
     * user comes back.
     */
    fun openDeviceNotificationSettings(activity: Activity, listener: NXPDeviceNotificationStatusListener) =
        NUIDeviceNotificationSettings.openDeviceNotificationSettings(activity) { listener.onResult(it) }

    // Policies

    /**
     * The signed-in user's push policies (ad, night and the game's own), in an
     * NXToyPushPolicyResult.
     */
    fun getPushPolicy(listener: NPListener?) = NUIPush.getInstance().getPolicy(applicationContext) { error, policies ->
        listener?.onResult(
            if (error == null) NXToyPushPolicyResult().also { it.result = policies ?: NPPushPolicies() }
            else NXToyPushPolicyResult(error.code, error.message, error.detail)
        )
    }

    /**
     * Sets the signed-in user's push policies; no policies are refused.
     */
    fun setPushPolicy(policies: NPPushPolicies?, listener: NPListener?) =
        NXPPolicyManager.getInstance().setPushPolicy(applicationContext, policies, listener)

    /**
     * The ad message (SMS) policy of the signed-in user: its name and whether it is on.
     */
    fun getAdMessagePolicy(activity: Activity, listener: NXPGetAdMessagePolicyListener) =
        NXPPolicyManager.getInstance().getAdMessagePolicy(activity, listener)

    /**
     * Turns the ad message policy on or off: its terms agreed first where needed, then the phone
     * number read (with the phone permission) and subscribed or unsubscribed.
     */
    fun setAdMessagePolicy(activity: Activity, agree: Boolean, listener: NPListener) =
        NXPPolicyManager.getInstance().setAdMessagePolicy(activity, agree, listener)

    /**
     * Whether ad messages can be sent to this device's number (Korea only, with the phone
     * permission), in an NXToyGetSmsEnabledResult.
     */
    fun getSmsEnabled(activity: Activity, listener: NPListener) = NXPPolicyManager.getInstance().getSmsEnabled(activity, listener)

    /**
     * Whether the open API policy is on for the signed-in user.
     */
    fun getNexonOpenApiPolicy(activity: Activity, listener: NPGetNexonOpenApiPolicyListener) =
        NPNexonOpenApiPolicy().getPolicy(activity, listener)

    /**
     * Turns the open API policy on (its terms agreed first where needed) or off.
     */
    fun setNexonOpenApiPolicy(activity: Activity, enable: Boolean, listener: NPListener) =
        NPNexonOpenApiPolicy().setPolicy(activity, enable, listener)

    /**
     * Opens the push menu: the ad push, night push, ad message and email rows, each with its switch;
     * [listener] is told when it closes.
     */
    fun showPushMenu(activity: Activity, listener: NPListener) = NXPPolicyManager.getInstance().showPolicySettings(activity, listener)

    // Permissions

    /**
     * Asks for [permissions], each explained to the user by [explanation] (a blank one gives each
     * permission's default text): the explanation dialog first, then the system's request if the
     * user agrees; [listener] is told each permission's grant result.
     */
    fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int, explanation: String?, listener: NPRuntimePermissionListener) =
        requestPermissions(activity, NUIRequestPermissionInfo().apply { permissions.forEach { addPermission(it, explanation) } }, requestCode, listener)

    /**
     * Asks for the permissions of [permissionInfo], with its title and descriptions in the
     * explanation dialog; no info asks for none.
     */
    fun requestPermissions(activity: Activity, permissionInfo: NPRequestPermissionInfo?, requestCode: Int, listener: NPRuntimePermissionListener) =
        requestPermissions(activity, NUIRequestPermissionInfo(permissionInfo?.title, permissionInfo?.requestPermissionsHashMap ?: LinkedHashMap()), requestCode, listener)

    private fun requestPermissions(activity: Activity, info: NUIRequestPermissionInfo, requestCode: Int, listener: NPRuntimePermissionListener) =
        NUIRuntimePermission.requestPermissionsInternal(activity, info, requestCode) { code, permissions, grantResults ->
            listener.onResult(code, permissions, grantResults)
        }

    // Event builder

    /**
     * Shows the event builder page of [info]'s project and placement to the signed-in user;
     * [listener] is told how it ended and what the page handed the game. No info is one without
     * project and placement, which the event builder refuses.
     */
    fun showEventBuilder(activity: Activity, info: NPEventBuilderInfo?, listener: NPEventBuilderListener?) =
        NPEventBuilder.showEventBuilder(activity, info ?: NPEventBuilderInfo(), listener)

    // Promotions and banners

    private fun Result<List<Map<String, Any?>>>.toListResult(withData: Boolean): NXToyResult = fold(
        { NPStringResult(0, "", "", it.size.toString(), if (withData) NXPJsonUtil.toJsonString(it).orEmpty() else "") },
        { (it as NXPError).toResult() }
    )

    /**
     * Shows the promotions of [outboundKey] (where the user came from); [displayListener] is told
     * how many there are, none opening no page, and [listener] when the page closes.
     */
    fun showPromotion(activity: Activity, outboundKey: String?, displayType: Boolean, displayListener: NXPPromotionDisplayListener?, listener: NPListener?) =
        NPPromotion.fetch("promotions", mapOf("outboundKey" to outboundKey.orEmpty())) { promotions ->
            val count = promotions.getOrNull()?.size ?: return@fetch listener?.onResult(promotions.toListResult(false)) ?: Unit
            displayListener?.onDisplay(count)
            if (count == 0) return@fetch listener?.onResult(NXToyResult(0, "", "")) ?: Unit
            NPPromotion.showPage(activity, "promotion", mapOf("outboundKey" to outboundKey.orEmpty(), "displayType" to displayType)) {
                listener?.onResult(NXToyResult(0, "", ""))
            }
        }

    /**
     * The number of promotions of [outboundKey], and with [resultData] the promotions themselves.
     */
    fun getPromotion(activity: Activity, outboundKey: String?, listener: NPListener) = getPromotion(activity, outboundKey, false, listener)

    fun getPromotion(activity: Activity, outboundKey: String?, resultData: Boolean, listener: NPListener) =
        NPPromotion.fetch("promotions", mapOf("outboundKey" to outboundKey.orEmpty())) { listener.onResult(it.toListResult(resultData)) }

    fun closePromotion(activity: Activity) = NPPromotion.closePage(activity)

    fun showBanner(activity: Activity, bannerType: Int, listener: NPBannerListener?) =
        NPPromotion.showPage(activity, "banner", mapOf("bannerType" to bannerType), listener)

    /**
     * The number of banners of [bannerType], and the banners themselves.
     */
    fun getBanners(bannerType: Int, listener: NPListener) =
        NPPromotion.fetch("banners", mapOf("bannerType" to bannerType)) { listener.onResult(it.toListResult(true)) }

    fun showEndingBanner(activity: Activity, listener: NPEndingBannerListener?) =
        NPPromotion.showPage(activity, "ending-banner", emptyMap(), listener)

    fun showToday(activity: Activity, tabNum: Int) = showToday(activity, tabNum, false, null)

    fun showToday(activity: Activity, tabNum: Int, showOnce: Boolean, listener: NPTodayListener?) =
        NPPromotion.showPage(activity, "today", mapOf("tab" to tabNum, "showOnce" to showOnce), listener)

    fun showItemProbability(activity: Activity) = NPPromotion.showPage(activity, "item-probability", emptyMap(), null)

    // Terms

    /**
     * The signed-in user's terms, with those not yet agreed shown for agreement; the agreement's new
     * token and terms are kept in the session. [userAgree], the game's text, is not read by the screen.
     */
    fun showTermsList(activity: Activity, userAgree: String) {
        val sessionManager = NXToySessionManager.getInstance()
        NXPTerms.fetchTermsList(sessionManager.authRequestCredential) { terms, error ->
            if (terms == null) return@fetchTermsList ToyLog.d("showTermsList: $error")
            NUILegacyCompatibleTerms().showUserAgreementDialog(activity, terms, false, null, { result ->
                if (result.errorCode == NXToyErrorCode.SUCCESS.code) {
                    sessionManager.onUpdateUser(NXPUpdatedUser.Builder().setLoginTermsList(terms).build())
                }
                ToyLog.d("showTermsList: $result")
            }) { npToken -> sessionManager.onUpdateUser(NXPUpdatedUser.Builder().setNpToken(npToken).build()) }
        }
    }

    // Facebook: each member hands on to the Facebook SDK, which reads the app's id and client
    // token from the app's manifest.

    private val fbCallbackManager by lazy { CallbackManager.Factory.create() }

    private val fbLogger get() = AppEventsLogger.newLogger(applicationContext)

    /**
     * The game's parameters JSON as the SDK's event parameters: whole numbers, other numbers and texts.
     */
    private fun fbParameters(json: String?): Bundle = Bundle().apply {
        val parameters = runCatching { JSONObject(json.orEmpty()) }.getOrNull() ?: return@apply
        parameters.keys().forEach { key ->
            when (val value = parameters.get(key)) {
                is Int, is Long -> putLong(key, (value as Number).toLong())
                is Number -> putDouble(key, value.toDouble())
                else -> putString(key, value.toString())
            }
        }
    }

    private fun fbError(error: Any?) = NPStringResult(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.value, error.toString(), "", "")

    private fun <T> NPListener?.fbCallback(value: (T) -> String) = object : FacebookCallback<T> {
        override fun onSuccess(result: T) { this@fbCallback?.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", value(result))) }
        override fun onCancel() { this@fbCallback?.onResult(NPStringResult(AuthErrorCode.UserCancel.value, "canceled", "", "")) }
        override fun onError(error: FacebookException) { this@fbCallback?.onResult(fbError(error.message)) }
    }

    fun fbActivateApp(application: Application) = AppEventsLogger.activateApp(application)

    fun fbLogEvent(eventName: String) = fbLogger.logEvent(eventName)

    fun fbLogEvent(eventName: String, parameters: String?) = fbLogger.logEvent(eventName, fbParameters(parameters))

    fun fbLogEvent(eventName: String, valueToSum: Double) = fbLogger.logEvent(eventName, valueToSum)

    fun fbLogEvent(eventName: String, valueToSum: Double, parameters: String?) =
        fbLogger.logEvent(eventName, valueToSum, fbParameters(parameters))

    fun fbLogPurchase(purchaseAmount: Double, currency: String, parameters: String?) =
        fbLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance(currency), fbParameters(parameters))

    fun fbSetIsDebugEnabled(logEnabled: Boolean) = FacebookSdk.setIsDebugEnabled(logEnabled)

    /**
     * Shares [link] with [description] as its quote in Facebook's share dialog; the link content of
     * the SDK has no caption or picture. The listener gets the post's id.
     */
    fun fbShare(activity: Activity, caption: String?, description: String?, link: String?, picture: String?, listener: NPListener?) =
        ShareDialog(activity).run {
            registerCallback(fbCallbackManager, listener.fbCallback<Sharer.Result> { it.postId.orEmpty() })
            show(ShareLinkContent.Builder().setContentUrl(Uri.parse(link.orEmpty())).setQuote(description).build())
        }

    /**
     * Up to [limit] friends of the Facebook user who is signed in, as a JSON array.
     */
    fun fbGetFriends(limit: Int, listener: NPListener?) =
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken()) { friends, response ->
            listener?.onResult(response?.error?.let { fbError(it) } ?: NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", friends.toString()))
        }.apply { parameters = Bundle().apply { putString("limit", limit.toString()) } }.executeAsync()

    /**
     * Asks the Facebook user for more read [permissions]; the listener gets those granted.
     */
    fun fbAddPermission(activity: Activity, permissions: List<String>?, requestCode: Int, listener: NPListener?) =
        LoginManager.getInstance().run {
            registerCallback(fbCallbackManager, listener.fbCallback<LoginResult> { it.recentlyGrantedPermissions.joinToString(",") })
            logInWithReadPermissions(activity, permissions.orEmpty())
        }

    /**
     * The link the app was installed from, as Facebook deferred it; empty when there is none.
     */
    fun fbFetchDeferredAppLink(activity: Activity, listener: NPListener?) =
        AppLinkData.fetchDeferredAppLinkData(activity) { data ->
            listener?.onResult(NPStringResult(NXToyErrorCode.SUCCESS.value, "", "", data?.targetUri?.toString().orEmpty()))
        }
}
