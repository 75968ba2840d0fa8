/*
 * Forwards the app's analytics calls to Firebase Analytics. trackingEvent looks up the Firebase
 * key for an event title through NUIEventKeysKeyLoader. It sends the PURCHASE title to
 * trackingPurchase, and for any other title it copies the parameter map into a Bundle for
 * logEvent. The purchase path logs only when both value and currency are present. Each call
 * fetches the FirebaseAnalytics instance from the given context, and the object keeps no state of
 * its own.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.firebaseanalytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

internal object NUIEventKeysFirebaseAnalytics : NUIEventKeysProvider() {
    override fun setUserID(applicationContext: Context, userID: String) {
        // An empty ID skips the call entirely rather than being passed on to Firebase.
        if (userID.isNotEmpty()) {
            FirebaseAnalytics.getInstance(applicationContext).setUserId(userID)
        }
    }

    override fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any>
    ) {
        // A null or blank key means the title has no mapping under fAKey; only a debug line is
        // written and nothing is sent.
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "fAKey")
        if (!eventKey.isNullOrBlank()) {

            // The check compares the title, not the resolved key, and trackingPurchase receives
            // the resolved key. Only the exact title PURCHASE takes this path here.
            if (eventTitle == "PURCHASE") {
                trackingPurchase(applicationContext, eventKey, parameters)
                return
            }

            // Entries whose value is none of the listed types are dropped silently. A Float is
            // widened, so 1.5f is stored through putDouble as 1.5. An empty map sends null instead
            // of an empty Bundle.
            val customParams: Bundle? = if (parameters.isNotEmpty()) {
                Bundle().apply {
                    parameters.forEach { (key, value) ->
                        when (value) {
                            is String -> this.putString(key, value)
                            is Int -> this.putInt(key, value)
                            is Double -> this.putDouble(key, value)
                            is Float -> this.putDouble(key, value.toDouble())
                            is Long -> this.putLong(key, value)
                            is Boolean -> this.putBoolean(key, value)
                            else -> {}
                        }
                    }
                }
            } else {
                null
            }

            ToyLog.dd("[FirebaseAnalytics] tracking event - eventKey : $eventKey, parameters :\n$parameters")
            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, customParams)
        } else {
            ToyLog.dd("[FirebaseAnalytics] trackingEvent failed : eventKey is empty.")
        }

    }

    override fun trackingPurchase(
        applicationContext: Context,
        eventKey: String,
        parameters: Map<String, Any>
    ) {

        // Both keys must be present, otherwise the purchase is neither logged nor sent.
        if (parameters.containsKey("value") && parameters.containsKey("currency")) {
            val customParams = Bundle().apply {
                parameters.forEach { (key, value) ->
                    when {
                        // This branch is checked first, so the value entry is always stored as a
                        // double from getDoublePurchaseValue, whatever its type was. Other entries
                        // follow the same type rules as trackingEvent.
                        key == "value" -> putDouble(key, getDoublePurchaseValue(value))
                        value is String -> putString(key, value)
                        value is Int -> putInt(key, value)
                        value is Double -> putDouble(key, value)
                        value is Float -> putDouble(key, value.toDouble())
                        value is Long -> putLong(key, value)
                        value is Boolean -> putBoolean(key, value)
                        else -> {}
                    }
                }
            }

            ToyLog.dd("[FirebaseAnalytics] tracking purchase - eventKey : $eventKey, parameters :\n$parameters")
            FirebaseAnalytics.getInstance(applicationContext).logEvent(eventKey, customParams)
        }
    }
}
