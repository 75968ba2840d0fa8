package com.callalin.platform.ui.analytics.eventkeys.providers

import android.content.Context
import android.content.Intent

/**
 * A marketing tool that event keys are tracked to.
 */
internal abstract class NUIEventKeysProvider {
    open fun initializeEventKeys(applicationContext: Context) {}

    open fun setUserID(applicationContext: Context, userID: String) {}

    open fun deepLink(applicationContext: Context, intent: Intent?) {}

    abstract fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)

    abstract fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>)

    /**
     * A purchase's value as the tools log it, whether it came as a number or as text.
     */
    protected fun getDoublePurchaseValue(value: Any): Double = (value as? Number)?.toDouble() ?: value.toString().toDoubleOrNull() ?: 0.0
}
