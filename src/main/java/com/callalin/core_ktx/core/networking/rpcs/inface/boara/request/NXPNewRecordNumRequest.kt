package com.callalin.core_ktx.core.networking.rpcs.inface.boara.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase

/**
 * Asks the board server how many records are new for [senderId] (the community's sender), with
 * the SDK's board key [apiKey].
 */
class NXPNewRecordNumRequest(senderId: String, apiKey: String) : NXPInfaceRequestBase() {
    override val baseUrl: String = NXPApplicationConfigManager.getInstance()
        .getServerURL(NXPApplicationConfigInterface.ServerType.InfaceSdkApi)
    override val path: String = "/boara/newRecordNum"
    override val headers: Map<String, Any> = mapOf("x-api-key" to apiKey)
    override val pathVariable: List<Pair<*, *>>? = null
    override val requestValues: Map<String, Any> = mapOf("senderId" to senderId)
}
