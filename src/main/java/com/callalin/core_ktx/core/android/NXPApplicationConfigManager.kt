/*
 * A process-wide singleton that forwards every configuration property and method to a delegate
 * NXPApplicationConfigInterface, and returns a fixed fallback when no delegate is set. The
 * delegate stays null until initialize or setApplicationConfig runs. initialize prefers a config
 * stored in NXPApplicationPreferences and otherwise builds an NXPDefaultApplicationConfig.
 * setApplicationConfig replaces the delegate and also writes it to, or removes it from, those
 * preferences. Since initialize reads the preferences, NXPApplicationPreferences must be
 * initialized before it, and NXPApplicationManager keeps that order.
 */
package com.callalin.core_ktx.core.android

import com.callalin.core_ktx.core.utils.preference.NXPApplicationPreferences
import com.callalin.core_ktx.localization.NXPStringResourceReader

class NXPApplicationConfigManager : NXPApplicationConfigInterface {
    companion object {
        /**
         * lazy uses synchronized initialization by default, so concurrent first calls still create
         * exactly one instance.
         */
        private val instance = lazy { NXPApplicationConfigManager() }
        @JvmStatic
        fun getInstance(): NXPApplicationConfigManager = instance.value

        /**
         * With validate true, require throws IllegalArgumentException while no delegate has been
         * set, so misconfigured startup fails here instead of silently yielding fallbacks; with
         * false it behaves like the no-argument overload.
         */
        fun getInstance(validate: Boolean): NXPApplicationConfigManager {
            require(!validate || getInstance().applicationConfigInterface != null) {
                "Check the Application's name in AndroidManifest.xml. Set the android:name=\"com.callalin.core.android.NXPToyApplication\" or android:name=\"com.callalin.core.android.NXPToyMultidexApplication\" under the application tag."
            }
            return getInstance()
        }
    }

    /**
     * Private, so the lazy companion value is the only instance.
     */
    private constructor()

    /**
     * Null means no config yet; every getter then returns its own fallback instead of failing.
     */
    private var applicationConfigInterface: NXPApplicationConfigInterface? = null
        private set

    /**
     * Most String members fall back to an empty string and most Boolean members to false, so
     * callers cannot tell an unset delegate from one that returns those values.
     */
    override val analyticsServiceID
        get() = applicationConfigInterface?.analyticsServiceID ?: ""

    override val analyticsRegionHost
        get() = applicationConfigInterface?.analyticsRegionHost ?: ""
    override val amazonApiKey: String
        get() = applicationConfigInterface?.amazonApiKey ?: ""

    override val googleRedirectUrl: String
        get() = applicationConfigInterface?.googleRedirectUrl ?: ""

    override val googleClientId: String
        get() = applicationConfigInterface?.googleClientId ?: ""

    override val googleGameAppId: String
        get() = applicationConfigInterface?.googleGameAppId ?: ""

    override val googleWebClientId: String
        get() = applicationConfigInterface?.googleWebClientId ?: ""

    override val gameId: String
        get() = applicationConfigInterface?.gameId ?: ""

    override val amazonGameId: String
        get() = applicationConfigInterface?.amazonGameId ?: ""

    override val clientId: String
        get() = applicationConfigInterface?.clientId ?: ""

    override fun getServerURL(type: NXPApplicationConfigInterface.ServerType): String =
        applicationConfigInterface?.getServerURL(type) ?: ""

    override fun getCompanyName(
        resourceReader: NXPStringResourceReader,
        defaultResId: Int,
    ): String = applicationConfigInterface?.getCompanyName(resourceReader, defaultResId) ?: ""

    override val serviceKey: String
        get() = applicationConfigInterface?.serviceKey ?: ""

    override val amazonClientId: String
        get() = applicationConfigInterface?.amazonClientId ?: ""
    override val boaraApiKey: String
        get() = applicationConfigInterface?.boaraApiKey ?: ""
    override val boaraSenderIdPrefix: String
        get() = applicationConfigInterface?.boaraSenderIdPrefix ?: ""
    /**
     * This is the one numeric fallback that is not 0: with no delegate the push version reads as
     * 2.
     */
    override val pushVersion: Int
        get() = applicationConfigInterface?.pushVersion ?: 2

    /**
     * tag and the three field filter arrays pass null through, so callers must handle null both
     * when no delegate exists and when the delegate returns null.
     */
    override val tag: Any?
        get() = applicationConfigInterface?.tag

    override val supportSnsConnectWithGuest
        get() = applicationConfigInterface?.supportSnsConnectWithGuest ?: false

