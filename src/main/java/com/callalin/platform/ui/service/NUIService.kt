/*
 * Exposes three read-only service settings through one shared instance, fetching each from
 * NXPService on every call, so nothing is cached here and values always match what NXPService
 * holds.
 */
package com.callalin.platform.ui.service

import com.callalin.core_ktx.service.NXPService
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage

/**
 * The UI layer's view of the service's settings, which initialization gave NXPService.
 */
class NUIService private constructor() {
    companion object {
        private val instance = NUIService()

        /**
         * Lets Java call NUIService.getInstance() directly instead of going through Companion.
         */
        @JvmStatic
        fun getInstance(): NUIService = instance
    }

    fun getLorralorUsage(): NXPLorralorUsage = NXPService.getLorralorUsage()

    fun canDeleteKRPCAccount(): Boolean = NXPService.canDeleteKRPCAccount()

    fun canDeleteGlobalAccount(): Boolean = NXPService.canDeleteGlobalAccount()
}
