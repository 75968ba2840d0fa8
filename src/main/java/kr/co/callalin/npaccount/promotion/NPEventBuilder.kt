/*
 * Opens the platform event builder for an activity and reports each outcome to the optional
 * listener as an NPEventBuilderResult. The result code and error message pass through unchanged.
 * The meta string, pid and link type are bundled only when at least one of them holds a value.
 */
package kr.co.callalin.npaccount.promotion

import android.app.Activity
import com.callalin.platform.ui.board.NUIEventBuilder
import kr.co.callalin.npaccount.listener.NPEventBuilderListener
import kr.co.callalin.npaccount.promotion.model.NPEventBuilderInfo
import kr.co.callalin.npaccount.promotion.result.NPEventBuilderResult

object NPEventBuilder {
    fun showEventBuilder(
        activity: Activity,
        eventBuilderInfo: NPEventBuilderInfo,
        listener: NPEventBuilderListener?
    ) {
        NUIEventBuilder.showEventBuilder(activity, eventBuilderInfo) { resultCode, errorMessage, metaString, pid, linkType ->
            val meta =
                if (metaString?.isNotEmpty() == true || pid?.isNotEmpty() == true || linkType != 0) {
                    // Reached when any one value is present: for example, linkType 2 with empty
                    // meta and a null pid still builds a set.
                    NPEventBuilderResult.ResultSet().apply {
                        this.meta = metaString
                        this.pid = pid
                        this.linkType = linkType
                    }
                } else {
                    // Empty or null meta, a null or empty pid and linkType 0 give a null result
                    // rather than an empty set.
                    null
                }

            // With a null listener the outcome is dropped.
            listener?.onResult(
                NPEventBuilderResult(
                    resultCode = resultCode,
                    errorMessage = errorMessage,
                    result = meta
                )
            )
        }
    }
}
