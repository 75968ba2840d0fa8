package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.model.NPObdValidateResourceProgress

/**
 * Told each step of validateResource: files verified and the total.
 */
fun interface NPObdValidateResourceProgressListener {
    fun onProgress(progress: NPObdValidateResourceProgress)
}
