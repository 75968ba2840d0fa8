/*
 * Maps each stamp endpoint to a request class. NXPStampRequestBase fixes the GameStamp server URL
 * and empty headers at construction. It builds the body by serializing the NXPStampApi case to
 * JSON and parsing that back as a map, so the body's keys are the case's property names. Each
 * subclass only supplies the path.
 */
package com.callalin.core_ktx.core.networking.rpcs.stamp.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.interfaces.NXPRequest
import com.callalin.core_ktx.core.networking.rpcs.stamp.NXPStampApi
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.google.gson.reflect.TypeToken

/**
 * A stamp server request: posted to [path] on the GameStamp server, with the fields of the api's
 * case as its JSON body (absent values left out).
 */
abstract class NXPStampRequestBase(api: NXPStampApi<*>, final override val path: String) : NXPRequest {
    /**
     * Read once per request object, so a server URL change after construction does not reach a
     * request already built.
     */
    final override val baseUrl: String =
        NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.GameStamp)
    /**
     * No headers, unlike the push requests, which send the service id.
     */
    final override val headers: Map<String, Any> = emptyMap()
    final override val additionalHeaders: Map<String, Any>? = null
    final override val pathVariable: List<Pair<*, *>>? = null
    /**
     * For example Sdk(SdkApi.StampStatus("t", "s")) gives the body {ticket=t, stampId=s}; a parse
     * that returns null gives an empty body.
     */
    final override val requestValues: Map<String, Any> =
        NXPJsonUtil.fromObject(NXPJsonUtil.toJsonString(api.body), object : TypeToken<Map<String, Any>>() {}.type) ?: emptyMap()
}

/**
 * Any case is accepted, so the caller must pass the matching one, here Sdk(SdkApi.Enter(...)).
 */
class NXPStampEnterRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/enter")
class NXPStampCheckCountryRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/check/country")
class NXPStampMarketProductsRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/market/products")
class NXPStampProductInfoRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/product")
class NXPStampIssueRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/issue")
class NXPStampPurchaseRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/purchase")
class NXPStampStatusRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/status")
class NXPStampRestoreRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/restore")
class NXPStampSubscriptionIssueRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/subscription/issue")
class NXPStampSubscriptionLinkRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/subscription/link")
class NXPStampSubscriptionsRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/subscriptions")
class NXPStampPurchaseHistoriesRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/purchase/histories")
class NXPStampClaimOoapRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/ooap/claim")
class NXPStampRestoreOoapRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/sdk/restore/ooap")
/**
 * The only server-side path; it expects Server(ServerApi.Finish(...)).
 */
class NXPStampFinishRequest(api: NXPStampApi<*>) : NXPStampRequestBase(api, "/stamp/server/finish")
