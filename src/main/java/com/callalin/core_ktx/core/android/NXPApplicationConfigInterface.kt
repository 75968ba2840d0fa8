package com.callalin.core_ktx.core.android

import com.callalin.core_ktx.localization.NXPStringResourceReader

/**
 * The application's configuration: service keys, vendor ids, server URLs and feature switches.
 * [NXPDefaultApplicationConfig] reads it from the AndroidManifest.xml meta-data; a game may set its own.
 */
interface NXPApplicationConfigInterface {

    /**
     * The platform's servers, each reached at the URL [getServerURL] gives.
     */
    enum class ServerType {
        Bolt, InfaceSdkApi, Gtable, CouponApi, CouponWeb, NGM, GameStamp, TrustedDevice, Lorralor,
        EventBuilder, Commerce, BatchNotice, ArenaFront, Plex, CustomerCenter, NXLog,
        Promotion,
        Livestream
    }

    enum class ServerEnvironment { Live, Pre, QA, Alpha }

    val serverEnvironment: ServerEnvironment
        get() = ServerEnvironment.Live

    val analyticsServiceID: String
    val analyticsRegionHost: String
    val amazonApiKey: String
    val googleRedirectUrl: String
    val googleClientId: String
    val googleGameAppId: String
    val googleWebClientId: String
    val gameId: String
    val amazonGameId: String
    val clientId: String
    fun getServerURL(type: ServerType): String
    fun getCompanyName(resourceReader: NXPStringResourceReader, defaultResId: Int): String
    val serviceKey: String
    val amazonClientId: String
    val boaraApiKey: String
    val boaraSenderIdPrefix: String
    val pushVersion: Int
    val tag: Any?
    val supportSnsConnectWithGuest: Boolean
    val logoutPopupEnabled: Boolean
    val guestLoginAlertEnabled: Boolean
    val nexonAccountWithdrawalEnabled: Boolean
    val plexIndexPatternKey: String
    val serviceId: String
    val lineLoginChannelId: String
    val beanfunClientId: String
    val beanfunGameName: String
    val naverOAuthClientId: String
    val naverOAuthClientSecret: String
    val naverOAuthClientName: String
    val notificationIconResource: Int
    val notificationColor: Int
    val notificationGroupSummary: String
    val storeDebugEnabled: Boolean
    val storeType: String
    val loginHistoryButtonRightAlignEnabled: Boolean
    val firebaseEnabled: Boolean
    val crashlyticsEnabled: Boolean
    val webViewTimerEnabled: Boolean
    val nxLogFieldFilterTypeExclude: Array<out String>?
    val nxLogFieldFilterTypeHashing: Array<out String>?
    val nxLogFieldFilterTypeMasking: Array<out String>?
    val nexonEventKeysDebugMode: Boolean

    /** how many accounts the in-app account list keeps, and whether a sign-in adds its account itself */
    val inAppLoginMaxCacheCount: Int
    val inAppLoginAutoCacheEnabled: Boolean

    /**
     * The analytics log settings as JSON, or "" for none.
     */
    fun getAnalyticsCustomConfig(): String

    /**
     * Whether analytics logs are kept on the device only; null leaves the default.
     */
    fun getAnalyticsOfflineMode(): Boolean?
}
