/*
 * Holds the id of a new cart; cartId has no default.
 */
package com.callalin.core_ktx.core.networking.rpcs.incart.response

import com.callalin.core_ktx.core.networking.interfaces.NXPResponse

data class NXPInitCartResponse(val cartId: String) : NXPResponse
