/*
 * Reports finished once Clock time since construction exceeds the action's option duration.
 */
package app.cloud

import model.KmmJob
import time.Clock

internal class ActionTimer(
    private val action: KmmJob? = null
) {
    private val createdAt: Long = Clock.now()
    fun isFinished(): Boolean {
        // A null action counts as finished immediately, which EMPTY relies on.
        return if (action == null) true else (Clock.now() - createdAt) > action.action.option.duration
    }

    companion object {
        val EMPTY: ActionTimer = ActionTimer()
    }
}
