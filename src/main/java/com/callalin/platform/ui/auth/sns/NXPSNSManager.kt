package com.callalin.platform.ui.auth.sns

import android.app.Activity
import android.content.Context
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener
import com.callalin.core.requestpostman.request.NXToyRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.platform.ui.auth.provider.NXPProviderManager
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.npaccount.sns.request.NXPGetFriendsRequest
import kr.co.callalin.npaccount.sns.request.NXPGetSnsTokenListRequest
import kr.co.callalin.npaccount.sns.request.NXPSnsConnectRequest
import kr.co.callalin.npaccount.sns.request.NXPSnsDisconnectRequest
import kr.co.callalin.npaccount.sns.result.NXPSnsResult

/**
 * The SNS accounts connected to the signed-in account beside the provider it signed in with: each
 * signs in through its provider (NPAuthPlugin) and is registered with the server.
 */
class NXPSNSManager private constructor() {
    companion object {
        private var instance: NXPSNSManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): NXPSNSManager = instance ?: NXPSNSManager().also { instance = it }
    }

    private fun post(request: NXToyRequest, listener: (NXPSnsResult) -> Unit) =
        NXToyRequestPostman.getInstance().postRequest(request, NXToyRequestListener { listener(it as NXPSnsResult) })

    /**
     * Calls [call] with the signed-in account's login type, or answers that no account is signed in.
     */
    private fun signedIn(listener: (NXToyResult) -> Unit, call: (loginType: Int) -> Unit) {
        val session = NXToySessionManager.getInstance().validSession
            ?: return listener(NXPSnsResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.value, "not signed in"))
        call(session.type)
    }

    /**
     * Signs in with [snsType]'s provider and connects that account; refused for a guest account,
     * and for an SNS the account signed in with or has connected already.
     */
    fun connect(activity: Activity, snsType: Int, listener: (NXToyResult) -> Unit) = signedIn(listener) { loginType ->
        val provider = NXPProviderManager.getInstance().getProvider(snsType)
            ?: return@signedIn listener(NXPSnsResult(NXToyErrorCode.UNSUPPORTED.value, "no provider for $snsType"))
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            return@signedIn listener(NXPSnsResult(NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.value, "The guest account cannot use the SNS connection."))
        }
        getTokenList(false) { list ->
            when {
                list.errorCode != NXToyErrorCode.SUCCESS.value -> listener(list)
                snsType == loginType || (list as NXPSnsResult).result.snsList.any { it.snsType == snsType } ->
                    listener(NXPSnsResult(NXToyErrorCode.ALREADY_LOGIN.value, "already connected", "$snsType"))
                else -> provider.login(activity, NPAuthListener { code, message, bundle ->
                    if (code != NXToyErrorCode.SUCCESS.value) listener(NXPSnsResult(code, message.orEmpty()))
                    else post(NXPSnsConnectRequest(snsType, bundle?.getString("KEY_ID").orEmpty(), bundle?.getString("KEY_ACCESSTOKEN").orEmpty()), listener)
                })
            }
        }
    }

    /**
     * Disconnects [snsType] from the account and signs its provider out; the provider the account
     * signed in with is not disconnected.
     */
    fun disconnect(context: Context, snsType: Int, listener: (NXToyResult) -> Unit) = signedIn(listener) { loginType ->
        if (snsType == loginType) return@signedIn listener(NXPSnsResult(NXToyErrorCode.UNSUPPORTED.value, "the account's own provider", "$snsType"))
        post(NXPSnsDisconnectRequest(snsType)) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.value) NXPProviderManager.getInstance().getProvider(snsType)?.logout(context, null)
            listener(result)
        }
    }

    /**
     * Signs out the providers of the connected SNS accounts, as the account signs out.
     */
    fun disconnectAll(context: Context) = getTokenList(false) { list ->
        (list as? NXPSnsResult)?.result?.snsList?.forEach { NXPProviderManager.getInstance().getProvider(it.snsType)?.logout(context, null) }
    }

    /**
     * The connected SNS accounts with their tokens, or, for [statusOnly], without.
     */
    fun getTokenList(statusOnly: Boolean, listener: (NXToyResult) -> Unit) = signedIn(listener) {
        post(NXPGetSnsTokenListRequest()) { result ->
            if (statusOnly) result.result.snsList.forEach { it.snsToken = null }
            listener(result)
        }
    }

    /**
     * What [snsType]'s provider tells of its signed-in user.
     */
    fun getUserInfo(context: Context, snsType: Int, listener: (NXToyResult) -> Unit) {
        val provider = NXPProviderManager.getInstance().getProvider(snsType)
            ?: return listener(NXPSnsResult(NXToyErrorCode.UNSUPPORTED.value, "no provider for $snsType"))
        provider.getUserInfo(context, NPAuthListener { code, message, bundle ->
            listener(NXPSnsResult(code, message.orEmpty()).apply { result.userInfo = bundle?.keySet()?.associateWith { bundle.getString(it) }.orEmpty() })
        })
    }

    fun getFriends(page: Int, nextCount: Int, nextKey: String?, listener: (NXToyResult) -> Unit) = signedIn(listener) {
        post(NXPGetFriendsRequest(page, nextCount, nextKey), listener)
    }
}
