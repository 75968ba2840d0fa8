/*
 * Exposes each stamp remote call as a suspend function that turns a typed NXPStampApi value into a
 * parsed response. Every method follows the same path: it wraps the api value in its matching
 * request class, builds a fresh NXPStampRequestManager, and passes the request plus the response
 * class to execute, returning that Result as is. The class holds no fields, so these calls share
 * no state here and can be made in any order; any sequencing between stamp steps belongs to the
 * callers. Every method suspends, so callers must run inside a coroutine or another suspend
 * function.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp

import com.callalin.core_ktx.core.networking.NXPNetworkManager
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampCheckCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampClaimOoapRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampEnterRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampFinishRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampMarketProductsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampProductInfoRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseHistoriesRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampPurchaseRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampRestoreOoapRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampRestoreRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampStatusRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionIssueRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionLinkRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.request.NXPStampSubscriptionsRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampCheckCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampClaimOoapResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampEnterResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampFinishResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampMarketProductsResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampProductInfoResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseHistoriesResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampPurchaseResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreOoapResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampRestoreResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampStatusResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionIssueResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionLinkResponse
import com.callalin.core_ktx.core.networking.rpcs.stamp.response.NXPStampSubscriptionsResponse

internal class NXPStampApiService {

    /**
     * The type argument on each parameter ties a method to exactly one NXPStampApi variant.
     * Passing, for example, an Enter api to checkCountry therefore fails at compile time instead
     * of producing a mismatched request.
     */
    suspend fun checkCountry(api: NXPStampApi<NXPStampApi.SdkApi.CheckCountry>): Result<NXPStampCheckCountryResponse> {
        val request = NXPStampCheckCountryRequest(api)
        // The manager is declared as the NXPNetworkManager supertype and created anew on each
        // call. No manager instance is kept in a field or shared between methods or between
        // repeated calls.
        val manager: NXPNetworkManager = NXPStampRequestManager()
        // The response Class token tells execute which type to build from the reply. Whatever
        // Result it produces, success or failure, is handed back to the caller untouched.
        return manager.execute(request, NXPStampCheckCountryResponse::class.java)
    }

    /**
     * This method follows the same three steps as checkCountry, using the ClaimOoap variant with
     * its own request and response pair.
     */
    suspend fun claimOoap(api: NXPStampApi<NXPStampApi.SdkApi.ClaimOoap>): Result<NXPStampClaimOoapResponse> {
        val request = NXPStampClaimOoapRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampClaimOoapResponse::class.java)
    }

    suspend fun enter(api: NXPStampApi<NXPStampApi.SdkApi.Enter>): Result<NXPStampEnterResponse> {
        val request = NXPStampEnterRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampEnterResponse::class.java)
    }

    /**
     * This is the only method here that takes a ServerApi variant rather than an SdkApi one. A
     * Finish value has to come from the ServerApi branch of NXPStampApi, or this call will not
     * compile.
     */
    suspend fun finish(api: NXPStampApi<NXPStampApi.ServerApi.Finish>): Result<NXPStampFinishResponse> {
        val request = NXPStampFinishRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampFinishResponse::class.java)
    }

    suspend fun issue(api: NXPStampApi<NXPStampApi.SdkApi.Issue>): Result<NXPStampIssueResponse> {
        val request = NXPStampIssueRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampIssueResponse::class.java)
    }

    /**
     * The MarketProducts variant maps one to one onto the MarketProducts request and response
     * classes.
     */
    suspend fun marketProducts(api: NXPStampApi<NXPStampApi.SdkApi.MarketProducts>): Result<NXPStampMarketProductsResponse> {
        val request = NXPStampMarketProductsRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampMarketProductsResponse::class.java)
    }

    /**
     * The method name and api variant say Product, but the request and response are the
     * ProductInfo pair. If either side is renamed, keep the variant, request and response in step.
     */
    suspend fun product(api: NXPStampApi<NXPStampApi.SdkApi.Product>): Result<NXPStampProductInfoResponse> {
        val request = NXPStampProductInfoRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampProductInfoResponse::class.java)
    }

    suspend fun purchase(api: NXPStampApi<NXPStampApi.SdkApi.Purchase>): Result<NXPStampPurchaseResponse> {
        val request = NXPStampPurchaseRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampPurchaseResponse::class.java)
    }

    /**
     * The PurchaseHistories call is kept separate from purchase above, with its own variant,
     * request and response types.
     */
    suspend fun purchaseHistories(api: NXPStampApi<NXPStampApi.SdkApi.PurchaseHistories>): Result<NXPStampPurchaseHistoriesResponse> {
        val request = NXPStampPurchaseHistoriesRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampPurchaseHistoriesResponse::class.java)
    }

    /**
     * restore and restoreOoap are distinct calls with distinct variants, requests and responses.
     * Calling one here never invokes the other.
     */
    suspend fun restore(api: NXPStampApi<NXPStampApi.SdkApi.Restore>): Result<NXPStampRestoreResponse> {
        val request = NXPStampRestoreRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampRestoreResponse::class.java)
    }

    suspend fun restoreOoap(api: NXPStampApi<NXPStampApi.SdkApi.RestoreOoap>): Result<NXPStampRestoreOoapResponse> {
        val request = NXPStampRestoreOoapRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampRestoreOoapResponse::class.java)
    }

    /**
     * The StampStatus variant maps to NXPStampStatusRequest and NXPStampStatusResponse, whose
     * names drop the repeated Stamp from the variant name.
     */
    suspend fun stampStatus(api: NXPStampApi<NXPStampApi.SdkApi.StampStatus>): Result<NXPStampStatusResponse> {
        val request = NXPStampStatusRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampStatusResponse::class.java)
    }

    /**
     * subscriptionIssue, subscriptionLink and subscriptions each take their own SdkApi variant.
     * None of them passes data to another here; any chaining between them is up to the caller.
     */
    suspend fun subscriptionIssue(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionIssue>): Result<NXPStampSubscriptionIssueResponse> {
        val request = NXPStampSubscriptionIssueRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampSubscriptionIssueResponse::class.java)
    }

    suspend fun subscriptionLink(api: NXPStampApi<NXPStampApi.SdkApi.SubscriptionLink>): Result<NXPStampSubscriptionLinkResponse> {
        val request = NXPStampSubscriptionLinkRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampSubscriptionLinkResponse::class.java)
    }

    /**
     * A new call is added with this same shape: a new NXPStampApi variant, a request class built
     * from that api, and a response class passed to execute.
     */
    suspend fun subscriptions(api: NXPStampApi<NXPStampApi.SdkApi.Subscriptions>): Result<NXPStampSubscriptionsResponse> {
        val request = NXPStampSubscriptionsRequest(api)
        val manager: NXPNetworkManager = NXPStampRequestManager()
        return manager.execute(request, NXPStampSubscriptionsResponse::class.java)
    }
}
