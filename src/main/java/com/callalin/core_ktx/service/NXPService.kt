/*
 * Acts as the process-wide entry point for service settings and lookups. Most flag and value
 * queries are forwarded to an implementation installed through bindService, so that call must come
 * before any of them. The object also sends two requests itself: one fetches the gtable and caches
 * the last successful response in a public property, and one looks up a country from mobile
 * network codes.
 */
package com.callalin.core_ktx.service

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.core.networking.NXPNetworkCallback
import com.callalin.core_ktx.core.networking.rpcs.bolt.NXPBoltRequestManager
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.request.NXPGetCountryRequest
import com.callalin.core_ktx.core.networking.rpcs.bolt.auth.response.NXPGetCountryResponse
import com.callalin.core_ktx.core.networking.rpcs.inface.NXPInfaceRequestManager
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.request.NXPGtableRequest
import com.callalin.core_ktx.core.networking.rpcs.inface.gtable.response.NXPGtableResponse

object NXPService : INXPService {
    /**
     * Set only by bindService; any forwarded query made before that throws
     * UninitializedPropertyAccessException because of lateinit.
     */
    private lateinit var service: INXPService
    /**
     * Holds the most recent successful gtable response; it stays null until a fetch succeeds and a
     * failed fetch leaves it as it was.
     */
    var gtable: NXPGtableResponse? = null

    fun bindService(iService: INXPService) {
        this.service = iService
    }

    override fun canDeleteGlobalAccount(): Boolean {
        return this.service.canDeleteGlobalAccount()
    }

    override fun canDeleteKRPCAccount(): Boolean {
        return this.service.canDeleteKRPCAccount()
    }

    fun fetchGtable(callback: NXPNetworkCallback<NXPGtableResponse>?) {
        val serviceId = NXPApplicationConfigManager.getInstance().serviceId
        val request = NXPGtableRequest(serviceId)
        val manager = NXPInfaceRequestManager()
        manager.enqueue(request, NXPGtableResponse::class.java, object : NXPNetworkCallback<NXPGtableResponse> {
            override fun onSuccess(response: NXPGtableResponse) {
                // The cache is updated before the caller is notified, so code running in the
                // callback already sees the new gtable.
                gtable = response
                callback?.onSuccess(response)
            }

            override fun onFailure(nxpError: NXPError) {
                // The error is logged before the caller's onFailure runs, and the !! throws if
                // toJsonString returns null.
                ToyLog.e(DefaultCategory.COMMON, nxpError.toJsonString(true)!!)
                callback?.onFailure(nxpError)
            }
        })
    }

    override fun getAppAppAuthLoginIconUrl(): String {
        return this.service.appAppAuthLoginIconUrl
    }

    override fun getAuthenticationEnvironment(): NXPAuthenticationEnvironment {
        return this.service.authenticationEnvironment
    }


    /**
     * The mnc and mcc values go into the request along with the session credential and the auth
     * request configuration; the caller's callback is handed to the manager unchanged.
     */
    fun getCountry(mnc: Int, mcc: Int, callback: NXPNetworkCallback<NXPGetCountryResponse>) {
        val manager = NXPBoltRequestManager()
        val authRequestCredential = NXToySessionManager.getInstance().authRequestCredential
        val requestConfiguration = NXPAuth.requestConfiguration
        val request = NXPGetCountryRequest(authRequestCredential, requestConfiguration, mnc, mcc)
        manager.enqueue(request, NXPGetCountryResponse::class.java, callback)
    }

    override fun useArena2FA(): Boolean {
        return this.service.useArena2FA()
    }

    override fun useArenaSimpleSignUp(): Boolean {
        return this.service.useArenaSimpleSignUp()
    }

    override fun useKrpcSimpleSignUp(): Boolean {
        return this.service.useKrpcSimpleSignUp()
    }

    override fun useNexonOTP(): Boolean {
        return this.service.useNexonOTP()
    }

    override fun getLorralorUsage() = this.service.lorralorUsage
}
