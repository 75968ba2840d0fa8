/*
 * Sends store requests to a billing system chosen by store system type, checking the input first
 * and showing a loading indicator around purchase and restore. Each call builds a new system
 * through getSystem: the Gamania type gets a Gamania system wrapping a universal one, and every
 * other type gets the universal system directly. getProducts reports bad input as a Result
 * failure, while purchase reports it as a Failed transaction.
 */
package com.callalin.platform.ui.store.billing

import android.app.Activity
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.NUIStoreLog
import com.callalin.platform.ui.store.NUIStoreViewDelegate
import com.callalin.platform.ui.store.billing.system.NUIBillingGamaniaSystem
import com.callalin.platform.ui.store.billing.system.NUIBillingSystem
import com.callalin.platform.ui.store.billing.system.NUIBillingUniversalSystem
import com.callalin.platform.ui.store.model.NUIStoreProduct
import com.callalin.platform.ui.store.model.NUIProductsParams
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreSystemType
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionFinalStatus
import com.callalin.platform.ui.store.ui.NUILoadingProgressBar

internal class NUIBillingHandler {

    private fun getSystem(systemType: NUIStoreSystemType): NUIBillingSystem {
        return when (systemType) {
            NUIStoreSystemType.Gamania -> {
                // The Gamania system is given a new universal system as its constructor argument.
                NUIBillingGamaniaSystem(NUIBillingUniversalSystem())
            }
            else -> {
                NUIBillingUniversalSystem()
            }
        }
    }

    suspend fun getProducts(params: NUIProductsParams): Result<List<NUIStoreProduct>> {
        NUIStoreLog.dd("getProducts params:${params}")

        // Duplicates are removed before trimming, so ids that differ only by spaces can both
        // remain: ["a", " a", ""] becomes the set {"a", " a", ""}, then ["a", "a", ""] after
        // trimming, then ["a", "a"] after filtering.
        val productIdentifiers = params.productIds.toSet()
            .map { it.trim() }
            .filter { it.isNotEmpty() }

        // A list that is empty or holds only blank ids fails here, before any system is created.
        if (productIdentifiers.isEmpty()) {
            return Result.failure(
                NUIStoreErrors.billingParameterInvalidError(
                    "ProductIdentifiers is empty."
                )
            )
        }

        val system = getSystem(params.systemType)
        return system.getProducts(productIdentifiers)
    }

    suspend fun purchase(
        activity: Activity,
        params: NUIPurchaseParams,
        delegate: NUIStoreViewDelegate
    ): NUIStoreTransaction {
        NUIStoreLog.dd("purchase params:${params}")

        // Only a single product reaches a billing system; zero products or more than one give a
        // Failed transaction that still carries the given products.
        return when (params.products.size) {
            0 -> {
                NUIStoreTransaction(
                    status = NUIStoreTransactionFinalStatus.Failed,
                    products = params.products,
                    error = NUIStoreErrors.billingParameterInvalidError(
                        "transaction.products is empty."
                    )
                )
            }
            1 -> {
                val progressBar = NUILoadingProgressBar()
                // The indicator is shown only while the system call is running and is hidden once
                // it returns.
                progressBar.show(activity)

                val system = getSystem(params.systemType)
                val responseTransaction = system.purchase(activity, params, delegate)

                progressBar.hide()

                NUIStoreLog.dd("callback purchase. transaction:${responseTransaction}")
                responseTransaction
            }
            else -> {
                NUIStoreTransaction(
                    status = NUIStoreTransactionFinalStatus.Failed,
                    products = params.products,
                    error = NUIStoreErrors.storeNotSupportError("Payment in mobile does not support MP(Multi Products).")
                )
            }
        }
    }

    suspend fun restore(
        activity: Activity?,
        params: NUIRestoreParams
    ): List<NUIStoreTransaction> {
        NUIStoreLog.dd("restore params:${params}")

        // The activity is passed to show as it is, even though it may be null.
        val progressBar =
            if (params.showProgressIndicator) {
                NUILoadingProgressBar().apply {
                    show(activity)
                }
            } else {
                null
            }

        val system = getSystem(params.systemType)
        // Only the params reach the system; the activity is used for the indicator alone.
        val responseTransactions = system.restore(params)

        progressBar?.hide()

        return responseTransactions
    }
}
