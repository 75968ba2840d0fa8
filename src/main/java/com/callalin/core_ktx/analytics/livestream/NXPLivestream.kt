package com.callalin.core_ktx.analytics.livestream

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPProcessLifecycleCallbackManager
import com.callalin.core_ktx.core.android.NXPProcessLifecycleObserver
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.session.NXPToySessionObserver
import com.callalin.core.session.NXToySession
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPPackageUtil as NXPackageUtil
import com.callalin.core_ktx.analytics.livestream.model.NXPUserConnectionStatus
import com.callalin.core_ktx.core.android.NXPDevice
import com.callalin.core_ktx.core.extensions.orEmptyJsonString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.games.GameIdentifiers
import com.callalin.platform.games.GameIdentifiersObserver
import com.callalin.platform.games.Games
import com.callalin.platform.inface.livestream.NXPLivestreamAndroid
import com.callalin.platform.inface.livestream.NXPUserPreference
import com.callalin.platform.inface.livestream.listener.NXPEventListener
import com.callalin.platform.inface.livestream.listener.NXPSdkTargetListener
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage

/**
 * NXPLivestream class
 */
@ExcludeFromDocs
object NXPLivestream {
    /**
     * Livestream success
     * This value means livestream success.
     */
    private const val LS_SUCCESS = 1

    /**
     * Livestream fail
     * This value means livestream fail.
     */
    private const val LS_FAIL = 0

    /**
     * Livestream authentication type
     * This value means livestream authentication type.
     */
    private const val LS_AUTH_TYPE_NP_TOKEN = "np_token"

    /**
     * OS type
     * OS type
     */
    private const val OS_TYPE_ANDROID = 1

    /**
     * Unique work name of the long term connection keep worker
     */
    private const val UNIQUE_CONNECTION_KEEP_WORKER =
        "unique_long_term_connection_keep_worker"

    /**
     * User ID
     * User ID
     */
    private var userId: String = ""

    /**
     * NP token
     * NP token
     */
    private var npToken: String = ""

    /**
     * Is long term connection keep
     * Is long term connection keep
     */
    var isLongTermConnectionKeep: Boolean = false
        set(value) {
            // Setting true pushes a fresh status so the server sees userType 1. Setting false only
            // stores the value and reports nothing.
            field = value
            if (value) {
                updateUserConnectionStatus()
            }
        }

    /**
     * Application context
     * Application context
     */
    @SuppressLint("StaticFieldLeak")
    internal var applicationContext: Context? = null

    /**
     * Livestream usage
     * Livestream usage
     */
    internal var livestreamUsage: NXPLivestreamUsage? = null

    /**
     * Event listener map
     * Event listener map
     */
    private val eventListenerMap: MutableMap<String, ((String, String) -> Unit)?> = mutableMapOf()

    /**
     * SDK target listener map
     * SDK target listener map
     */
    private val sdkTargetListenerMap: MutableMap<String, ((String, String) -> Unit)?> = mutableMapOf()

    /**
     * Event listener
     * Event listener
     */
    internal val eventListener = NXPEventListener { eventName, body ->
        when (eventName) {
            "sdk::error" -> {
                // An SDK error is handled by reconnecting. It is never forwarded to the listeners
                // registered through registerEvent.
                disconnect()
                connect()
            }

            else -> {
                // Listeners always run on the main thread. filterNotNull copies the values into a
                // new list first, so a callback that calls registerEvent does not change the list
                // being iterated.
                CoroutineScope(Dispatchers.Main).launch {
                    eventListenerMap.values.filterNotNull()
                        .forEach { it.invoke(eventName, body) }
                }
            }
        }
    }

    /**
     * SDK Target EventListener
     * SDK Target EventListener
     */
    internal val sdkTargetListener = NXPSdkTargetListener { sdkName, body ->
        CoroutineScope(Dispatchers.Main).launch {
            sdkTargetListenerMap.values.filterNotNull()
                .forEach { it.invoke(sdkName, body) }
        }
    }

