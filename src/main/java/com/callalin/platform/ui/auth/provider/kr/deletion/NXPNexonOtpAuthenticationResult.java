package com.callalin.platform.ui.auth.provider.kr.deletion;

import androidx.annotation.NonNull;

/**
 * What the OTP page returns on success: the token, the request type and the name of the page's
 * JavaScript function that takes them.
 */
public class NXPNexonOtpAuthenticationResult {
    @NonNull
    public final String token;
    @NonNull
    public final String requestType;
    @NonNull
    public final String callbackFunctionName;

    public NXPNexonOtpAuthenticationResult(@NonNull String token, @NonNull String requestType, @NonNull String callbackFunctionName) {
        this.token = token;
        this.requestType = requestType;
        this.callbackFunctionName = callbackFunctionName;
    }
}
