/*
 * Runs a purchase and returns a pair of an error and the transaction. Without a valid session, it
 * returns at once with a Failed transaction over params.products that holds the error. Otherwise
 * NUIBillingHandler.purchase runs with the session's userId, impl's systemType and impl as
 * delegate. If impl.initialize fails instead, it builds a Failed transaction in place of the
 * purchase. For delivery version 1 the transaction's own error is handed back as it is, and
 * nothing is logged. For other versions the error, success included, is mapped to a localized
 * store error, logged under purchase_result and returned beside the untouched transaction.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import android.content.Context
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.store.NXPStampErrorCodeConstants
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants
import com.callalin.platform.ui.store.billing.NUIBillingHandler
import com.callalin.platform.ui.store.model.NUIBillingTransactionType
import com.callalin.platform.ui.store.model.NUIPurchaseParams
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionFinalStatus
import kotlinx.coroutines.CoroutineScope

internal class PurchaseBody(
    private val activity: Activity,
    private val impl: NUIStoreClientImpl,
    private val params: NUIPurchaseParams
) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<NUIStoreError?, NUIStoreTransaction> {
        val context = activity.applicationContext

        val session = NXToySessionManager.getInstance().validSession
        // invalid session
        if (session == null) {
            val error = NUIStoreLocalizedErrors(context).invalidUser(failureReason = "not logged in user.")
            return Pair(
                error,
                NUIStoreTransaction(
                    status = NUIStoreTransactionFinalStatus.Failed,
                    products = params.products,
                    error = error
                )
            )
        }

        // initialize error
        val impl = impl
        // Unlike the session check, an initialization failure does not return early. The
        // return@fold only supplies the fold's value, so the Failed transaction still goes through
        // the version check, the error mapping and the logging below.
        val purchaseTransaction = impl.initialize(context).fold(
            onSuccess = {
                val handler = NUIBillingHandler()
                handler.purchase(
                    activity = activity,
                    params = params.copy(
                        userId = session.userId,
                        systemType = impl.systemType
                    ),
                    delegate = impl
                )
            },
            onFailure = {
                return@fold NUIStoreTransaction(
                    status = NUIStoreTransactionFinalStatus.Failed,
                    products = params.products,
                    error = it as NUIStoreError
                )
            }
        )

        // delivery version 1: the transaction's own error is returned as is
        if (impl.deliveryVersion == 1) {
            return Pair(purchaseTransaction.error, purchaseTransaction)
        }

        val localizedErrors = NUIStoreLocalizedErrors(context)
        // The transaction's error decides the result first. A null error is accepted only for the
        // two completed states below.
        val error = when (val purchaseError = purchaseTransaction.error) {
            // Pairing type with status lets one branch accept a Subscription at PaymentCompleted
            // and a Purchase at Finished. A Purchase that is only at PaymentCompleted with no
            // error falls to the unknown-error branch.
            null -> when (purchaseTransaction.type to purchaseTransaction.status) {
                NUIBillingTransactionType.Subscription to NUIStoreTransactionFinalStatus.PaymentCompleted,
                NUIBillingTransactionType.Purchase to NUIStoreTransactionFinalStatus.Finished -> {
                    localizedErrors.billingDeliverySuccess()
                }

                else -> {
                    // 'error' must always be non-null.
                    NUIStoreErrors.unknownError(
                        internalDesc = "Internal Logic Error. Error cannot be nil."
                    )
                }
            }

            else -> when (purchaseError.code) {
                // A user cancel keeps the vendor's failure reason and also wraps the source error.
                NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue -> {
                    localizedErrors.vendorPurchaseUserCancelError(
                        failureReason = purchaseError.failureReason,
                        wrappedError = purchaseError
                    )
                }

                NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue -> {
                    localizedErrors.vendorItemNotConsumedError(
                        wrappedError = purchaseError
                    )
                }

                // Android Only Error
                NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction.rawValue -> {
                    localizedErrors.googlePurchasePendingTransactionError(
                        wrappedError = purchaseError
                    )
                }

                // This is the same grouping as in entitlement delivery: retry exhaustion, a user
                // force stop or an invalid delivery status become one wrapped payment-delivery
                // error.
                NXPStoreErrorCodeConstants.ExceedRetry.rawValue,
                // delivery user force stop
                NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.rawValue,
                NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.rawValue -> {
                    localizedErrors.billingPaymentDeliveryError(
                        wrappedError = purchaseError
                    )
                }

                // stamp error - NFDS Payment Block
                NXPStampErrorCodeConstants.NfdsPaymentBlock.rawValue -> {
                    localizedErrors.stampNFDSPaymentBlockError(
                        wrappedError = purchaseError
                    )
                }

                else -> purchaseError
            }
        }
        // Only the mapped error is logged. The returned transaction keeps its own error, which may
        // differ from the first element of the pair.
        impl.sendNXLogForResult(flowKey = "purchase_result", result = error)
        return Pair(error, purchaseTransaction)
    }
}
