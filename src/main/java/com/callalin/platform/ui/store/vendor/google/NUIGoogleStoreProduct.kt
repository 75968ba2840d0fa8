/*
 * Adapts Google Play Billing's ProductDetails and Purchase objects to the store's vendor product
 * and purchase types. Every value is read once at construction, so later changes to the library
 * objects are not seen. One-time products take the one-time offer's price. Subscriptions take
 * their prices from the first offer's pricing phases. Purchases keep their original JSON for the
 * stamp server to verify.
 */
package com.callalin.platform.ui.store.vendor.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.callalin.platform.ui.store.model.NUIPaymentMode
import com.callalin.platform.ui.store.model.NUIPeriodUnit
import com.callalin.platform.ui.store.model.NUIProductType
import com.callalin.platform.ui.store.model.NUIStoreDiscount
import com.callalin.platform.ui.store.model.NUIStorePeriod
import com.callalin.platform.ui.store.model.NUIStorePrice
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase

/**
 * A Google Play in-app product, consumed once delivered.
 */
internal class NUIGoogleStoreProduct(details: ProductDetails) : NUIVendorProduct {
    /**
     * Null for a product with no one-time offer, which leaves the price text empty and the amount
     * 0.
     */
    private val offer = details.oneTimePurchaseOfferDetails
    override val productId: String = details.productId
    override val productType = NUIProductType.Consumable
    override val localizedTitle: String = details.title
    override val localizedDescription: String = details.description
    override val localizedPrice: String = offer?.formattedPrice.orEmpty()
    override val priceAmountMicros: Long = offer?.priceAmountMicros ?: 0
    override val priceCurrencyCode: String = offer?.priceCurrencyCode.orEmpty()
}

/**
 * A Google Play subscription: its first offer's last pricing phase is the base price, and the
 * phases before it the introductory ones.
 */
internal class NUIGoogleStoreSubscriptionProduct(details: ProductDetails) : NUIVendorProduct {
    /**
     * Empty when there is no subscription offer, which gives an empty price, a null period and a
     * null introductory map.
     */
    private val phases = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList.orEmpty()
    private val base = phases.lastOrNull()
    override val productId: String = details.productId
    override val productType = NUIProductType.AutoRenewable
    override val localizedTitle: String = details.title
    override val localizedDescription: String = details.description
    override val localizedPrice: String = base?.formattedPrice.orEmpty()
    override val priceAmountMicros: Long = base?.priceAmountMicros ?: 0
    override val priceCurrencyCode: String = base?.priceCurrencyCode.orEmpty()
    /**
     * Parses the base phase's ISO period; e.g. P1M gives numberOfPeriods 1, with the unit that
     * NUIPeriodUnit.valueOfPrefix returns for M.
     */
    override val subscriptionPeriod = base?.let { period(it.billingPeriod) }
    /**
     * Example: the phases free 7 days, then 0.99 monthly FINITE_RECURRING, then 4.99 monthly give
     * base 4.99 and map FreeTrial and PayAsYouGo. Keys are modes, so of two phases with the same
     * mode only the last is kept.
     */
    override val subscriptionIntroductory = phases.dropLast(1).associate {
        val mode = when {
            it.priceAmountMicros == 0L -> NUIPaymentMode.FreeTrial
            // A nonzero phase that recurs a finite number of times counts as pay-as-you-go; any
            // other nonzero phase counts as pay up front.
            it.recurrenceMode == ProductDetails.RecurrenceMode.FINITE_RECURRING -> NUIPaymentMode.PayAsYouGo
            else -> NUIPaymentMode.PayUpFront
        }
        mode to NUIStoreDiscount(period(it.billingPeriod), it.billingCycleCount, NUIStorePrice(it.formattedPrice, it.priceAmountMicros, it.priceCurrencyCode))
    }.ifEmpty { null }

    /**
     * An ISO 8601 period such as P1M or P7D.
     */
    private fun period(iso: String) = NUIStorePeriod(iso.filter { it.isDigit() }.toIntOrNull() ?: 1, NUIPeriodUnit.valueOfPrefix(iso.last().toString()))
}

/**
 * A Google Play purchase: bought for the stamp id set as its obfuscated profile id.
 */
internal class NUIGoogleStorePurchase(type: String, private val purchase: Purchase) : NUIVendorPurchase {
    /**
     * Only the first product id is kept, and the purchase's quantity applies to it.
     */
    override val productId: String = purchase.products.first()
    override val quantity: Int = purchase.quantity
    override val productType = if (type == BillingClient.ProductType.SUBS) NUIProductType.AutoRenewable else NUIProductType.Consumable
    override val purchaseToken: String = purchase.purchaseToken
    override val purchaseData: String = purchase.originalJson
    /**
     * Empty when the purchase has no account identifiers or no profile id.
     */
    override val restoreToken: String = purchase.accountIdentifiers?.obfuscatedProfileId.orEmpty()
    /**
     * Both originalId and orderId come from the purchase's orderId, which can be null.
     */
    override val originalId: String? = purchase.orderId
    val orderId: String? = purchase.orderId
    val obfuscatedAccountId: String? = purchase.accountIdentifiers?.obfuscatedAccountId
    val obfuscatedProfileId: String? = purchase.accountIdentifiers?.obfuscatedProfileId

    /**
     * Prints the full original JSON, the same text purchaseData carries.
     */
    override fun toString() = "NUIGoogleStorePurchase(${purchase.originalJson})"
}
