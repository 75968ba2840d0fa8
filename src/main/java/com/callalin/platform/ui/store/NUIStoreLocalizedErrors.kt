/*
 * Builds NUIStoreError values for billing, vendor, store, stamp and auth outcomes, each pairing a
 * numeric code from one of several code enums with a user-facing description. Every factory fills
 * the description through localizedString, which reads a string resource through
 * NUILocaleManager's localized context when a Context was given and otherwise falls back to a
 * built-in English text. Callers pass their own failureReason and wrapped underlying error, except
 * in the factories that set the reason themselves.
 */
package com.callalin.platform.ui.store

import android.content.Context

import androidx.annotation.StringRes

import com.callalin.core.auth.AuthErrorCode
import com.callalin.core_ktx.store.NXPStampErrorCodeConstants
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants
import com.callalin.platform.ui.R
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * With no context, every description comes out as the English fallback text, so the resource keys
 * are read only when a Context is supplied.
 */
internal class NUIStoreLocalizedErrors(private val context: Context? = null) {

    fun billingInvalidParameter(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIBillingErrorCodeConstants.ParameterInvalid.rawValue,
            errorDescription = localizedString(R.string.npres_common_invalid_parameter,
                "Billing Parameter is Invalid." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    /**
     * Shares its message resource with billingRestoreDeliveryError, so only the code tells a
     * payment delivery failure apart from a restore delivery failure.
     */
    fun billingPaymentDeliveryError(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIBillingErrorCodeConstants.PaymentDeliveryError.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_failed_message,
                "Delivery failed." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    /**
     * Restore counterpart of billingPaymentDeliveryError, differing only in the
     * RestoreDeliveryError code.
     */
    fun billingRestoreDeliveryError(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIBillingErrorCodeConstants.RestoreDeliveryError.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_failed_message,
                "Delivery failed." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    fun billingRestoreEmptyTransactions(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIBillingErrorCodeConstants.RestoreEmptyTransactions.rawValue,
            errorDescription = localizedString(
                R.string.npres_store_delivery_empty_transactions_message,
                "Empty Transactions."
            ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    fun billingRestorePartialDeliveryError(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIBillingErrorCodeConstants.RestorePartialDeliveryError.rawValue,
            errorDescription = localizedString(R.string.npres_store_delivery_partial_failed_message,
                "Partial delivery failed." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    /**
     * Reports a successful delivery through the error type: the code is 0 and no failure reason or
     * underlying error is set.
     */
    fun billingDeliverySuccess(): NUIStoreError {
        return NUIStoreError(
            code = 0,
            errorDescription = localizedString(R.string.npres_store_delivery_success_message,
                "Delivery succeed." ),
        )
    }

    /**
     * Also carries code 0, here with the Ooap delivery-requested message.
     */
    fun billingOoapDeliveryRequested(): NUIStoreError {
        return NUIStoreError(
            code = 0,
            errorDescription = localizedString(
                R.string.npres_store_ooap_delivery_requested_message,
                "Your request has been completed."
            ),
        )
    }

    /**
     * The failure reason is fixed to a PENDING-state text, so callers can supply only the
     * underlying error.
     */
    fun googlePurchasePendingTransactionError(wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIGoogleStoreErrorCodeConstants.PurchasePendingTransaction.rawValue,
            errorDescription = localizedString(R.string.npres_store_pending_purchase_for_google_message,
                "Pending transaction." ),
            failureReason = "The purchase is in a PENDING state.",
            underlyingError = wrappedError
        )
    }

    /**
     * Takes its code from the auth error codes rather than a store enum, and uses the
     * need-to-login message.
     */
    fun invalidUser(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = AuthErrorCode.InvalidAuth.value,
            errorDescription = localizedString(R.string.npres_common_need_to_login,
                "Not logged in user." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    /**
     * Uses the same message resource as billingInvalidParameter but the store's ParameterInvalid
     * code; only the fallback text differs.
     */
    fun parameterInvalid(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NXPStoreErrorCodeConstants.ParameterInvalid.rawValue,
            errorDescription = localizedString(R.string.npres_common_invalid_parameter,
                "Parameter is Invalid." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    /**
     * Sets no failure reason; only the code, message and wrapped error are filled.
     */
    fun stampNFDSPaymentBlockError(wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NXPStampErrorCodeConstants.NfdsPaymentBlock.rawValue,
            errorDescription = localizedString(R.string.npres_stamp_nfds_payment_block_message,
                "Payment Blocked." ),
            underlyingError = wrappedError
        )
    }

    /**
     * Fixes the failure reason to an already-owned item text and uses the vendor ItemNotConsumed
     * code, 100201.
     */
    fun vendorItemNotConsumedError(wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue,
            errorDescription = localizedString(R.string.npres_store_not_consumed_item_message,
                "Item not consumed at vendor yet." ),
            failureReason = "Failure to purchase since item is already owned.",
            underlyingError = wrappedError
        )
    }

    fun vendorPurchaseUserCancelError(failureReason: String? = null, wrappedError: Any? = null): NUIStoreError {
        return NUIStoreError(
            code = NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue,
            errorDescription = localizedString(
                R.string.npres_store_canceled_purchase_message,
                "User canceled." ),
            failureReason = failureReason,
            underlyingError = wrappedError
        )
    }

    /**
     * Resolves key against the locale chosen by NUILocaleManager when context is present and
     * returns that text; with a null context it returns s, which is empty if the caller omits it.
     */
    @Suppress("SameParameterValue")
    private fun localizedString(@StringRes key: Int, s: String = ""): String {
        context?.let {
            NUILocaleManager.localizedContext(it).getString(key)?.let { text -> return text }
        }
        return s
    }
}
