/*
 * Keeps weak references to the Application and its base context, and runs startup in two steps.
 * onAttachBaseContext stores the base context when one is given, sets up logcat logging and loads
 * a fixed list of classes by name. onCreate stores the application, initializes preferences, the
 * config manager, common preferences and the session manager, then runs the registered creation
 * callbacks. All context getters read through the weak references, so they return null before
 * registration or once the referent has been collected.
 */
package com.callalin.core_ktx.core.android

import android.app.Application
import android.content.Context

import com.callalin.core_ktx.auth.NXPSessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.preference.NXPApplicationPreferences
import com.callalin.core_ktx.core.utils.NXPPackageUtil
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController

import java.lang.ref.WeakReference

object NXPApplicationManager : NXPContextInterface {
    private var weakApplication: WeakReference<Application>? = null
    private var weakBaseContext: WeakReference<Context>? = null

    val application: Application?
        get() = weakApplication?.get()
    override val baseContext: Context?
        get() = weakBaseContext?.get()
    override val applicationContext: Context?
        get() = application?.applicationContext

    /**
     * Class.forName initializes each class, which runs its static initializers. A class that is
     * absent from the classpath is only logged, so the remaining names are still attempted.
     */
    private fun loadClasses() =
        listOf(
            "kr.co.callalin.npaccount.stats.NXLog",
            "com.callalin.platform.ui.analytics.eventkeys.NUIEventKeys",
            NXPActivityLifecycleCallbackManager::class.java.name,
            NXPProcessLifecycleCallbackManager::class.java.name,
            "com.callalin.platform.nxads.NXAdsWrapper",
            "kr.co.callalin.npaccount.security.NXPNgsm",
            "com.callalin.platform.store.billing.OutOfAppPurchasesProcessor",
            "com.callalin.core_ktx.operate.userconsent.NXPUserConsent",
            "com.callalin.platform.ui.obd.NUIObd",
            "com.callalin.platform.ui.GameScaleSDKInitializer",
        ).forEach {
            try {
                Class.forName(it)
            } catch (exception: Exception) {
                ToyLog.d("Fail to loadClasses. className:$it, exceptionMessage:${exception.message}")
            }
        }

    fun onAttachBaseContext(application: Application) = onAttachBaseContext(application, null)
    fun onCreate(application: Application) {
        ToyLog.d("application onCreate()")
        // The reference is only replaced for a different Application, but initialize and the
        // callbacks run on every call.
        if (weakApplication?.get() != application) {
            weakApplication?.clear()
            weakApplication = WeakReference(application)
        }

        initialize(application)

        // Callbacks run after initialize, so they see preferences, config and session already set
        // up.
        NXPApplicationLifeCycleManager.onCreateApplication(application)
    }

    fun onAttachBaseContext(application: Application, base: Context? = null) {
        ToyLog.d("onAttachBaseContext(). baseContext: $base")
        // A null base, as from the one-argument overload, keeps any previously stored base
        // context.
        if(base != null) weakBaseContext = WeakReference(base)
        ToyLog.setupLogcatLogger(application.packageManager)
        loadClasses()
    }

    /**
     * NXPApplicationPreferences comes first because the config manager's initialize reads the
     * stored config from it. Passing NXPApplicationManager lets the default config reach contexts
     * through these weak references.
     */
    private fun initialize(application: Application) = application.applicationContext.run {
        NXPApplicationPreferences.initialize(this)
        NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager)
        NXPCommonPreferenceController.initialize(this)
        NXPCommonPreferenceController.getInstance().appVersionCode = NXPPackageUtil.getAppVersionCode(this)
        NXPSessionManager.initialize(this)
    }
}
