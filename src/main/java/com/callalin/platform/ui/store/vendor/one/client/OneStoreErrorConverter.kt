/*
 * Maps a ONE store IapResult to the store's error type. Every result carries a VendorError that
 * keeps the code and message as "code: message".
 */
package com.callalin.platform.ui.store.vendor.one.client

import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseClient
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.VendorError

/**
 * Turns ONE store's response codes into the store's errors.
 */
internal object OneStoreErrorConverter {
    fun convertCode(result: IapResult): NUIStoreError {
        val underlying = VendorError("${result.responseCode}: ${result.message}")
        return when (result.responseCode) {
            PurchaseClient.ResponseCode.RESULT_USER_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(result.message, underlying)
            PurchaseClient.ResponseCode.RESULT_ITEM_ALREADY_OWNED -> NUIStoreErrors.vendorItemNotConsumedError(underlying)
            PurchaseClient.ResponseCode.RESULT_ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(result.message, underlying)
            // RESULT_ITEM_UNAVAILABLE becomes a not-available-to-purchase error, and any code not
            // listed falls through to the unhandled error.
            PurchaseClient.ResponseCode.RESULT_ITEM_UNAVAILABLE -> NUIStoreErrors.vendorNotAvailableToPurchaseError(result.message, underlying)
            else -> NUIStoreErrors.vendorUnhandledError(result.message, underlying)
        }
    }
}
