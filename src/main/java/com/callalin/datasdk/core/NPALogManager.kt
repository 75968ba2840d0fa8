package com.callalin.datasdk.core

import com.callalin.datasdk.network.NPANetwork
import com.callalin.datasdk.storage.NPALogRepositoryImpl
import com.callalin.datasdk.util.NPAConvertUtil

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Sends the stored logs. One background thread posts them oldest first, one at a time, and
 * deletes each after a successful post. The first failed post stops the run, and the rest stay
 * stored for the next one.
 */
class NPALogManager private constructor() {
    companion object {
        private val instance = NPALogManager()

        fun getInstance(): NPALogManager {
            return instance
        }
    }

    private val sender = Executors.newSingleThreadScheduledExecutor()

    /**
     * Queues a send run. Runs never overlap, so a log is not posted twice.
     */
    fun notifyLogSender() {
        sender.execute { sendStoredLogs() }
    }

    /**
     * Queues a send run that starts after delay, on the same thread as the others.
     */
    fun notifyLogSender(delay: Long, unit: TimeUnit) {
        sender.schedule({ sendStoredLogs() }, delay, unit)
    }

    private fun sendStoredLogs() {
        val repository = NPALogRepositoryImpl.getInstance()
        val timeManager = NPATimeManager.getInstance()
        while (true) {
            val record = repository.selectFirstLog() ?: return

            // As for exception logs, the creation time is shifted by the time difference known
            // at sending time.
            val log = JSONObject(record.log)
            log.put("countryname", NPALogInfo.getInstance().getCountryName())
            log.put("timesync", timeManager.isTimeSync())
            log.put("createdate", NPAConvertUtil.convertToTimeString(record.createTime + timeManager.getTimeDiff()))

            if (!NPANetwork.getInstance().postNxLog(log.toString(), NPALogSendWorker.getDomain())) {
                return
            }
            repository.deleteLog(record.id)
        }
    }
}
