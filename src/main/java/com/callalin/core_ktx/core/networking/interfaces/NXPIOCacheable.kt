package com.callalin.core_ktx.core.networking.interfaces

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController as NXToyCommonPreferenceController

/**
* IO cacheable.
*/
interface NXPIOCacheable : NXPCacheable {
    /**
    * NXToy common preference controller.
    */
    val preferenceController: NXToyCommonPreferenceController
        get() = NXToyCommonPreferenceController.getInstance()
}
