/*
 * Background WorkManager job whose only effect is turning on the long-term connection flag in
 * NXPLivestream, then reporting success.
 */
package com.callalin.core_ktx.analytics.livestream

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

class NXPLongTermConnectionKeepWorker(applicationContext: Context, workerParams: WorkerParameters) :
    Worker(applicationContext, workerParams) {

    override fun doWork(): Result {
        // The flag is shared state that other code reads, and this worker never sets it back to
        // false.
        NXPLivestream.isLongTermConnectionKeep = true

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }
}
