package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.plate.response

import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiResponseBase

/**
 * A base plate: its title and its recipes (menu items), each of a type with its title and meta.
 */
data class NXPPlateResponse(val result: PlateResult = PlateResult()) : NXPSdkApiResponseBase() {
    data class PlateResult(val title: String = "", val recipes: List<Recipe> = emptyList())

    data class Recipe(val type: String = "", val title: String = "", val meta: Map<String, Any?> = emptyMap())
}
