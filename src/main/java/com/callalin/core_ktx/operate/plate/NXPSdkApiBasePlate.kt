/*
 * Implements the plate contract by sending a plate request for the group through the SDK API
 * request manager, then unwrapping the inner plate result.
 */
package com.callalin.core_ktx.operate.plate

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.request.NXPPlateRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.response.NXPPlateResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
object NXPSdkApiBasePlate: NXPBasePlate {
    override suspend fun getPlate(group: Int): Result<NXPPlateResponse.PlateResult> {
        // A fresh manager is created for every call.
        val plateApiManager = NXPSdkApiRequestManager()
        val response =
            plateApiManager.execute(NXPPlateRequest(group), NXPPlateResponse::class.java)
        // A failed Result passes through map unchanged, so callers receive the request error. On
        // success, only the response's result field is returned.
        return response.map { it.result }
    }

}
