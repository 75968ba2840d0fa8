/*
 * Declares nine getters and no setters: six boolean flags, one String, an
 * NXPAuthenticationEnvironment and an NXPLorralorUsage. Callers can read these settings through it
 * but cannot change them.
 */
package com.callalin.core_ktx.service;

import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;

/**
 * The service's settings that the server gives at initialization.
 */
public interface INXPService {
    boolean canDeleteGlobalAccount();

    boolean canDeleteKRPCAccount();

    String getAppAppAuthLoginIconUrl();

    NXPAuthenticationEnvironment getAuthenticationEnvironment();

    boolean useArena2FA();

    boolean useArenaSimpleSignUp();

    boolean useKrpcSimpleSignUp();

    boolean useNexonOTP();

    kr.co.callalin.npaccount.auth.result.internal.model.NXPLorralorUsage getLorralorUsage();
}
