/*
 * Forwards analytics events, user IDs and deep links to marketing-tool providers chosen from a
 * server event-keys response. The object's init block registers an application callback that runs
 * initializeEventKeys on the main dispatcher. Until that succeeds, events are buffered by title
 * and the latest deep-link intent is kept. Once the providers are set up, the user ID, the held
 * intent and the buffered events are replayed, followed by an "AppLaunch" event. Purchases also
 * drive a per-user "1stPurchase" event, based on a stored purchase-history count.
 */
package com.callalin.platform.ui.analytics.eventkeys

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.callalin.core_ktx.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core_ktx.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.android.NXPApplicationLifeCycleManager
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.utils.NXPPackageUtil as NXPackageUtil
import com.callalin.core_ktx.analytics.eventkeys.NXPEventKeys
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode
import com.callalin.core_ktx.core.log.model.Analytics
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApiService
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProviders
import com.callalin.platform.ui.store.NUIStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object NUIEventKeys {
    /**
     * Becomes true only after getEventKeys returns the SUCCESS code; trackingEvent and deepLink
     * use it to choose between buffering and forwarding.
     */
    private var isInitialized = false

    /**
     * Stays null before initialization, or if getProviders returns null; every forwarding call
     * then does nothing.
     */
    private var providers: List<NUIEventKeysProvider>? = null

    /**
     * Empty means no user has been set, so getUserIdentifier falls back to other identifiers.
     */
    private var userID: String = ""

    /**
     * Only one intent is held; each new intent before initialization replaces the previous one.
     */
    private var deeplinkIntent: Intent? = null

    /**
     * Keyed by title, so a repeated title before initialization replaces the earlier parameters:
     * two "Login" events leave one entry.
     */
    private val stackedEvent = mutableMapOf<String, Map<String, Any>>()

    /**
     * Registered only inside initializeEventKeys, so activities created before that point never
     * reach this adapter.
     */
    private val lifeCycleCallbackAdapter = object : NXPActivityLifecycleCallbackAdapter() {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (!isInitialized) {
                deeplinkIntent = activity.intent
            } else {
                deepLink(activity.applicationContext, activity.intent)
            }
        }
    }

    private val applicationLifecycleCallback = NXPApplicationLifeCycleManager.ApplicationLifecycleCallbacks { application ->
        CoroutineScope(Dispatchers.Main).launch {
            initializeEventKeys(application.applicationContext)
        }
    }

    init {
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(applicationLifecycleCallback)
    }

    @JvmOverloads
    fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any> = emptyMap()) {
        // Blank titles are dropped, and titles arriving before initialization are buffered rather
        // than sent to providers.
        when {
            eventTitle.isBlank() -> {
                ToyLog.dd("trackingEvent failed : eventTitle is empty.")
                return
            }
            !isInitialized -> {
                pushEventToStack(eventTitle, parameters)
                return
            }
        }

        providers?.forEach { provider ->
            provider.trackingEvent(applicationContext, eventTitle, parameters)
        }

        // Exact, case-sensitive match; the first-purchase check runs after the normal PURCHASE
        // event has been forwarded.
        if (eventTitle == "PURCHASE") {
            trackingFirstPurchaseEvent(applicationContext, parameters)
        }
    }

    /**
     * The order is the explicit userID, then the stored advertising ID, then the literal
     * "android_id". For example, an empty userID and a null advertising ID give "android_id".
     */
    private fun getUserIdentifier(): String = when {
        userID.isNotBlank() -> userID
        else -> {
            val adId = NXToyCommonPreferenceController.getInstance().advertisingId
            if (adId.isNullOrBlank()) "android_id" else adId
        }
    }

    private suspend fun initializeEventKeys(context: Context) {
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)
        NXToyCommonPreferenceController.getInstance().appId = NXPackageUtil.getApplicationId(context)
        NXPEventKeys().getEventKeys().onSuccess { response ->
            if (response.errorCode != NXToyErrorCode.SUCCESS.code) {
                ToyLog.e(
                    category = Analytics.EVENT_KEYS,
                    message = "initializeEventKeys getEventInfo failed : errorCode is ${response.errorCode}"
                )
                return
            }

            NUIEventKeysKeyLoader.setEventKeys(response)

            // Every provider is initialized before isInitialized is set.
            providers = NUIEventKeysProviders.getProviders(response.result?.marketingTool).also { providers ->
                providers?.forEach { provider ->
                    provider.initializeEventKeys(context)
                }
            }
            // This must come before the calls below, since they check the flag; otherwise the
            // intent would be stored again and "AppLaunch" would be buffered instead of sent.
            isInitialized = true

            // getUserIdentifier never returns a blank value, so this call always passes the blank
            // check in setUserID.
            setUserID(context, getUserIdentifier())
            deepLink(context, deeplinkIntent)
            // Buffered events reach the providers before "AppLaunch".
            sendStackedEvents(context)

            trackingEvent(
                context,
                eventTitle = "AppLaunch",
                parameters = mapOf(
                        "toyserviceid" to NXPApplicationConfigManager.getInstance().serviceId,
                        "apppushflag" to NotificationManagerCompat.from(context).areNotificationsEnabled().toString()
                )
            )
        }.onFailure {
            // The failure is cast to NXPError to read its errorCode.
            val error = it as NXPError
            ToyLog.e(
                category = Analytics.EVENT_KEYS,
                message = "initializeEventKeys getEventInfo failed : errorCode is ${error.errorCode}"
            )
        }
    }

    /**
     * Counts as a first purchase only when the stored count for this guid is exactly 0.
     */
    private fun isFirstPurchase(guid: String): Boolean {
        return NXToyCommonPreferenceController.getInstance().getPurchaseHistories(guid) == 0
    }

    private fun pushEventToStack(eventTitle: String, parameters: Map<String, Any>) {
        stackedEvent[eventTitle] = parameters
    }

    private fun sendStackedEvents(applicationContext: Context) {
        stackedEvent.forEach { (eventTitle, parameters) ->
            providers?.forEach { provider ->
                provider.trackingEvent(applicationContext, eventTitle, parameters)
            }
        }
    }

    private fun trackingFirstPurchaseEvent(applicationContext: Context, parameters: Map<String, Any>) {
        // Without a valid session, the guid is "0", so all purchases made without a session share
        // one history slot.
        val guid = NXToySessionManager.getInstance().getValidSession()?.userId ?: "0"

        if (isFirstPurchase(guid)) {
            // The count is set to 1 before forwarding, so later PURCHASE events for the same guid
            // do not send "1stPurchase" again.
            NXToyCommonPreferenceController.getInstance().setPurchaseHistories(guid, 1)
            ToyLog.it(
                category = Analytics.EVENT_KEYS,
                integrationTestCode = NXPIntegrationTestCode.EventKeys,
                "trackingEvent. eventTitle : 1stPurchase"
            )
            providers?.forEach { provider ->
                provider.trackingEvent(applicationContext, "1stPurchase", parameters)
            }
        }
    }

    fun deepLink(applicationContext: Context, intent: Intent?) {
        if (!isInitialized) {
            deeplinkIntent = intent
        } else {
            providers?.forEach { provider ->
                provider.deepLink(applicationContext, intent)
            }
        }
    }

    fun setPurchaseHistories(guid: String) {
        // Fetches only while the local count is 0 and stores the number of histories returned. For
        // example, 3 histories make later purchases skip "1stPurchase". The request runs
        // asynchronously on IO, so a PURCHASE tracked before it finishes still sees 0.
        if (isFirstPurchase(guid)) {
            CoroutineScope(Dispatchers.IO).launch {
                NXPStampApiService().purchaseHistories(
                    NXPStampApi.Sdk(NXPStampApi.SdkApi.PurchaseHistories(NUIStore.ticket, guid))
                ).onSuccess { response ->
                    NXToyCommonPreferenceController.getInstance().setPurchaseHistories(guid, response.histories.size)
                }.onFailure {
                    val error = it as NXPError
                    ToyLog.e(category = Analytics.EVENT_KEYS, "Get purchase histories failed : ${error.errorText} (${error.errorCode})")
                }
            }
        }
    }

    fun setUserID(applicationContext: Context, userID: String) {
        when {
            userID.isBlank() -> {
                ToyLog.dd("setUserID failed : userID is empty.")
                return
            }
        }
        // Stored even before initialization, when there are no providers yet; initializeEventKeys
        // then passes this value on through getUserIdentifier.
        this.userID = userID
        providers?.forEach { provider ->
            provider.setUserID(applicationContext, userID)
        }
    }
}
