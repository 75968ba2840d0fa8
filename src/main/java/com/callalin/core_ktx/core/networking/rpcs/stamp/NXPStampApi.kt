package com.callalin.core_ktx.core.networking.rpcs.stamp

/**
 * A call to the stamp (purchase record) server: the app's own calls are Sdk, the game server's are
 * Server. The type argument ties each value to the one endpoint of NXPStampApiService that takes
 * it; the case's fields are the request's body.
 */
sealed class NXPStampApi<T : Any>(val body: T) {
    class Sdk<T : SdkApi>(sdkApi: T) : NXPStampApi<T>(sdkApi)
    class Server<T : ServerApi>(serverApi: T) : NXPStampApi<T>(serverApi)

    sealed interface SdkApi {
        data class Enter(val ticket: String, val storeType: String, val clientId: String, val packageName: String) : SdkApi
        data class CheckCountry(val ticket: String, val clientId: String, val userId: String, val itemCode: String) : SdkApi
        data class MarketProducts(
            val ticket: String, val marketType: String, val clientId: String, val pid: String, val country: String, val channel: String
        ) : SdkApi
        data class Product(val ticket: String, val market: String, val productId: String) : SdkApi
        data class Issue(
            val ticket: String, val clientId: String, val packageId: String, val userId: String, val userLocale: String,
            val market: String, val productId: String, val issueType: String, val name: String?, val price: String?,
            val meta: String?, val csMeta: String, val servicePayload: String, val stampPayload: String,
            val presentFlag: String?, val presentMeta: String?, val inflowPath: String?, val quantity: Int, val cartId: String?
        ) : SdkApi
        data class Purchase(val ticket: String, val stampId: String, val purchaseData: String, val deliveryType: String) : SdkApi
        data class StampStatus(val ticket: String, val stampId: String) : SdkApi
        data class Restore(val ticket: String, val userId: String, val userLocale: String, val market: String) : SdkApi
        data class SubscriptionIssue(
            val ticket: String, val clientId: String, val packageId: String, val userId: String, val userLocale: String,
            val market: String, val productId: String, val issueType: String, val csMeta: String,
            val servicePayload: String, val stampPayload: String
        ) : SdkApi
        data class SubscriptionLink(val ticket: String, val subscriptionId: String, val purchaseData: String) : SdkApi
        data class Subscriptions(val ticket: String, val memberNo: String) : SdkApi
        data class PurchaseHistories(val ticket: String, val userId: String) : SdkApi
        data class ClaimOoap(val ticket: String, val stampId: String, val servicePayload: String, val csMeta: String, val productMeta: String?) : SdkApi
        data class RestoreOoap(val ticket: String, val nxToken: String, val marketCode: String?) : SdkApi
    }

    sealed interface ServerApi {
        data class Finish(val ticket: String, val stampToken: String) : ServerApi
    }
}

/**
 * A stamp's state on the stamp server, by the number the server gives.
 */
enum class NXPStampStatus(val rawValue: Int) {
    Unknown(-1), Issued(0), Verified(1), DeliveryFailed(2), Finished(3), Refund(4), Canceled(5);

    companion object {
        fun convertIntToStatus(value: Int): NXPStampStatus = entries.firstOrNull { it.rawValue == value } ?: Unknown
    }
}

/**
 * Whether a stamp is issued for a new purchase or for one restored from the vendor.
 */
enum class NXPStampIssueType(val rawValue: String) { Normal("normal"), Restore("restore") }

/**
 * Whether a purchase is delivered as bought now or as restored.
 */
enum class NXPStampDeliveryType(val rawValue: String) { Normal("normal"), Restore("restore") }
