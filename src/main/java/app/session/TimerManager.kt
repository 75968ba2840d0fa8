/*
 * Runs named repeating coroutine jobs on one shared Default-dispatcher scope and keeps them in a
 * map by id, so they can be checked and cancelled. runTimer launches a loop only when no
 * uncancelled job is stored under the id, cancelTimer cancels the job and drops its entry, and
 * runSuspendFun launches an untracked one-off job.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object TimerManager {

    private val scope = CoroutineScope(Job() + Dispatchers.Default)
    private val timers = mutableMapOf<String, Job>()

    private fun launchJob(block: suspend CoroutineScope.() -> Unit): Job = scope.launch { block() }

    private fun findTimer(id: String): Job? = timers[id]

    fun cancelTimer(id: String) {
        findTimer(id)?.cancel()
        timers.remove(id)
    }

    fun isTimerRunning(id: String): Boolean {
        // An id with no entry, or whose job is cancelled, counts as not running.
        return findTimer(id)?.let { !it.isCancelled } ?: false
    }

    fun runSuspendFun(block: suspend CoroutineScope.() -> Unit) {
        launchJob { block() }
    }

    fun runTimer(
        id: String,
        initialDelay: Long,
        delay: Long,
        block: suspend CoroutineScope.() -> Unit
    ) {
        if (isTimerRunning(id)) {
            return
        }

        // This clears any cancelled leftover entry before the new job replaces it.
        cancelTimer(id)

        // Runs block after initialDelay, then repeatedly every delay ms while active
        val timer = launchJob {
            delay(initialDelay)
            // cancelTimer makes isActive false and also interrupts either delay, which ends the
            // loop.
            while (isActive) {
                block()
                delay(delay)
            }
        }.apply { start() }

        timers[id] = timer
    }

}
