/*
 * Tracks the OBD API step the process has reached and allows one step at a time, each only after
 * its prerequisite steps. A caller runs begin with a step and an optional required state. On
 * success the state becomes InFlight, holding the state it replaced. The caller then calls success
 * to move on, or rollback to restore the held state. A failed prerequisite check resets to New.
 */
package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

@ExcludeFromDocs
internal object NUIObdStateMachine {
    /**
     * Each state reports its Step, so begin and success compare progress by Step.index whatever
     * the concrete state type is.
     */
    internal sealed class State {
        abstract val step: Step

        data object New : State() {
            override val step: Step = Step.NEW
        }

        data object Initialize : State() {
            override val step: Step = Step.INITIALIZE
        }

        data object CheckBuildVersion : State() {
            override val step: Step = Step.CHECK_BUILD_VERSION
        }

        data object CheckResource : State() {
            override val step: Step = Step.CHECK_RESOURCE
        }

        /**
         * Marks a step as running; prev keeps the state begin replaced so rollback, or success on
         * a backward move, can restore it.
         */
        data class InFlight(
            override val step: Step,
            val prev: State,
        ) : State()
    }

    /**
     * Defines the strict ordering of execution steps.
     * The `index` value represents the expected progression.
     */
    internal enum class Step(val index: Int) {
        NEW(-1),
        INITIALIZE(0),
        CHECK_BUILD_VERSION(1),
        /**
         * Steps that have no State object of their own, such as this one and DOWNLOAD_RESOURCE
         * onward, can appear only as the step of an InFlight state.
         */
        CHECK_RESOURCE_VERSION(2),
        CHECK_RESOURCE(3),
        DOWNLOAD_RESOURCE(4),
        VALIDATE_RESOURCE(5),
        GET_RESOURCE_PATH(6),
        WIFI_CONNECTED_NOTIFICATION(7),
        OPEN_STORE(8),
        REMOVE_ALL_RESOURCE(9),
        GET_EXECUTION_INFO(10)
    }

    @Volatile
    private var state: State = State.New

    /**
     * Set through setApplicationContext; begin reads it to localize error messages, so an error
     * return before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context

    /**
     * Attempts to transition to the `InFlight` state for the given step.
     * Fails if the system is already busy or if the `required` constraints are not met.
     */
    fun begin(step: Step, required: State? = null): NUIError {
        val current = state

        if (current is State.InFlight) {
            return NUIError(
                code = NUIObdErrorCode.ApiAlreadyRunning.code,
                message = NUILocaleManager.localizedContext(applicationContext)
                    .getString(R.string.npres_common_api_integration_error),
                detail = "Now running ${current.step}. Can't start $step. current=$current",
            )
        }
        // Example: current Initialize (index 0) with required CheckBuildVersion (index 1) fails
        // because 0 < 1, so the state goes back to New and the code is CheckBuildVersionNotCalled.
        if (required != null && current.step.index < required.step.index) {
            reset()
            return NUIError(
                code = when (current) {
                    is State.New -> NUIObdErrorCode.Uninitialized.code
                    is State.Initialize -> NUIObdErrorCode.CheckBuildVersionNotCalled.code
                    is State.CheckBuildVersion -> NUIObdErrorCode.CheckResourceNotCalled.code
                    else -> NUIObdErrorCode.DownloadManifestFailed.code
                },
                message = NUILocaleManager.localizedContext(applicationContext)
                    .getString(R.string.npres_common_api_integration_error),
                detail = "Step $step requires $required but current=$current",
            )
        }
        state = State.InFlight(step, current)
        return NUIError(NUIObdErrorCode.Success.code, "")
    }

    /**
     * Explicitly sets the state to a specific value.
     */
    fun reset(to: State = State.New) {
        ToyLog.dd("Reset state : $to")
        state = to
    }

    /**
     * Reverts the state to the `prev` state saved in the `InFlight` state.
     * Returns `true` if successful.
     */
    fun rollback(): Boolean {
        val current = state as? State.InFlight
        return if (current != null) {
            ToyLog.dd("Rollback state : ${current.prev}")
            state = current.prev
            true
        } else {
            ToyLog.e(OBD.OBD, "Not in InFlight state. Current status is $state.")
            false
        }
    }

    fun setApplicationContext(context: Context) {
        applicationContext = context
    }

    /**
     * Marks the current step as completed and transitions to the `next` state.
     */
    fun success(step: Step, next: State) {
        val current = state as? State.InFlight
        // This is also true when the state is not InFlight at all, since current is then null;
        // either way progress drops back to New.
        if (current?.step != step) {
            ToyLog.e(OBD.OBD, "State mismatch: Expected to be in flight for '$step', but was in state '$state'.")
            reset()
            return
        }
        // A next state earlier than the one held before begin restores that state instead: prev
        // CheckResource (3) with next CheckBuildVersion (1) leaves CheckResource.
        if (current.prev.step.index > next.step.index) {
            rollback()
            return
        }
        ToyLog.dd("Next state : $next")
        state = next
    }
}
