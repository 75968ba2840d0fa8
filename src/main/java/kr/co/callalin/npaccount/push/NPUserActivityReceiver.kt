/*
 * Broadcast receiver that passes each received intent to a newly created NUIUserActivityDetection,
 * so nothing is kept between broadcasts.
 */
package kr.co.callalin.npaccount.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.push.NUIUserActivityDetection

@ExcludeFromDocs
internal class NPUserActivityReceiver :  BroadcastReceiver() {
    companion object {
        const val defaultCode = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        val userActivityDetection = NUIUserActivityDetection()
        userActivityDetection.onReceive(context, intent)
    }
}
