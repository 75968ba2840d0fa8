/*
 * Declares hooks to clear transactions for a context and to simulate an out-of-app payment for a
 * product, given a success flag, returning a Boolean.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context

interface NUIStoreTestSupportClientInterface {
    suspend fun clearTransactions(context: Context)
    suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, success: Boolean): Boolean
}
