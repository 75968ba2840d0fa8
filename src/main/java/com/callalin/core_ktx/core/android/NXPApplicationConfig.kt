/*
 * Supplies the application configuration by reading keys from the app's manifest meta-data through
 * an NXPContextInterface. Nothing is cached: every property and method call fetches the meta-data
 * bundle again from the package manager and reads one key, mostly through Bundle extension
 * helpers. A few members return fixed values instead of reading meta-data. Because the class is
 * abstract, its overrides stay open, so a subclass can replace any of them.
 */
package com.callalin.core_ktx.core.android

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import com.callalin.core_ktx.core.utils.canSnsConnectWithGuest
import com.callalin.core_ktx.core.utils.getAmazonApiKey
import com.callalin.core_ktx.core.utils.getAmazonClientId
import com.callalin.core_ktx.core.utils.getAmazonGameId
import com.callalin.core_ktx.core.utils.getAnalyticsRegionHost
import com.callalin.core_ktx.core.utils.getAnalyticsServiceID
import com.callalin.core_ktx.core.utils.getClientID
import com.callalin.core_ktx.core.utils.getGameID
import com.callalin.core_ktx.core.utils.getGoogleClientId
import com.callalin.core_ktx.core.utils.getGoogleGameAppId
import com.callalin.core_ktx.core.utils.getGoogleRedirectUrl
import com.callalin.core_ktx.core.utils.getGoogleWebClientId
import com.callalin.core_ktx.core.utils.getGuestLoginAlertEnabled
import com.callalin.core_ktx.core.utils.getLineLoginChannelId
import com.callalin.core_ktx.core.utils.getLoginHistoryButtonRightAlignEnabled
import com.callalin.core_ktx.core.utils.getLogoutPopupEnabled
import com.callalin.core_ktx.core.utils.getNexonAccountWithdrawalEnabled
import com.callalin.core_ktx.core.utils.getNexonEventKeysDebugMode
import com.callalin.core_ktx.core.utils.getNotificationColor
import com.callalin.core_ktx.core.utils.getNotificationGroupSummary
import com.callalin.core_ktx.core.utils.getNotificationIconResource
import com.callalin.core_ktx.core.utils.getNxLogFieldFilterTypeExclude
import com.callalin.core_ktx.core.utils.getNxLogFieldFilterTypeHashing
import com.callalin.core_ktx.core.utils.getNxLogFieldFilterTypeMasking
import com.callalin.core_ktx.core.utils.getPlexIndexPatternKey
import com.callalin.core_ktx.core.utils.getPushVersion
import com.callalin.core_ktx.core.utils.getServiceID
import com.callalin.core_ktx.core.utils.getServiceKey
import com.callalin.core_ktx.core.utils.getStoreType
import com.callalin.core_ktx.core.utils.getWebViewTimerEnabled
import com.callalin.core_ktx.core.utils.isCrashlyticsEnabled
import com.callalin.core_ktx.core.utils.isFirebaseEnabled
import com.callalin.core_ktx.localization.NXPStringResourceReader

/**
 * Reads every value from the AndroidManifest.xml meta-data of the application. Server URLs come
 * from the meta-data "com.callalin.platform.server.[ServerType name]".
 */
