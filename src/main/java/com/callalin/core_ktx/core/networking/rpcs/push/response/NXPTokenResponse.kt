/*
 * Models a push RPC response whose nested result holds one nullable npToken string.
 */
package com.callalin.core_ktx.core.networking.rpcs.push.response

import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase

data class NXPTokenResponse(
    val result: NXPTokenResponse.ResultSet
) : NXPResponseBase() {

    data class ResultSet(
        val npToken: String?
    )

}
