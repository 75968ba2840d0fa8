package example

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.localization.NXPLocaleManager
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import com.callalin.platform.ui.store.NUIStore
import com.callalin.platform.ui.obd.NUIObd
import com.callalin.platform.ui.obd.NUIObdStateMachine
import com.callalin.platform.games.Games
import kr.co.callalin.npaccount.NPAccount
import kr.co.callalin.npaccount.auth.inappaccount.NPInAppAccount
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.PlatformStandInServer
import standin.StandInConfig

/**
 * The host's part of the example game: it starts the stand-in server, points the configuration at
 * it, creates the game's Activity and gets NPAccount, as a game does.
 */
class ExampleHost : AutoCloseable {
    val server = PlatformStandInServer()
    val activity: ExampleGameActivity
    val account: NPAccount

    init {
        // A new process: the SDK's singletons start again.
        NPAccount.finalizer.finalize()
        NXPLocaleManager.finalizer.finalize()
        NXPProviderManager.finalizer.finalize()
        NUIObdStateMachine.reset()
        NUIObd.initializeProperty()
        // and the game has entered no world yet.
        Games::class.java.declaredFields.filter { it.type == String::class.java }.forEach { it.isAccessible = true; it.set(Games.getInstance(), null) }
        NUIStore.dispose()
        NPInAppAccount::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The game's build (version code 100) and its WorkManager, as the test WorkManager gives it:
        // an in-memory database, tasks run at once.
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionCode = 100
        WorkManagerImpl.setDelegate(WorkManagerImpl(application, Configuration.Builder().setExecutor(SynchronousExecutor()).setDefaultProcessName(android.app.Application.getProcessName()).build(), WorkManagerTaskExecutor(SynchronousExecutor()), true))
        NXPApplicationManager.onAttachBaseContext(application)
        // As the game's Application does: its base context attached, then created.
        NXPApplicationManager.onAttachBaseContext(RuntimeEnvironment.getApplication())
        NXPApplicationManager.onCreate(RuntimeEnvironment.getApplication())
        NXPApplicationConfigManager.getInstance().setApplicationConfig(StandInConfig(server.url))
        activity = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        account = NPAccount.getInstance(activity)
    }

    /**
     * Runs [call] and waits, running the main thread's work, until it hands back a value.
     */
    fun <T> await(seconds: Int = 10, call: (callback: (T) -> Unit) -> Unit): T? {
        var value: T? = null
        call { value = it }
        waitUntil(seconds) { value != null }
        return value
    }

    /** how the user answers the terms screen a sign-in shows: agree (true), disagree (false), or not (null) */
    var termsAnswer: Boolean? = true

    private val terms by lazy { ExampleTerms(this) { job, value -> println("[$job] $value") } }

    /**
     * Waits, running the main thread's work, until [done] holds; a sign-in's terms screen is
     * answered meanwhile as [termsAnswer] says.
     */
    fun waitUntil(seconds: Int = 10, done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            termsAnswer?.let { terms.answer(it) }
            Thread.sleep(20)
        }
        return done()
    }

    override fun close() {
        // The game's background work ends before its process does.
        val running = WorkQuery.Builder.fromStates(listOf(WorkInfo.State.RUNNING)).build()
        waitUntil { WorkManager.getInstance(activity).getWorkInfos(running).get().isEmpty() }
        server.close()
    }
}
