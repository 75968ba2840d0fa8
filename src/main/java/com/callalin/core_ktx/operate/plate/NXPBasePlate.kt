/*
 * Declares a suspending contract that loads plate results for a numeric group, wrapped in a
 * Result.
 */
package com.callalin.core_ktx.operate.plate

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.response.NXPPlateResponse
import com.callalin.core_ktx.core.utils.ExcludeFromDocs

@ExcludeFromDocs
interface NXPBasePlate {

    suspend fun getPlate(group: Int): Result<NXPPlateResponse.PlateResult>
}
