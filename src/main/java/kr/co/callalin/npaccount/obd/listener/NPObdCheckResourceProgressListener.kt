package kr.co.callalin.npaccount.obd.listener

import kr.co.callalin.npaccount.obd.result.model.NPObdCheckResourceProgress

/**
 * Told each step of checkResource: files verified and the total.
 */
fun interface NPObdCheckResourceProgressListener {
    fun onProgress(progress: NPObdCheckResourceProgress)
}
