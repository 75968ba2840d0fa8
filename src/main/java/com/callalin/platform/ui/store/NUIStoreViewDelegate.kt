/*
 * Declares suspending dialogs shown over an activity: one yields a selected quantity as
 * Result<Int>, and the other yields only success or failure.
 */
package com.callalin.platform.ui.store

import android.app.Activity

internal interface NUIStoreViewDelegate {
    suspend fun showMultiQuantitySelectionDialog(activity: Activity, activityMarginStamp: Int): Result<Int>
    suspend fun showMultiQuantityPaymentCautionDialog(activity: Activity, activityMarginStamp: Int): Result<Unit>
}
