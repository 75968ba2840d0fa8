package com.callalin.platform.ui.store

import android.content.Context

import androidx.annotation.StringRes

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.store.NXPStampErrorCodeConstants
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants
import com.callalin.platform.ui.Resources2
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Builds NUIStoreError values whose messages come from string resources when a context is given.
 * With a null context, the English fallback passed to localizedString is used instead.
 */
internal class NUIStoreLocalizedErrors(private val context: Context? = null) {

    /**
     * Uses the billing code, not the store code that parameterInvalid uses, though both share the
     * same message resource.
     */
    fun billingInvalidParameter(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIBillingErrorCodeConstants.ParameterInvalid.rawValue,
            errorMessage = localizedString(Resources2.string.npres_common_invalid_parameter,
                "Billing Parameter is Invalid." ),
            failureReason = failureReason,
            etc = error
        )
    }

    fun billingPaymentDeliveryError(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIBillingErrorCodeConstants.PaymentDeliveryError.rawValue,
            errorMessage = localizedString(Resources2.string.npres_store_delivery_failed_message,
                "Delivery failed." ),
            failureReason = failureReason,
            etc = error
        )
    }

    /**
     * Shares its message with billingPaymentDeliveryError, so only errorCode tells a restore
     * failure from a payment failure.
     */
    fun billingRestoreDeliveryError(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIBillingErrorCodeConstants.RestoreDeliveryError.rawValue,
            errorMessage = localizedString(Resources2.string.npres_store_delivery_failed_message,
                "Delivery failed." ),
            failureReason = failureReason,
            etc = error
        )
    }

    /**
     * A restore that found nothing is reported through the error type with its own code.
     */
    fun billingRestoreEmptyTransactions(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIBillingErrorCodeConstants.RestoreEmptyTransactions.rawValue,
            errorMessage = localizedString(
                Resources2.string.npres_store_delivery_empty_transactions_message,
                "Empty Transactions."
            ),
            failureReason = failureReason,
            etc = error
        )
    }

    fun billingRestorePartialDeliveryError(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIBillingErrorCodeConstants.RestorePartialDeliveryError.rawValue,
            errorMessage = localizedString(Resources2.string.npres_store_delivery_partial_failed_message,
                "Partial delivery failed." ),
            failureReason = failureReason,
            etc = error
        )
    }

    /**
     * Success is reported through the error type too: errorCode 0, with no failureReason or etc.
     */
    fun billingDeliverySuccess(): NUIStoreError {
        return NUIStoreError(
            errorCode = 0,
            errorMessage = localizedString(Resources2.string.npres_store_delivery_success_message,
                "Delivery succeed." ),
        )
    }

    fun billingOoapDeliveryRequested(): NUIStoreError {
        return NUIStoreError(
            errorCode = 0,
            errorMessage = localizedString(
                Resources2.string.npres_store_ooap_delivery_requested_message,
                "Your request has been completed."
            ),
        )
    }

    /**
     * The failureReason is fixed here, so callers cannot override it.
     */
    fun googlePurchasePendingTransactionError(error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction.rawValue,
            errorMessage = localizedString(Resources2.string.npres_store_pending_purchase_for_google_message,
                "Pending transaction." ),
            failureReason = "The purchase is in a PENDING state.",
            etc = error
        )
    }

    /**
     * Takes its code from AuthErrorCode rather than a store enum, so it matches auth failures
     * elsewhere.
     */
    fun invalidUser(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = AuthErrorCode.InvalidAuth.value,
            errorMessage = localizedString(Resources2.string.npres_common_need_to_login,
                "Not logged in user." ),
            failureReason = failureReason,
            etc = error
        )
    }

    fun parameterInvalid(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NXPStoreErrorCodeConstants.ParameterInvalid.rawValue,
            errorMessage = localizedString(Resources2.string.npres_common_invalid_parameter,
                "Parameter is Invalid." ),
            failureReason = failureReason,
            etc = error
        )
    }

    fun stampNFDSPaymentBlockError(error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NXPStampErrorCodeConstants.NfdsPaymentBlock.rawValue,
            errorMessage = localizedString(Resources2.string.npres_stamp_nfds_payment_block_message,
                "Payment Blocked." ),
            etc = error
        )
    }

    /**
     * The message talks of consumption while the failureReason talks of ownership. Both describe
     * the same vendor state.
     */
    fun vendorItemNotConsumedError(error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue,
            errorMessage = localizedString(Resources2.string.npres_store_not_consumed_item_message,
                "Item not consumed at vendor yet." ),
            failureReason = "Failure to purchase since item is already owned.",
            etc = error
        )
    }

    fun vendorPurchaseUserCancelError(failureReason: String? = null, error: Any? = null): NUIStoreError {
        return NUIStoreError(
            errorCode = NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue,
            errorMessage = localizedString(
                Resources2.string.npres_store_canceled_purchase_message,
                "User canceled." ),
            failureReason = failureReason,
            etc = error
        )
    }

    /**
     * The string is looked up through the context from NUILocaleManager.localizedContext, not the
     * raw context. Every caller passes an explicit English fallback.
     */
    @Suppress("SameParameterValue")
    private fun localizedString(@StringRes key: Int, s: String = ""): String {
        context?.let {
            NUILocaleManager.localizedContext(it).getString(key)?.let { text -> return text }
        }
        return s
    }
}
