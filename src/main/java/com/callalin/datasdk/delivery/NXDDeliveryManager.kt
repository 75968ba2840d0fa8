/*
 * Forwards a log to the registered Observer as a serialized string after adding time-sync, country
 * and creation-date fields; when observer is null the call does nothing.
 */
package com.callalin.datasdk.delivery

import com.callalin.datasdk.log.NXPLog
import com.callalin.datasdk.util.NPAConvertUtil
import com.callalin.datasdk.util.NXDLogger

object NXDDeliveryManager {
    var observer: Observer? = null

    fun deliveryNXLog(
        logTime: Long,
        log: NXPLog,
        timeSync: Boolean,
        timeDiff: Long,
        countryName: String?,
    ) {
        observer?.let {
            try {
                // The map is copied, so the added keys stay out of log.log; createdate is logTime
                // shifted by timeDiff before formatting.
                val localLog: MutableMap<String?, Any?> = log.log.toMutableMap()
                localLog["timesync"] = timeSync
                localLog["countryname"] = countryName
                localLog["createdate"] = NPAConvertUtil.convertToTimeString(logTime + timeDiff)
                it.onDeliver(NPAConvertUtil.convertMapToString(localLog))
            } catch (e: Exception) {
                NXDLogger.e("Got an Error when nxlog serialize. stack : $e")
            }
        }
    }

    interface Observer {
        fun onDeliver(jsonString: String)
    }
}
