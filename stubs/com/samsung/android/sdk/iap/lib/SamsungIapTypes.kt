// Stand-in for Samsung's In-App Purchase SDK (com.samsung.android.sdk.iap.lib), which no registry serves:
// only the members the store calls.
package com.samsung.android.sdk.iap.lib.vo

class ErrorVo(val errorCode: Int, val errorString: String = "", val errorDetailsString: String = "") {
    fun dump() = "errorCode=$errorCode, errorString=$errorString, errorDetailsString=$errorDetailsString"
}

class ProductVo(val itemId: String, val itemName: String, val itemPriceString: String, val itemPrice: Double, val currencyCode: String) {
    fun dump() = "itemId=$itemId, itemName=$itemName, itemPriceString=$itemPriceString"
}

/**
 * Built from fields here, while the real SDK's PurchaseVo is parsed from its JSON string.
 */
class PurchaseVo(val itemId: String, val purchaseId: String, val orderId: String, val obfuscatedProfileId: String?, val jsonString: String) {
    fun dump() = jsonString
}

class OwnedProductVo(val itemId: String, val purchaseId: String, val isConsumable: Boolean?, val obfuscatedProfileId: String?, val jsonString: String) {
    fun dump() = jsonString
    override fun toString() = jsonString
}

class ConsumeVo(val purchaseId: String)