    /**
     * Process lifecycle observer
     * Process lifecycle observer
     */
    internal val processLifecycleObserver = object : NXPProcessLifecycleObserver {
        override fun onPause() {
            ToyLog.dd("Livestream processLifecycleObserver : onPause")

            // Disconnect only when IM is in use and the connection is active (1). The keep worker
            // is cancelled first so it cannot run while in the background.
            if (!getUseIM() || NXPLivestreamAndroid.IsActive() != 1) return

            cancelLongTermConnectionKeepWorker()
            disconnect()
        }

        override fun onResume() {
            ToyLog.dd("Livestream processLifecycleObserver : onResume")

            // Reconnect only when inactive (0), then restart the keep worker's delay.
            if (!getUseIM() || NXPLivestreamAndroid.IsActive() != 0) return

            connect()
            startLongTermConnectionKeepWorker()
        }
    }

    /**
     * Session observer
     * Session observer
     */
    internal val sessionObserver = object : NXPToySessionObserver {
        override fun onChange(session: NXToySession?) {
            if (session == null) {
                // A null session means logout. Subscriptions are dropped, the user is reset, an
                // empty token is attached, and the keep worker is cancelled.
                NXPLivestreamAndroid.ClearSubscribeList()
                userId = ""
                authenticationToken("")
                cancelLongTermConnectionKeepWorker()
            } else {
                // User is changed.
                if (userId != session.userId) {
                    // Subscriptions belong to the previous user, so they are cleared before the
                    // new user id is adopted.
                    NXPLivestreamAndroid.ClearSubscribeList()
                    userId = session.userId
                }

                if (npToken != session.nptoken) {
                    authenticationToken(session.nptoken)
                }

                updateUserConnectionStatus()
            }
        }

        override fun onUpdate(session: NXToySession) {
            if (npToken != session.nptoken) {
                authenticationToken(session.nptoken)
            }

            updateUserConnectionStatus()
        }
    }

    /**
     * GameIdentifier observer
     * GameIdentifier observer
     */
    internal val gameIdentifiers = GameIdentifiersObserver { gameIdentifiers ->
        updateUserConnectionStatus(gameIdentifiers)
    }

    /**
     * Store market types
     */
    private enum class Market(val id: Int) {
        /**
         * Google
         * Google
         */
        GOOGLE(1),

        /**
         * One
         * One
         */
        ONE(3),

        /**
         * Samsung
         * Samsung
         */
        SAMSUNG(5)
        /**
         * The semicolon ends the entry list. An enum needs it before any other member.
         */
        ;

        companion object {
            /**
             * Get market enum
             * Get market enum
             *
             * @param marketName market name
             * @return Market
             */
            fun valueOrDefault(marketName: String?): Market {
                // The match ignores case, so "samsung" gives SAMSUNG (5). A null or unknown store
                // type falls back to GOOGLE (1).
                return entries.firstOrNull {
                    it.name.equals(marketName, true)
                } ?: GOOGLE
            }
        }
    }

    /**
     * Get is use IM
     *
     * @return true: use IM, false: not use IM
     */
    internal fun getUseIM(): Boolean {
        return livestreamUsage?.useIM == 1
    }

    /**
     * Get is use KPI
     * Get is use KPI
     */
    internal fun getUseKpi(): Boolean {
        // KPI counts only when IM is also enabled. useKpi == 1 alone is not enough.
        return livestreamUsage != null && getUseIM() && livestreamUsage!!.useKpi == 1
    }


    /**
     * Set authentication token
     * Set authentication token
     */
    internal fun authenticationToken(token: String) {
        if (!getUseIM()) return

        // npToken changes only when AttachAuth succeeds. After a failure the stored token still
        // differs from the session token, so the next session change or update tries again.
        if (LS_SUCCESS != NXPLivestreamAndroid.AttachAuth(
                LS_AUTH_TYPE_NP_TOKEN, token
            )
        ) return

        // An empty token (logout, or the first attach during initialize) does not start the keep
        // worker.
        if (token.isNotEmpty()) {
            startLongTermConnectionKeepWorker()
        }
        npToken = token
    }

