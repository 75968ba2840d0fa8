/*
 * Lists the store's product kinds, each with a string value, and maps each kind to the billing
 * transaction type it uses.
 */
package com.callalin.platform.ui.store.model

enum class NUIProductType(val rawValue: String) {
    Unknown("unknown"),
    Consumable("consumable"),
    NonConsumable("nonConsumable"),
    NonRenewable("nonRenewable"),
    AutoRenewable("autoRenewable");

    val transactionType: NUIBillingTransactionType
        get() = when (this) {
            // Only auto-renewable products count as subscriptions; Unknown and every other kind
            // are purchases.
            AutoRenewable -> NUIBillingTransactionType.Subscription
            else -> NUIBillingTransactionType.Purchase
        }
}
