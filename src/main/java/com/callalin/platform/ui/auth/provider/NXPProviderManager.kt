package com.callalin.platform.ui.auth.provider

import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core_ktx.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.utils.NXPFinalizer
import com.callalin.platform.auth.line.NXPLine
import com.callalin.platform.ui.auth.provider.arena.NUIArena
import com.callalin.platform.ui.auth.provider.beanfun.NUIBeanfun
import com.callalin.platform.ui.auth.provider.guest.NXPGuest
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao
import com.callalin.platform.ui.auth.provider.naver.NUINaver
import com.callalin.platform.ui.auth.provider.playnow.NXPPlayNow
import java.util.concurrent.ConcurrentHashMap
import kr.co.callalin.android.sns.NPAuthPlugin

/**
 * The sign-in providers, one per login type, made on first use.
 */
class NXPProviderManager private constructor() {
    companion object {
        private var instance: NXPProviderManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): NXPProviderManager = instance ?: NXPProviderManager().also { instance = it }

        @JvmField
        val finalizer = NXPFinalizer { instance = null }
    }

    private val providers = ConcurrentHashMap<Int, NPAuthPlugin>()

    /**
     * The provider of [loginType], or null when this SDK has none for it.
     */
    fun getProvider(loginType: Int): NPAuthPlugin? {
        val context = NXPApplicationManager.applicationContext ?: return null
        providers[loginType]?.let { return it }
        val provider: NPAuthPlugin = when (NXToyLoginType.convertIntLoginTypeToEnumLoginType(loginType)) {
            NXToyLoginType.LoginTypeGuest -> NXPGuest(context)
            NXToyLoginType.LoginTypeLine -> NXPLine(context)
            NXToyLoginType.LoginTypeBeanfun -> NUIBeanfun(context)
            NXToyLoginType.LoginTypeNaver -> NUINaver(context)
            NXToyLoginType.LoginTypeNXArena -> NUIArena(context)
            NXToyLoginType.LoginTypeNXCom -> NPNexonCom(context)
            NXToyLoginType.LoginTypePlayNow -> NXPPlayNow(context)
            else -> return null
        }
        return providers.putIfAbsent(loginType, provider) ?: provider
    }

    /**
     * The Nexon account's provider, which KRPC accounts find IDs, reset passwords and sign up with.
     */
    fun getKrpcNexonAccountProvider(): NPNexonCom? = getProvider(NXToyLoginType.LoginTypeNXCom.value) as? NPNexonCom

    private var kakao: NXPKakao? = null

    /**
     * The Kakao provider, or null before the application's context is known.
     */
    @Synchronized
    fun getKakaoProvider(): NXPKakao? = kakao ?: NXPApplicationManager.applicationContext?.let { NXPKakao(it) }?.also { kakao = it }
}
