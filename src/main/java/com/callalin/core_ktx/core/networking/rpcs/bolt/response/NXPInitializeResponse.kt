/*
 * Holds the plain JSON answer to initialization: result carries the user's country and consents,
 * and service holds the settings that the INXPService methods below read. Each of those methods
 * returns one service field unchanged, except getAuthenticationEnvironment, which turns the stored
 * number into an enum.
 */
package com.callalin.core_ktx.core.networking.rpcs.bolt.response

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.networking.rpcs.NXPResponseBase
import com.callalin.core_ktx.core.networking.rpcs.bolt.model.NXPInitialize
import com.callalin.core_ktx.service.INXPService
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage
import kr.co.callalin.npaccount.auth.result.internal.model.NXPLivestreamUsage

/**
 * The answer to initialization (plain JSON): the user's country and consents, and the service's
 * settings.
 */
data class NXPInitializeResponse(
    val result: NXPInitialize = NXPInitialize(),
    val service: Service = Service()
) : NXPResponseBase(), INXPService {

    /**
     * The defaults describe a KRPC environment with every feature flag off, an empty icon URL, a
     * default NXPLorralorUsage and no livestream usage.
     */
    data class Service(
        val authenticationEnvironment: Int = NXPAuthenticationEnvironment.KRPC.value,
        val canDeleteGlobalAccount: Boolean = false,
        val canDeleteKRPCAccount: Boolean = false,
        val appAuthLoginIconUrl: String = "",
        val useArena2FA: Boolean = false,
        val useArenaSimpleSignUp: Boolean = false,
        val useKrpcSimpleSignUp: Boolean = false,
        val useNexonOTP: Boolean = false,
        val lorralorUsage: NXPLorralorUsage = NXPLorralorUsage(),
        val livestreamUsage: NXPLivestreamUsage? = null
    )

    override fun canDeleteGlobalAccount() = service.canDeleteGlobalAccount

    override fun canDeleteKRPCAccount() = service.canDeleteKRPCAccount

    override fun getAppAppAuthLoginIconUrl() = service.appAuthLoginIconUrl

    /**
     * When valueOrNullOf finds no environment for the number, the result falls back to KRPC, the
     * same value the field defaults to. So this never returns null.
     */
    override fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment =
        NXPAuthenticationEnvironment.valueOrNullOf(service.authenticationEnvironment) ?: NXPAuthenticationEnvironment.KRPC

    override fun useArena2FA() = service.useArena2FA

    override fun useArenaSimpleSignUp() = service.useArenaSimpleSignUp

    override fun useKrpcSimpleSignUp() = service.useKrpcSimpleSignUp

    override fun useNexonOTP() = service.useNexonOTP

    override fun getLorralorUsage() = service.lorralorUsage
}
