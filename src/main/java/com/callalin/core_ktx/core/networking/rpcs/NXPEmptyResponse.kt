package com.callalin.core_ktx.core.networking.rpcs

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

/**
 * NXPEmptyResponse is a class that has no values(responses)
 */
class NXPEmptyResponse: NXPResponse