abstract class NXPApplicationConfig(
    @Transient private val contextInterface: NXPContextInterface
) :
    NXPApplicationConfigInterface {

    fun getContextInterface(): NXPContextInterface {
        return contextInterface
    }

    /**
     * Null when the context interface has no application context, and every read then falls
     * through to its default.
     */
    private val context: Context?
        get() = contextInterface.applicationContext

    /**
     * Queried again on every access. The empty Bundle covers both a missing context and an
     * application with no meta-data, so each getter then returns its own default instead of
     * failing.
     */
    private val metaData: Bundle
        get() = context?.run {
            packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        } ?: Bundle()

    /**
     * The key is the prefix plus the enum constant's name, so a constant named X reads
     * "com.callalin.platform.server.X"; a missing or null entry yields an empty string.
     */
    override fun getServerURL(type: NXPApplicationConfigInterface.ServerType): String =
        metaData.getString("com.callalin.platform.server.${type.name}", "")

    /**
     * Ignores meta-data and returns the string resource given by defaultResId.
     */
    override fun getCompanyName(resourceReader: NXPStringResourceReader, defaultResId: Int): String =
        resourceReader.getString(defaultResId)

    override val analyticsServiceID get() = metaData.getAnalyticsServiceID()
    override val analyticsRegionHost get() = metaData.getAnalyticsRegionHost()
    override val amazonApiKey get() = metaData.getAmazonApiKey()
    override val googleRedirectUrl get() = metaData.getGoogleRedirectUrl()
    override val googleClientId get() = metaData.getGoogleClientId()
    override val googleGameAppId get() = metaData.getGoogleGameAppId()
    override val googleWebClientId get() = metaData.getGoogleWebClientId()
    override val gameId get() = metaData.getGameID()
    override val amazonGameId get() = metaData.getAmazonGameId()
    override val clientId get() = metaData.getClientID()
    override val serviceKey get() = metaData.getServiceKey()
    override val amazonClientId get() = metaData.getAmazonClientId()
    /**
     * These are fixed values, not read from meta-data; only a subclass override changes them.
     */
    override val boaraApiKey get() = ""
    override val boaraSenderIdPrefix get() = ""
    override val pushVersion get() = metaData.getPushVersion()
    override val tag: Any? get() = null
    override val supportSnsConnectWithGuest get() = metaData.canSnsConnectWithGuest()
    override val logoutPopupEnabled get() = metaData.getLogoutPopupEnabled()
    override val guestLoginAlertEnabled get() = metaData.getGuestLoginAlertEnabled()
    override val nexonAccountWithdrawalEnabled get() = metaData.getNexonAccountWithdrawalEnabled()
    override val plexIndexPatternKey get() = metaData.getPlexIndexPatternKey()
    override val serviceId get() = metaData.getServiceID()
    override val lineLoginChannelId get() = metaData.getLineLoginChannelId()
    /**
     * These five read plain meta-data keys directly and return an empty string when a key is
     * missing.
     */
    override val beanfunClientId get() = metaData.getString("BEANFUN_CLIENT_ID", "")
    override val beanfunGameName get() = metaData.getString("BEANFUN_GAME_NAME", "")
    override val naverOAuthClientId get() = metaData.getString("NAVER_OAUTH_CLIENT_ID", "")
    override val naverOAuthClientSecret get() = metaData.getString("NAVER_OAUTH_CLIENT_SECRET", "")
    override val naverOAuthClientName get() = metaData.getString("NAVER_OAUTH_CLIENT_NAME", "")
    override val notificationIconResource get() = metaData.getNotificationIconResource()
    override val notificationColor get() = metaData.getNotificationColor()
    override val notificationGroupSummary get() = metaData.getNotificationGroupSummary()
    /**
     * False whatever the meta-data says.
     */
    override val storeDebugEnabled get() = false
    override val storeType get() = metaData.getStoreType()
    override val loginHistoryButtonRightAlignEnabled get() = metaData.getLoginHistoryButtonRightAlignEnabled()
    override val firebaseEnabled get() = metaData.isFirebaseEnabled()
    override val crashlyticsEnabled get() = metaData.isCrashlyticsEnabled()
    override val webViewTimerEnabled get() = metaData.getWebViewTimerEnabled()
    /**
     * These three need a Context for their helpers, so each is null when no context is available
     * instead of reading the empty fallback Bundle.
     */
    override val nxLogFieldFilterTypeExclude get() = context?.let { metaData.getNxLogFieldFilterTypeExclude(it) }
    override val nxLogFieldFilterTypeHashing get() = context?.let { metaData.getNxLogFieldFilterTypeHashing(it) }
    override val nxLogFieldFilterTypeMasking get() = context?.let { metaData.getNxLogFieldFilterTypeMasking(it) }
    override val nexonEventKeysDebugMode get() = metaData.getNexonEventKeysDebugMode()
    /**
     * Read straight from meta-data: a missing count gives 0 and a missing flag gives false.
     */
    override val inAppLoginMaxCacheCount get() = metaData.getInt("InAppLoginMaxCacheCount", 0)
    override val inAppLoginAutoCacheEnabled get() = metaData.getBoolean("InAppLoginAutoCacheEnabled", false)
    /**
     * Both fixed: no custom analytics config and a null offline-mode setting, unless a subclass
     * overrides them.
     */
    override fun getAnalyticsCustomConfig(): String = ""
    override fun getAnalyticsOfflineMode(): Boolean? = null
}
