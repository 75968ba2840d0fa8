/*
 * Tells one-time purchases apart from subscriptions in billing.
 */
package com.callalin.platform.ui.store.model

enum class NUIBillingTransactionType {
    Purchase,
    Subscription
}
