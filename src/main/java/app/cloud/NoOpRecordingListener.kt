/*
 * ActionHandler2 implementation that ignores every recording, screen-capture and survey job;
 * onRecording never calls its onRecordingFinished callback.
 */
package app.cloud

import model.KmmJob

internal class NoOpRecordingListener : ActionHandler2 {
    override fun onRecording(job: KmmJob, onRecordingFinished: (isOk: Boolean) -> Unit) {
        // No-op
    }

    override fun onAlwaysOnRecording(job: KmmJob) {
        // No-op
    }

    override fun onScreenCapture(job: KmmJob) {
        // No-op
    }

    override fun onSurvey(job: KmmJob) {
        // No-op
    }
}
