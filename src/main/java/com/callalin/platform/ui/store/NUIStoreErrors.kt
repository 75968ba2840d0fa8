/*
 * Defines the store's own numeric error codes and builds NUIStoreError values from them. The enums
 * group codes by where a failure arises: the billing order flow, inner delivery checks, the Google
 * store and the Samsung store. NUIStoreErrors pairs a code with a fixed description and can add a
 * failure reason and the underlying vendor or server error. The generic cases reuse codes from
 * NXPStoreErrorCodeConstants, NUIStoreErrorCodeConstants and NUIVendorErrorCodeConstants.
 */
package com.callalin.platform.ui.store

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.store.NXPStoreErrorCodeConstants

/**
 * Codes for failures in the order-state flow of a purchase or restore; each rawValue becomes the
 * code of the NUIStoreError built from it.
 */
internal enum class NUIBillingErrorCodeConstants(val rawValue: Int) {
    ParameterInvalid(100100),
    InvalidFailState(100101),
    InvalidTransactionState(100102),
    UnknownOrderState(100103),
    PaymentDeliveryError(100104),
    RestoreDeliveryError(100105),
    RestoreEmptyTransactions(100106),
    RestorePartialDeliveryError(100107),
}

/**
 * Codes raised while the delivery of a purchase is checked with the stamp server.
 */
internal enum class NUIStoreInnerErrorCodeConstants(val rawValue: Int) {
    CheckDeliveryForceStop(100300),
    InvalidDeliveryStatus(100301),
}

/**
 * Google store failures; googleStoreError puts the constant's name into the description, so
 * renaming a constant changes the text the game receives.
 */
internal enum class NUIGoogleStoreErrorCodeConstants(val rawValue: Int) {
    PurchasePendingTransaction(100400),
    ItemUnavailable(100401),
    Error(100402),
}

/**
 * Samsung store failures, turned into errors by samsungStoreError, which also puts the constant's
 * name into the description.
 */
internal enum class NUISamsungStoreErrorCodeConstants(val rawValue: Int) {
    InitializationError(100500),
    NotSupportCountry(100501),
    NetworkError(100502),
    ServiceUnavailable(100503),
    ItemUnavailable(100504),
    BlockedSuspiciousTransaction(100505),
    DeveloperError(100506),
    CertificationFailed(100507),
    UnexpectedError(100508),
    DisagreeRuntimePermission(100509),
    UnknownError(100510),
}

/**
 * The store's errors, each with its code; the vendors' and the stamp server's failures are
 * wrapped here.
 */
internal object NUIStoreErrors {
    /**
     * Every helper except stampError goes through here, so each code has one fixed description and
     * only failureReason and underlyingError vary. underlyingError is passed by name, so
     * NUIStoreError's other parameters keep their defaults.
     */
    private fun error(code: Int, description: String, failureReason: String? = null, underlyingError: Any? = null) =
        NUIStoreError(code, description, failureReason, underlyingError = underlyingError)

    /**
     * Keeps the stamp server's own code, text and detail instead of a store code, and keeps the
     * NXPError itself as the underlying error so callers can still inspect it.
     */
    fun stampError(error: NXPError) = NUIStoreError(error.errorCode, error.errorText, error.errorDetail, underlyingError = error)
    fun serverResponseInvalidError() = error(NXPStoreErrorCodeConstants.ServerResponseInvalid.rawValue, "Server response is invalid.")
    fun exceedRetryError() = error(NXPStoreErrorCodeConstants.ExceedRetry.rawValue, "Exceeded retry count.")
    /**
     * internalDesc becomes the failure reason; called with no argument, the reason is null.
     */
    fun unknownError(internalDesc: String? = null) = error(NXPStoreErrorCodeConstants.Unknown.rawValue, "Unknown error.", internalDesc)

    fun billingParameterInvalidError(failureReason: String) = error(NUIBillingErrorCodeConstants.ParameterInvalid.rawValue, "Billing parameter is invalid.", failureReason)
    /**
     * For a transaction that ended in the Failed state while no error was ever set on it.
     */
    fun billingInvalidFailStateError() = error(NUIBillingErrorCodeConstants.InvalidFailState.rawValue, "Failed with no error.")
    fun billingInvalidTransactionStateError(failureReason: String) = error(NUIBillingErrorCodeConstants.InvalidTransactionState.rawValue, "Invalid transaction state.", failureReason)
    fun billingUnknownOrderStateError() = error(NUIBillingErrorCodeConstants.UnknownOrderState.rawValue, "No order state to process.")

