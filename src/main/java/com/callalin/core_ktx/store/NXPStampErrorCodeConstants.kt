/*
 * Names the integer result codes used for stamp purchases, each entry holding its number in
 * rawValue; the enum offers no lookup from a number, so code that receives a raw integer must
 * compare it against rawValue itself.
 */
package com.callalin.core_ktx.store

internal enum class NXPStampErrorCodeConstants(val rawValue: Int) {
    NeedToRestoreError(24001),
    FailedPurchaseVerify(24100),
    NotConsumedReceipt(24701),
    AlreadyConsumedReceipt(24702),
    PurchaseCanceled(24703),
    ExceedLimitPurchase(24705), // exceed limit purchase count
    NotFoundStampId(24706), // stamp product id is not found
    NotFoundLimitCondition(24708),
    NfdsPaymentBlock(24850),
    InvalidParameter(28001),
    InvalidPurchaseData(29009),
    InvalidTransactionFlow(29013),
    AlreadyUsedReceipt(29015),
    InvalidOrderId(29018),
    AlreadyOwned(29020),
    InvalidSubscriptionId(29023),
    InvalidSubscriptionReceipt(29024),
    ExpireOrderId(29027),
    AlreadyFinishedUUID(29049),
    NotMatchingUserId(29050),
    InvalidQuantity(29052),
    RefundCompleted(29053)
}
