/*
 * Integer codes for vendor-side store failures, numbered from 100200; the sequence skips 100207
 * through 100209 between ItemNotOwned and EmptyProductIdentifiers.
 */
package com.callalin.platform.ui.store

enum class NUIVendorErrorCodeConstants(val rawValue: Int) {
    PurchaseUserCancel(100200),
    ItemNotConsumed(100201),
    ParameterInvalid(100202),
    Unhandled(100203),
    NotInitialized(100204),
    AnotherInProgress(100205),
    ItemNotOwned(100206),
    EmptyProductIdentifiers(100210),
    UnregisteredProduct(100211),
    CannotMakePayment(100212),
    NotAvailableToPurchase(100213),
    PurchasePending(100214),
}
