/*
 * Default handler: its null session id skips bookmark calls, and surveys are ignored.
 */
package app.cloud

import model.KmmAppTestEvent

internal object NoOpActionHandler : ActionHandler {

    override val sessionId: Nothing?
        get() = null

    override fun onSurvey(event: KmmAppTestEvent) {
        // No-op
    }
}
