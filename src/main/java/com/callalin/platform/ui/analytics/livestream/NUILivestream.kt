/*
 * Exposes NXPLivestream's calls through a public object, passing arguments and Int results
 * straight through. Only subscribe adds a check: it does nothing unless NXToySessionManager
 * reports a valid session. The two register methods wrap a non-null callback in a lambda that
 * forwards the event name and body unchanged.
 */
package com.callalin.platform.ui.analytics.livestream

import android.content.Context

import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.analytics.livestream.NXPLivestream
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage

@ExcludeFromDocs
object NUILivestream {
    fun initialize(
        applicationContext: Context,
        livestreamUsage: NXPLivestreamUsage,
        countryCode: String,
        localeCode: String,
        runnable: Runnable
    ) {
        NXPLivestream.initialize(
            applicationContext,
            livestreamUsage,
            countryCode,
            localeCode,
            runnable
        )
    }

    fun subscribeSdkTarget(streamName: String): Int {
        return NXPLivestream.subscribeSdkTarget(streamName)
    }

    fun notifyConnectGame(worldID: String, channelID: String): Int {
        return NXPLivestream.notifyConnectGame(worldID, channelID)
    }

    fun unsubscribe(body: String): Int {
        return NXPLivestream.unsubscribe(body)
    }

    fun subscribe(body: String) {
        // With no valid session the call returns without subscribing. None of the other methods
        // check the session.
        if (NXToySessionManager.getInstance().validSession == null) return
        NXPLivestream.subscribe(body)
    }

    /**
     * A null callback is passed on as null. Otherwise a new lambda is passed that calls the given
     * callback with the same name and body.
     */
    fun registerEvent(key: String, resultCallback: ((String, String) -> Unit)?) {
        NXPLivestream.registerEvent(
            key,
            resultCallback?.let { callback ->
                { eventName: String, eventBody: String ->
                    callback.invoke(eventName, eventBody)
                }
            }
        )
    }

    /**
     * Uses the same wrapping as registerEvent, applied to SDK-target events.
     */
    fun registerSdkTargetEvent(key: String, resultCallback: ((String, String) -> Unit)?) {
        NXPLivestream.registerSdkTargetEvent(
            key,
            resultCallback?.let { callback ->
                { eventName: String, eventBody: String ->
                    callback.invoke(eventName, eventBody)
                }
            }
        )
    }
}