    override val logoutPopupEnabled
        get() = applicationConfigInterface?.logoutPopupEnabled ?: false

    override val inAppLoginMaxCacheCount
        get() = applicationConfigInterface?.inAppLoginMaxCacheCount ?: 0

    override val inAppLoginAutoCacheEnabled
        get() = applicationConfigInterface?.inAppLoginAutoCacheEnabled ?: false

    override val guestLoginAlertEnabled
        get() = applicationConfigInterface?.guestLoginAlertEnabled ?: false

    override val nexonAccountWithdrawalEnabled
        get() = applicationConfigInterface?.nexonAccountWithdrawalEnabled ?: false

    /**
     * The fallback here is "live" rather than an empty string.
     */
    override val plexIndexPatternKey
        get() = applicationConfigInterface?.plexIndexPatternKey ?: "live"

    override val serviceId: String
        get() = applicationConfigInterface?.serviceId ?: ""

    override val lineLoginChannelId: String
        get() = applicationConfigInterface?.lineLoginChannelId ?: ""

    override val beanfunClientId: String
        get() = applicationConfigInterface?.beanfunClientId ?: ""

    override val beanfunGameName: String
        get() = applicationConfigInterface?.beanfunGameName ?: ""

    override val naverOAuthClientId: String
        get() = applicationConfigInterface?.naverOAuthClientId ?: ""

    override val naverOAuthClientSecret: String
        get() = applicationConfigInterface?.naverOAuthClientSecret ?: ""

    override val naverOAuthClientName: String
        get() = applicationConfigInterface?.naverOAuthClientName ?: ""

    /**
     * With no delegate, both the icon resource and the color read as 0.
     */
    override val notificationIconResource: Int
        get() = applicationConfigInterface?.notificationIconResource ?: 0

    override val notificationColor: Int
        get() = applicationConfigInterface?.notificationColor ?: 0

    override val notificationGroupSummary: String
        get() = applicationConfigInterface?.notificationGroupSummary ?: ""

    override val storeDebugEnabled: Boolean
        get() = applicationConfigInterface?.storeDebugEnabled ?: false

    override val storeType: String
        get() = applicationConfigInterface?.storeType ?: ""

    override val loginHistoryButtonRightAlignEnabled: Boolean
        get() = applicationConfigInterface?.loginHistoryButtonRightAlignEnabled ?: false

    override val firebaseEnabled
        get() = applicationConfigInterface?.firebaseEnabled ?: false
    override val crashlyticsEnabled
        get() = applicationConfigInterface?.crashlyticsEnabled ?: false
    override val webViewTimerEnabled
        get() = applicationConfigInterface?.webViewTimerEnabled ?: false
    override val nxLogFieldFilterTypeExclude: Array<out String>?
        get() = applicationConfigInterface?.nxLogFieldFilterTypeExclude
    override val nxLogFieldFilterTypeHashing: Array<out String>?
        get() = applicationConfigInterface?.nxLogFieldFilterTypeHashing
    override val nxLogFieldFilterTypeMasking: Array<out String>?
        get() = applicationConfigInterface?.nxLogFieldFilterTypeMasking

    override val nexonEventKeysDebugMode
        get() = applicationConfigInterface?.nexonEventKeysDebugMode ?: false

    override fun getAnalyticsCustomConfig(): String = applicationConfigInterface?.getAnalyticsCustomConfig() ?: ""

    /**
     * Null is passed through unchanged, so null covers both a missing delegate and a delegate that
     * leaves offline mode unspecified.
     */
    override fun getAnalyticsOfflineMode(): Boolean? = applicationConfigInterface?.getAnalyticsOfflineMode()

    /**
     * A stored config wins over a freshly built default. Calling this again replaces whatever
     * delegate is current with what the preferences hold.
     */
    fun initialize(contextInterface: NXPContextInterface) {
        this.applicationConfigInterface =
            NXPApplicationPreferences.applicationConfig
                ?: NXPDefaultApplicationConfig(contextInterface)
    }

    fun setApplicationConfig(appConfig: NXPApplicationConfigInterface?) {
        // Null resets to the default built from NXPApplicationManager and clears the stored
        // config, so a later initialize also ends up on the default.
        if (appConfig == null) {
            applicationConfigInterface = NXPDefaultApplicationConfig(NXPApplicationManager)
            NXPApplicationPreferences.removeApplicationConfig()
        } else {
            applicationConfigInterface = appConfig
            // Persisting it lets a later initialize read it back from the preferences instead of
            // building the default.
            NXPApplicationPreferences.setApplicationConfig(appConfig)
        }
    }

}
