package com.callalin.datasdk.core

/**
 * Holds the SDK's current state. It is 0 until the SDK starts, and a higher number is a later
 * stage of startup.
 */
class NPAStateManager private constructor() {
    companion object {
        private val instance = NPAStateManager()

        fun getInstance(): NPAStateManager {
            return instance
        }
    }

    @Volatile
    private var currentState: Int = 0

    fun getCurrentState(): Int {
        return currentState
    }

    fun setCurrentState(state: Int) {
        currentState = state
    }
}
