package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceResponseBase

/**
 * A response of the SDK API server.
 */
open class NXPSdkApiResponseBase : NXPInfaceResponseBase()
