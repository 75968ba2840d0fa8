/*
 * Holds the billing models the game receives: transactions, products with prices and subscription
 * periods, store items and out-of-app entitlements. A transaction's state is kept as an Int-backed
 * enum and mapped back from numbers. Payment products are shared with the billing package.
 * Defaults are empty, 0 or null until the fields are set.
 */
package kr.co.callalin.npaccount.auth.result.model

import kr.co.callalin.npaccount.billing.NXPPaymentProduct

/**
 * A transaction as the game receives it; its state shares the store's final status values.
 */
class NXToyBillingTransaction {
    enum class State(val value: Int) {
        Failed(0), PaymentCompleted(1), Finished(2);

        companion object {
            /**
             * Returns the first State with a matching value and falls back to Failed. For example,
             * 2 gives Finished, and 5 or -1 give Failed.
             */
            fun getStateFromValue(value: Int) = entries.firstOrNull { it.value == value } ?: Failed
        }
    }

    enum class Type { Inapp, Subscription }

    class Error {
        var code = 0
        var message: String? = null
        var description: String? = null
        /**
         * description is left out of the printed form.
         */
        override fun toString() = "{code=$code, message=$message}"
    }

    /**
     * A new transaction reads as Failed and Inapp until these are set.
     */
    var state = State.Failed
    var type = Type.Inapp
    var products: List<NXPPaymentProduct> = emptyList()
    var stampId: String = ""
    var stampToken: String = ""
    var servicePayload: String = ""
    /**
     * A val: the Error object itself is fixed, but its code, message and description are changed
     * in place.
     */
    val error = Error()

    override fun toString() = "{state=$state, type=$type, products=$products, stampId=$stampId, stampToken=$stampToken, " +
        "servicePayload=$servicePayload, error=$error}"
}

data class NXToyBillingPeriod(val numberOfPeriods: Int, val unit: String)

data class NXToyBillingPrice(val localizedPrice: String, val priceAmountMicros: Long, val priceCurrencyCode: String)

data class NXToyBillingDiscount(val period: NXToyBillingPeriod, val cycles: Int, val price: NXToyBillingPrice?)

/**
 * Any of the three introductory offers may be missing; each is null by default.
 */
class NXToyBillingSubscriptionIntroductory {
    var payAsYouGo: NXToyBillingDiscount? = null
    var payUpFront: NXToyBillingDiscount? = null
    var freeTrial: NXToyBillingDiscount? = null
}

/**
 * A product as the game receives it: type "inapp" or "subscription", valid 1 when the store sells
 * it.
 */
class NXToyBillingProduct {
    /**
     * Stays "unknown" and valid stays 0 until the product is filled in.
     */
    var type = "unknown"
    var valid = 0
    var productId = ""
    var localizedTitle = ""
    var localizedDescription = ""
    var localizedPrice = ""
    var priceAmountMicros = 0L
    var priceCurrencyCode = ""
    var subscriptionPeriod: NXToyBillingPeriod? = null
    var subscriptionIntroductory: NXToyBillingSubscriptionIntroductory? = null

    override fun toString() = "{productId=$productId, valid=$valid, type=$type, title=$localizedTitle, price=$localizedPrice}"
}

class NXToyBillingStoreItem {
    /**
     * Starts not purchasable with an empty item code.
     */
    var isPurchasable = false
    var itemCode = ""
}

class NPOoapEntitlement {
    var stampId = ""
    var stampToken = ""
    var products: List<NXPPaymentProduct> = emptyList()
}