    /**
     * Update user connection status
     * Update the user connection status.
     */
    private fun updateUserConnectionStatus(gameIdentifiers: GameIdentifiers = Games.getInstance()) {
        // Status is sent only with KPI enabled and a valid session. Otherwise nothing is reported.
        if (!getUseKpi()) return

        NXToySessionManager.getInstance().validSession?.let { session ->
            val market = Market.valueOrDefault(NXPApplicationConfigManager.getInstance().storeType)
            val status = NXPUserConnectionStatus(
                gsPid = gameIdentifiers.characterID ?: "",
                isKeep = if (isLongTermConnectionKeep) 1 else 0,
                gcid = gameIdentifiers.worldID ?: "",
                gsid = gameIdentifiers.nxcmdServerID ?: "",
                channelId = gameIdentifiers.channelID ?: "",
                clientVersion = applicationContext?.let { NXPackageUtil.getAppVersionCode(it).toString() }.orEmpty(),
                memType = session.serverMemType,
                platformUserId = session.memId ?: "",
                country = NXPDevice.getCountry().countryCode,
                language = NXPDevice.getLocale().localeCode,
                toyServiceId = NXPApplicationConfigManager.getInstance().serviceId,
                appId = NXToyCommonPreferenceController.getInstance().appId,
                uuid = NXToyCommonPreferenceController.getInstance().uuid,
                uuid2 = NXToyCommonPreferenceController.getInstance().uuid2,
                adid = NXToyCommonPreferenceController.getInstance().advertisingId
            )

            // The token is never logged. Only its presence shows as "****".
            ToyLog.dd(
                "[UpdateUserConnectionStatus: ${status.gsPid}]\n - " +
                        "UserID : ${session.userId}\n - " +
                        "Token : ${if (session.nptoken.isNullOrEmpty()) "" else "****"}\n - " +
                        "AdditionalProperties: $status"
            )

            // LS integration
            NXPLivestreamAndroid.UpdateUserConnectionStatus(
                serviceId = NXPApplicationConfigManager.getInstance().serviceId,
                userId = session.userId,
                nptoken = session.nptoken,
                worldId = gameIdentifiers.worldID ?: "",
                gsMkType = OS_TYPE_ANDROID,
                gsMemNo = market.id,
                aliasLt = session.signUpCountry ?: "",
                addProperties = NXPJsonUtil.toJsonString(status).orEmptyJsonString()
            )
        }
    }

    /**
     * Start long term connection keep worker
     * Keep the long term connection.
     */
    private fun startLongTermConnectionKeepWorker() {
        // applicationContext is set only by initialize with IM enabled. Until then, scheduling
        // does nothing.
        if (applicationContext == null) {
            ToyLog.dd("The context is not initialized.")
            return
        }

        if (!getUseKpi()) return

        // Each schedule resets the flag to false. Because the setter reports only on true, this
        // reset sends no status.
        isLongTermConnectionKeep = false
        if (NXToySessionManager.getInstance().validSession != null) {
            // The delay is 24 hours in the Live environment and 1 hour in all others.
            val delayAmount =
                if (NXPApplicationConfigManager.getInstance().serverEnvironment ==
                    NXPApplicationConfigInterface.ServerEnvironment.Live
                ) 24L else 1L
            ToyLog.dd("Start long-term connection keep worker.")
            val oneTimeWorkRequest =
                OneTimeWorkRequest.Builder(NXPLongTermConnectionKeepWorker::class.java)
                    .setInitialDelay(delayAmount, TimeUnit.HOURS)
            // REPLACE keeps at most one pending worker under this name. Each call restarts the
            // full delay.
            WorkManager.getInstance(applicationContext!!)
                .enqueueUniqueWork(
                    UNIQUE_CONNECTION_KEEP_WORKER,
                    ExistingWorkPolicy.REPLACE,
                    oneTimeWorkRequest.build()
                )
        }
    }

