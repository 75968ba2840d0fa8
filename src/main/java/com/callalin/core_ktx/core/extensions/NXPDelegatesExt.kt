package com.callalin.core_ktx.core.extensions

import kotlin.properties.Delegates
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * willSet receives the new value before the change, didSet receives the old value after it.
 */
inline fun <T> Delegates.observable(
    initialValue: T,
    crossinline willSet: (T) -> Unit = {},
    crossinline didSet: (T) -> Unit = {}
): ObservableProperty<T> {
    return object : ObservableProperty<T>(initialValue) {
        override fun beforeChange(property: KProperty<*>, oldValue: T, newValue: T): Boolean {
            willSet(newValue)
            // Returning true never vetoes a change, so willSet can only observe it. didSet runs
            // even when the new value equals the old one.
            return true
        }

        override fun afterChange(property: KProperty<*>, oldValue: T, newValue: T) {
            didSet(oldValue)
        }
    }
}
