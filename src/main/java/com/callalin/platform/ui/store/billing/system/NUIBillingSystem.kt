/*
 * Defines what each billing backend must provide: a product lookup that reports failure through
 * Result, plus purchase and restore calls that return transactions.
 */
package com.callalin.platform.ui.store.billing.system

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIStoreTransaction

internal interface NUIBillingSystem {
    suspend fun getProducts(productIds: List<String>): Result<List<NUIStoreProduct>>

    /**
     * Failures come back inside the returned transaction's status and error.
     */
    suspend fun purchase(
        activity: Activity,
        params: NUIPurchaseParams,
        delegate: NUIStoreViewDelegate
    ): NUIStoreTransaction

    suspend fun restore(params: NUIRestoreParams): List<NUIStoreTransaction>
}