    fun innerCheckDeliveryForceStopError(failureReason: String, underlyingError: Any? = null) =
        error(NUIStoreInnerErrorCodeConstants.CheckDeliveryForceStop.rawValue, "Delivery check stopped.", failureReason, underlyingError)
    /**
     * The unexpected stamp status number goes into the failure reason, e.g. status 7 gives the
     * reason stampStatus:7.
     */
    fun innerInvalidDeliveryStatusError(status: Int) =
        error(NUIStoreInnerErrorCodeConstants.InvalidDeliveryStatus.rawValue, "Invalid delivery status.", "stampStatus:$status")

    fun storeInitializeFailError(failureReason: String) = error(NUIStoreErrorCodeConstants.InitializeFailed.rawValue, "Store initialization failed.", failureReason)
    fun storeNotSupportError(failureReason: String) = error(NUIStoreErrorCodeConstants.NotSupport.rawValue, "Not supported.", failureReason)

    /**
     * underlyingError is typed Any?, so a vendor's own error object can be kept as it is.
     */
    fun vendorPurchaseUserCancelError(failureReason: String? = null, underlyingError: Any? = null) =
        error(NUIVendorErrorCodeConstants.PurchaseUserCancel.rawValue, "User canceled.", failureReason, underlyingError)
    fun vendorItemNotConsumedError(underlyingError: Any? = null) =
        error(NUIVendorErrorCodeConstants.ItemNotConsumed.rawValue, "Item not consumed at vendor yet.", null, underlyingError)
    fun vendorParameterInvalidError(failureReason: String) = error(NUIVendorErrorCodeConstants.ParameterInvalid.rawValue, "Vendor parameter is invalid.", failureReason)
    fun vendorUnhandledError(failureReason: String, underlyingError: Any? = null) =
        error(NUIVendorErrorCodeConstants.Unhandled.rawValue, "Unhandled vendor error.", failureReason, underlyingError)
    fun vendorNotInitializedError(failureReason: String) = error(NUIVendorErrorCodeConstants.NotInitialized.rawValue, "Vendor is not initialized.", failureReason)
    fun vendorAnotherInProgressError(failureReason: String? = null) = error(NUIVendorErrorCodeConstants.AnotherInProgress.rawValue, "Another operation is in progress.", failureReason)
    fun vendorItemNotOwnedError(failureReason: String? = null, underlyingError: Any? = null) =
        error(NUIVendorErrorCodeConstants.ItemNotOwned.rawValue, "Item is not owned.", failureReason, underlyingError)
    fun vendorEmptyProductIdentifiersError(failureReason: String? = null) = error(NUIVendorErrorCodeConstants.EmptyProductIdentifiers.rawValue, "Product identifiers are empty.", failureReason)
    fun vendorUnregisteredProductError(failureReason: String? = null) = error(NUIVendorErrorCodeConstants.UnregisteredProduct.rawValue, "Product is not registered.", failureReason)
    fun vendorNotAvailableToPurchaseError(failureReason: String? = null, underlyingError: Any? = null) =
        error(NUIVendorErrorCodeConstants.NotAvailableToPurchase.rawValue, "Not available to purchase.", failureReason, underlyingError)

    /**
     * Example: ItemUnavailable gives code 100401 with the description "Google store error:
     * ItemUnavailable.".
     */
    fun googleStoreError(code: NUIGoogleStoreErrorCodeConstants, failureReason: String? = null, underlyingError: Any? = null) =
        error(code.rawValue, "Google store error: ${code.name}.", failureReason, underlyingError)

    /**
     * Example: NotSupportCountry gives code 100501 with the description "Samsung store error:
     * NotSupportCountry.".
     */
    fun samsungStoreError(code: NUISamsungStoreErrorCodeConstants, failureReason: String? = null, underlyingError: Any? = null) =
        error(code.rawValue, "Samsung store error: ${code.name}.", failureReason, underlyingError)
}
