/*
 * Data classes for the stamp server's JSON answers, one named after each request in
 * NXPStampRequests, plus the item types their lists hold. Every constructor parameter has a
 * default, so a key the server omits keeps it: an empty string, zero, false, an empty list, or
 * null for the optional fields.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * Common supertype of the stamp server's answers.
 */
abstract class NXPStampResponseBase : NXPResponse

data class NXPStampEnterResponse(val publicKeyData: String? = null, val isDeliveryV2: Boolean = false) : NXPStampResponseBase()
data class NXPStampCheckCountryResponse(val isPurchasable: Boolean = false) : NXPStampResponseBase()
data class NXPStampMarketProductsResponse(val pids: List<String> = emptyList()) : NXPStampResponseBase()
data class NXPStampProductInfoResponse(
    val availableQuantity: Int = 0, val multiQuantityEnabled: Boolean = false, val restricted: Boolean = false
) : NXPStampResponseBase()
/**
 * stampId defaults to null, while the other ids in this file default to an empty string.
 */
data class NXPStampIssueResponse(val stampId: String? = null, val encryptedUserId: String = "") : NXPStampResponseBase()
data class NXPStampPurchaseResponse(val stampToken: String = "") : NXPStampResponseBase()
/**
 * The raw state number, which NXPStampStatus.convertIntToStatus maps to a state. The default -1,
 * or any number outside 0 to 5, gives Unknown.
 */
data class NXPStampStatusResponse(val txStatus: Int = -1) : NXPStampResponseBase()
data class NXPStampFinishResponse(val stampToken: String = "") : NXPStampResponseBase()

/**
 * quantity defaults to 1, so a product sent without one counts once.
 */
data class NXPStampProduct(val productId: String = "", val quantity: Int = 1, val productName: String? = null, val price: String? = null)
/**
 * Shared by the restore, restore-ooap and purchase-histories answers, which differ only in the
 * list's key.
 */
data class NXPStampRestoreItem(
    val stampId: String = "", val stampToken: String = "", val servicePayload: String = "", val products: List<NXPStampProduct> = emptyList()
)
data class NXPStampRestoreResponse(val restoreStamps: List<NXPStampRestoreItem> = emptyList()) : NXPStampResponseBase()
data class NXPStampRestoreOoapResponse(val restoreOoaps: List<NXPStampRestoreItem> = emptyList()) : NXPStampResponseBase()
data class NXPStampClaimOoapResponse(val stampId: String = "") : NXPStampResponseBase()
data class NXPStampPurchaseHistoriesResponse(val histories: List<NXPStampRestoreItem> = emptyList()) : NXPStampResponseBase()

data class NXPStampSubscriptionIssueResponse(val subscriptionId: String = "", val encryptedUserId: String = "") : NXPStampResponseBase()
data class NXPStampSubscriptionLinkResponse(val userId: String = "", val subscriptionId: String = "") : NXPStampResponseBase()
data class NXPStampSubscription(val subscriptionKey: String = "", val userId: String = "", val servicePayload: String = "")
data class NXPStampSubscriptionsResponse(val subscriptions: List<NXPStampSubscription> = emptyList()) : NXPStampResponseBase()
