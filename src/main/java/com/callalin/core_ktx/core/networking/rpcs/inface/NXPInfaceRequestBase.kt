package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.interfaces.NXPRequest

/**
 * A request to the Inface servers: plain JSON, no additional headers unless a request adds them.
 */
abstract class NXPInfaceRequestBase : NXPRequest {
    override val additionalHeaders: Map<String, Any>?
        get() = null
}
