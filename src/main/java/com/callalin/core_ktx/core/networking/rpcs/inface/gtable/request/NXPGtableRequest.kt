/*
 * Describes a GET request to the server configured for the Gtable type, with no request values, an
 * empty header map, and the gid (suffixed with .json) supplied as the only path variable.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core_ktx.core.networking.NXPHttpMethod
import com.callalin.core_ktx.core.networking.interfaces.assembledPaths
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestBase

class NXPGtableRequest(gid: String) : NXPInfaceRequestBase(){
    override val requestValues: Map<String, Any>? = null
    override val baseUrl: String = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Gtable)
    override val pathVariable = listOf<Pair<String, Any>>("gid" to "${gid}.json")
    /**
     * Properties initialize top to bottom, so pathVariable is already set when assembledPaths()
     * runs here; path is computed once per instance.
     */
    override val path = "/${assembledPaths()}"
    /**
     * The getter builds a new empty map on every access rather than caching one.
     */
    override val headers: Map<String, Any>
        get() = mutableMapOf()

    override val httpMethod = NXPHttpMethod.GET
}
