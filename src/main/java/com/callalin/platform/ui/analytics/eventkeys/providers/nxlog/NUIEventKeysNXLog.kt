/*
 * Sends analytics events to NXLog as JSON strings. trackingEvent resolves the title to a key under
 * nxLogKey through NUIEventKeysKeyLoader. It routes the PURCHASE and 1stPurchase titles to
 * trackingPurchase, and for any other title it serialises the whole parameter map with
 * NXPJsonUtil. The purchase path renames the price and currency entries before sending.
 */
package com.callalin.platform.ui.analytics.eventkeys.providers.nxlog

import android.content.Context

import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.stat.NXPNXLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

internal object NUIEventKeysNXLog : NUIEventKeysProvider() {

    override fun trackingEvent(
        applicationContext: Context,
        eventTitle: String,
        parameters: Map<String, Any>
    ) {
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "nxLogKey")
        // A null or blank key ends the call without sending anything or writing a log line.
        if (!eventKey.isNullOrBlank()) {
            if (eventTitle == "PURCHASE"
                || eventTitle == "1stPurchase") {
                trackingPurchase(applicationContext, eventKey, parameters)
                return
            }

            // An empty map is sent as null rather than being serialised.
            val customParams: String? = if (parameters.isNotEmpty()) {
                NXPJsonUtil.toJsonString(parameters)
            } else {
                null
            }

            ToyLog.dd("[NXLog] tracking event - eventKey : $eventKey, parameters :\n$parameters")
            NXPNXLog.sendNXLog(eventKey, customParams)
        }
    }

    override fun trackingPurchase(
        applicationContext: Context,
        eventKey: String,
        parameters: Map<String, Any>
    ) {
        // Without both value and currency, nothing is sent.
        if (parameters.containsKey("value") && parameters.containsKey("currency")) {
            // NXLog expects the price and currency under its own key names
            var newParameters = parameters.toMutableMap()
            // The price is stored as its string form, so 9.99 becomes "9.99", while currency keeps
            // its original type. The old keys are removed so that only the renamed ones reach the
            // JSON.
            newParameters["itemunitprice"] = parameters["value"].toString()
            newParameters["currencycode"] = parameters["currency"] as Any
            newParameters.remove("value")
            newParameters.remove("currency")

            ToyLog.dd("[NXLog] tracking purchase - eventKey : $eventKey, parameters :\n$newParameters")
            NXPNXLog.sendNXLog(eventKey, NXPJsonUtil.toJsonString(newParameters))
        }

    }


}
