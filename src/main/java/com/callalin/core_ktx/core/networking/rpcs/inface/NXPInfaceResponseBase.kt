package com.callalin.core_ktx.core.networking.rpcs.inface

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase

/**
 * A response of the Inface servers.
 */
open class NXPInfaceResponseBase : NXPResponseBase()