    /**
     * Cancel long term connection keep worker
     * Cancel the long term connection keeper worker.
     */
    internal fun cancelLongTermConnectionKeepWorker() {
        if (applicationContext == null) {
            ToyLog.dd("The context is not initialized.")
            return
        }

        // The flag is cleared without pushing a status update, for the same reason as in the start
        // method.
        isLongTermConnectionKeep = false

        ToyLog.dd("Cancel long-term connection keep worker.")
        WorkManager.getInstance(applicationContext!!)
            .cancelUniqueWork(UNIQUE_CONNECTION_KEEP_WORKER)
    }

    /**
     * Livestream initialize
     * Initialize the livestream system.
     *
     */

    fun initialize(
        applicationContext: Context,
        livestreamUsage: NXPLivestreamUsage,
        countryCode: String,
        localeCode: String,
        runnable: Runnable
    ) {
        // Setup runs on the IO dispatcher. The runnable always runs on the main thread afterwards,
        // whether setup succeeded, failed or was skipped.
        CoroutineScope(Dispatchers.IO).launch {
            val useKpi = getUseKpi()
            this@NXPLivestream.livestreamUsage = livestreamUsage

            if (getUseIM()) {
                // The context is stored only when IM is used, so the worker methods stay no-ops
                // otherwise.
                this@NXPLivestream.applicationContext = applicationContext
                if (!getUseKpi() && useKpi) {
                    NXPLivestreamAndroid.ClearUserConnectionStatus()
                    cancelLongTermConnectionKeepWorker()
                }

                NXPProcessLifecycleCallbackManager.getInstance()
                    .addProcessLifecycleObserver(processLifecycleObserver)
                NXToySessionManager.getInstance().addToySessionObserver(sessionObserver)
                Games.getInstance().addGameIdentifiersChangeObserver(gameIdentifiers)

                // Initialize livestream user preference.
                NXPUserPreference.initialize(applicationContext)
                NXPLivestreamAndroid.apply {
                    registerListener(eventListener)
                    registerSdkTargetListener(sdkTargetListener)
                }
                // Connect and attach the initial empty token only when ConfigSetup returns
                // LS_SUCCESS.
                if (LS_SUCCESS != configSetup(applicationContext, countryCode, localeCode)) {
                    ToyLog.dd("Fail to livestream config setup.")
                } else {
                    connect()
                    authenticationToken("")
                }
            } else {
                // With IM disabled, a connection left active by an earlier initialize is closed.
                if (NXPLivestreamAndroid.IsActive() == 1) {
                    NXPLivestreamAndroid.Disconnect()
                }
            }

            withContext(Dispatchers.Main) {
                runnable.run()
            }
        }
    }

    /**
     * Livestream config setup
     * Setup the livestream.
     *
     * @param applicationContext Application context.
     */
    internal fun configSetup(
        applicationContext: Context,
        countryCode: String,
        localeCode: String
    ): Int {
        val result = NXPLivestreamAndroid.ConfigSetup(
            serviceId = NXPApplicationConfigManager.getInstance().serviceId,
            targetId = NXToyCommonPreferenceController.getInstance().uuid.replace("-", "").uppercase(
                Locale.ROOT
            ),
            os = "android",
            hardware = "mobile",
            appId = NXPackageUtil.getApplicationId(applicationContext),
            env = if (NXPApplicationConfigManager.getInstance().serverEnvironment ==
                NXPApplicationConfigInterface.ServerEnvironment.Live
            ) "live" else "test"
        )

        // Country and locale are applied even when ConfigSetup did not succeed.
        NXPLivestreamAndroid.apply {
            SetCountry(countryCode)
            SetLocale(localeCode)
        }

        return result
    }

    /**
     * Connect to the livestream server.
     * Connect to the livestream server.
     */
    internal fun connect() {
        if (!getUseIM()) return

        NXPLivestreamAndroid.Connect()
    }

