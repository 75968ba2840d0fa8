/*
 * Adapts a Kotlin lambda to a lifecycle Observer. Equality and hash are based on the wrapped
 * function, so two adapters built around the same lambda instance compare equal. That lets a new
 * adapter wrapping the same lambda match one that was registered earlier.
 */
package com.callalin.platform.ui.obd

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

internal class NUIObdObserverAdapter<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            this.getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.getFunctionDelegate().hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}
