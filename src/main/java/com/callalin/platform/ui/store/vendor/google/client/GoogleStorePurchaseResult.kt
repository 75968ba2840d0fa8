/*
 * Models how a Google Play purchase flow ended as a sealed result, maps Play Billing response
 * codes to the store's error type, and wraps a product details query. Callers either branch with
 * fold, which sends each of the six outcomes to its own callback, or use isSuccess and getOrNull
 * when only success matters. The query wrapper also reports which requested product ids Google
 * Play returned no details for.
 */
package com.callalin.platform.ui.store.vendor.google.client

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.NUIGoogleStoreErrorCodeConstants
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.NUIStoreErrors
import com.callalin.platform.ui.store.VendorError

/**
 * How a Google Play purchase flow ended.
 */
sealed class GoogleStorePurchaseResult {
    class Success(val purchase: Purchase) : GoogleStorePurchaseResult()
    class Pending(val purchase: Purchase) : GoogleStorePurchaseResult()
    class AlreadyOwned(val purchase: Purchase) : GoogleStorePurchaseResult()
    class Unhandled(val purchase: Purchase) : GoogleStorePurchaseResult()
    object NotAvailableSubscriptionOffer : GoogleStorePurchaseResult()
    class Failure(val error: NUIStoreError) : GoogleStorePurchaseResult()

    val isSuccess get() = this is Success

    /**
     * Gives the purchase only for Success; Pending, AlreadyOwned and Unhandled also carry a
     * purchase but return null here.
     */
    fun getOrNull() = (this as? Success)?.purchase

    /**
     * The when is exhaustive over the sealed subclasses, so a new outcome will not compile until
     * fold gets a callback for it.
     */
    fun <R> fold(
        onSuccess: (Purchase) -> R,
        onPendingTransactionOccurred: (Purchase) -> R,
        onItemAlreadyOwnedError: (Purchase) -> R,
        onStateUnspecifiedOccurred: (Purchase) -> R,
        onUnknown: () -> R,
        onError: (NUIStoreError) -> R,
    ): R = when (this) {
        is Success -> onSuccess(purchase)
        is Pending -> onPendingTransactionOccurred(purchase)
        is AlreadyOwned -> onItemAlreadyOwnedError(purchase)
        is Unhandled -> onStateUnspecifiedOccurred(purchase)
        // NotAvailableSubscriptionOffer is an object, so it is matched by equality rather than by
        // is, and its callback receives no data.
        NotAvailableSubscriptionOffer -> onUnknown()
        is Failure -> onError(error)
    }
}

/**
 * Turns Google Play Billing's response codes into the store's errors.
 */
internal object GoogleStoreErrorConverter {
    fun convertCode(result: BillingResult): NUIStoreError {
        // The vendor error keeps the raw code and debug message as "code: message", e.g. code 1
        // with message m gives "1: m".
        val underlying = VendorError("${result.responseCode}: ${result.debugMessage}")
        return when (result.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> NUIStoreErrors.vendorPurchaseUserCancelError(result.debugMessage, underlying)
            // ITEM_ALREADY_OWNED becomes a not-consumed error, and unlike the neighbouring cases
            // the debug message is passed only inside the vendor error.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> NUIStoreErrors.vendorItemNotConsumedError(underlying)
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> NUIStoreErrors.vendorItemNotOwnedError(result.debugMessage, underlying)
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ->
                NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.ItemUnavailable, result.debugMessage, underlying)
            // DEVELOPER_ERROR is the only mapping that drops the underlying vendor error.
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> NUIStoreErrors.vendorParameterInvalidError(result.debugMessage)
            else -> NUIStoreErrors.googleStoreError(NUIGoogleStoreErrorCodeConstants.Error, result.debugMessage, underlying)
        }
    }
}

/**
 * The product details of a query, with the ids Google Play did not return.
 */
internal class GoogleStoreProductDetailsResult(val billingResult: BillingResult, val productDetailsList: List<ProductDetails>, val unfetchedProductList: List<String>)

/**
 * Unfetched ids are productIds minus the returned ids, in request order. For example,
 * ["a","b","c"] with details for "a" and "c" gives ["b"]. A null details list becomes empty, so
 * every requested id counts as unfetched, and a requested id listed twice but not returned stays
 * in the list twice.
 */
internal suspend fun BillingClient.queryProductDetailsAsyncCompat(params: QueryProductDetailsParams, productIds: List<String>): GoogleStoreProductDetailsResult {
    val result = queryProductDetails(params)
    val details = result.productDetailsList.orEmpty()
    return GoogleStoreProductDetailsResult(result.billingResult, details, productIds - details.map { it.productId }.toSet())
}