    /**
     * Disconnect from livestream server.
     * Disconnect from livestream server.
     */
    private fun disconnect() {
        if (!getUseIM()) return

        NXPLivestreamAndroid.Disconnect()
    }

    /**
     * Notify connect to game.
     * Notify connect to game.
     *
     * @param worldID World id
     * @param channelID Channel id.
     * @return Result of notification
     */
    fun notifyConnectGame(worldID: String, channelID: String): Int {
        // Returns 0, the same value as LS_FAIL, when IM is off or the connection is inactive.
        if (!getUseIM() || NXPLivestreamAndroid.IsActive() == 0) return 0
        return NXPLivestreamAndroid.NotifyConnectGame(
            gameId = NXPApplicationConfigManager.getInstance().serviceId,
            worldId = worldID,
            channelId = channelID
        ).also { ToyLog.dd("NotifyConnectGame result : $it") }
    }

    /**
     * Livestream register event
     * Register the event.
     *
     * @param key Livestream registration key.
     * @param resultCallback Result callback
     */
    fun registerEvent(key: String, resultCallback: ((String, String) -> Unit)?) {
        // A null callback removes the key. A non-null callback adds or replaces it. A null
        // callback for an unknown key does nothing, so this path never stores null.
        if (eventListenerMap.containsKey(key)) {
            /**
             * Replace or remove existing listener
             */
            resultCallback?.let {
                eventListenerMap[key] = it
            } ?: eventListenerMap.remove(key)

        } else {
            /**
             * Add new listener
             */
            resultCallback?.let {
                eventListenerMap[key] = it
            }
        }
    }

    /**
     * Livestream register SDK target event
     * Register the SDK target event.
     *
     * @param key Livestream registration key.
     * @param resultCallback Result callback
     */
    fun registerSdkTargetEvent(key: String, resultCallback: ((String, String) -> Unit)?) {
        // The same rules as registerEvent apply: null removes, non-null adds or replaces.
        if (sdkTargetListenerMap.containsKey(key)) {
            /**
             * Replace or remove existing listener
             */
            resultCallback?.let {
                sdkTargetListenerMap[key] = it
            } ?: sdkTargetListenerMap.remove(key)

        } else {
            /**
             * Add new listener
             */
            resultCallback?.let {
                sdkTargetListenerMap[key] = it
            }
        }
    }

    /**
     * Subscribe event stream
     * Subscribe to the livestream.
     *
     * @param body Stream body
     * @return Result of subscribe
     */
    fun subscribe(body: String): Int {
        // Returns 0 without calling the SDK when IM is off or the connection is inactive.
        if (!getUseIM() || NXPLivestreamAndroid.IsActive() == 0) return 0

        return NXPLivestreamAndroid.SubscribeStream(streamName = body)
            .also {
                ToyLog.dd("SubscribeLivestream result : $it")
            }
    }

    /**
     * Unsubscribe event stream
     * Unsubscribe to the livestream.
     *
     * @param body Stream body
     * @return Result of unsubscribe
     */
    fun unsubscribe(body: String): Int {
        if (!getUseIM() || NXPLivestreamAndroid.IsActive() == 0) return 0
        return NXPLivestreamAndroid.UnsubscribeStream(streamName = body)
            .also { ToyLog.dd("UnsubscribeLivestream result : $it") }
    }

    /**
     * Subscribe SDK Target event stream
     * Subscribe to the SDK Target livestream.
     *
     * @param streamName Stream name
     * @return Result of subscribe
     */
    fun subscribeSdkTarget(streamName: String): Int {
        // Unlike subscribe, this checks only IM usage, not whether the connection is active.
        if (!getUseIM()) return 0

        return NXPLivestreamAndroid.SubscribeStreamSdkTarget(streamName = streamName)
            .also { ToyLog.dd("SubscribeStreamSdkTarget result : $it") }
    }

}
