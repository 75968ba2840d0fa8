/*
 * Declares the contract between the store and each market's billing library. Beside it are
 * capability interfaces a vendor may also implement, and the product and purchase shapes vendors
 * report. Operations return Result, so failures travel as values rather than exceptions.
 * NUIVendorHolder chooses the implementation by marketType.
 */
package com.callalin.platform.ui.store.vendor.common

import android.app.Activity
import android.content.Context
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreDiscount
import com.callalin.platform.ui.store.model.NUIStorePeriod

/**
 * A store vendor (the market's billing library) as the store drives it.
 */
internal interface NUIVendor {
    /**
     * NUIVendorHolder compares this with NUIStore.marketType to decide whether the cached vendor
     * still fits.
     */
    val marketType: String
    val name: String
    val countryCode: String
    val internalInfo: String

    fun isReadyVendor(): Boolean
    /**
     * Derived from isReadyVendor, so implementations override only that one.
     */
    fun isNotReadyVendor(): Boolean = !isReadyVendor()
    suspend fun initialize(context: Context): Result<Unit>
    fun dispose()
    suspend fun requestProducts(productIds: List<String>): Result<List<NUIVendorProduct>>
    suspend fun checkPurchasableProduct(productId: String): Result<NUIVendorProduct>
    suspend fun purchaseProduct(activity: Activity, productId: String, quantity: Int, payload: String, encryptedUserId: String): Result<NUIVendorPurchase>
    /**
     * Receives a purchase's purchaseToken; NUIForceConsumeState passes the transaction's vendor
     * token here.
     */
    suspend fun consumePurchase(consumeToken: String): Result<Unit>
    suspend fun queryPurchases(): Result<List<NUIVendorPurchase>>
}

/**
 * Subscription capabilities: acknowledging a purchase, listing subscriptions, and opening the
 * market's subscription and payment-method management screens.
 */
internal interface NUISubscriptionVendor {
    suspend fun acknowledgePurchase(purchaseToken: String): Result<Unit>
    suspend fun querySubscriptions(): Result<List<NUIVendorPurchase>>
    fun openSubscriptionManagement(activity: Activity, productId: String?)
    fun openPaymentMethodsManagement(activity: Activity)
}

internal interface NUIReviewVendor {
    fun requestStoreReview(activity: Activity)
}

internal interface NUIPromotionVendor {
    fun getPromotionType(purchase: NUIVendorPurchase): PromotionType?
}

internal interface NUITestSupportVendor {
    suspend fun clearTransactions()
    suspend fun simulateOutOfAppPayment(activity: Activity, productId: String, asSuccess: Boolean): Boolean
}

enum class PromotionType { Promo, PlayPoint, SimulatePromo, Unknown }

/**
 * A product as a vendor lists it.
 */
interface NUIVendorProduct {
    val productId: String
    val productType: NUIProductType
    /**
     * These defaults make a product valid, with empty text and a zero price, so vendors override
     * only what they know.
     */
    val valid: Boolean get() = true
    val localizedTitle: String get() = ""
    val localizedDescription: String get() = ""
    val localizedPrice: String get() = ""
    val priceAmountMicros: Long get() = 0
    val priceCurrencyCode: String get() = ""
    val subscriptionPeriod: NUIStorePeriod? get() = null
    val subscriptionIntroductory: Map<NUIPaymentMode, NUIStoreDiscount>? get() = null
}

/**
 * An id the vendor does not sell.
 */
internal class NUIVendorInvalidProduct(val productIdentifiers: String) : NUIVendorProduct {
    /**
     * Keeps the unknown id as productId and reports type Unknown with valid false, so a product
     * list can mark ids the vendor does not sell.
     */
    override val productId get() = productIdentifiers
    override val productType get() = NUIProductType.Unknown
    override val valid get() = false
}

/**
 * A purchase as a vendor reports it: [purchaseData] is what the stamp server verifies,
 * [purchaseToken] what the vendor consumes, [restoreToken] the stamp id it was bought under.
 */
interface NUIVendorPurchase {
    val productId: String
    val quantity: Int
    val productType: NUIProductType
    val purchaseToken: String
    val purchaseData: String
    val restoreToken: String
    val originalId: String? get() = null
}
