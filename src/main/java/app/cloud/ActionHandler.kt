package app.cloud

import model.KmmAppTestEvent
import model.KmmJob

/**
 * What the app-test event dispatcher hands its events to.
 */
interface ActionHandler {
    /** the session bookmarks are sent under; null sends none */
    val sessionId: String?

    fun onSurvey(event: KmmAppTestEvent)
}

/**
 * What the command manager hands the jobs of matched commands to.
 */
interface ActionHandler2 {
    fun onRecording(job: KmmJob, onRecordingFinished: (isOk: Boolean) -> Unit)

    fun onAlwaysOnRecording(job: KmmJob)

    fun onSurvey(job: KmmJob)

    fun onScreenCapture(job: KmmJob)
}

typealias ResultCallback = (Boolean, String?) -> Unit
typealias VoidCallback = () -> Unit
typealias BooleanCallback = (Boolean) -> Unit
