/*
 * Started service with no binding whose one job is onTaskRemoved: when the app's task is removed
 * while the service runs, it cancels the download work through NUIObd.workerCancel and then stops
 * itself.
 */
package com.callalin.platform.ui.obd.worker

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.obd.NUIObd

/**
 * Task 종료를 감지하고 전파받기 위한 Service
 */
internal class NUIObdTaskSwipeDetectorService : Service() {
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        ToyLog.dd("[SwipeDetector] Task removed, initiating cleanup and stopping download.")
        NUIObd.workerCancel(context = applicationContext, isTaskRemoved = true)
        stopSelf()
    }
}
