package com.callalin.core.auth;

/**
 * Error codes of the authentication servers and flows.
 */
public enum AuthErrorCode {
    Success(0),
    InvalidAuth(2001),
    TokenExpired(2002),
    AlreadyRunningInAnotherProcess(2102),
    ArenaAuthAlreadyExistID(2103),
    ArenaAuthNeedEmailVerification(2104),
    ArenaAuthPasswordResetRequired(2105),
    ArenaAuthReactivationRequired(2106),
    AuthBannedUser(2107),
    BeanfunInvalidClientId(2108),
    BeanfunInvalidSignInResponse(2109),
    CanceledNexonPlayAppInstall(2111),
    InAppAccountUserCanceled(2112),
    InternalLogicError(2113),
    MSUAuthenticationFailedByEmailVerificationPage(2114),
    MintRocketAccountDeletionInProgress(2115),
    NeedAuth(2116),
    NeedChannelingAgree(2117),
    NeedToCreateArenaAccount(2118),
    NeedToSelectPrimaryPlatform(2119),
    NeedToSelectPrimaryPlatformForAccountChange(2120),
    NeedToSelectPrimaryPlatformWithoutGuid(2121),
    NeedToSwapWithCfToken(2122),
    NeedToVerifyEmailForMSUWallet(2123),
    NeedTurnstileVerification(2124),
    NexonAccountWithdrawalNotSupported(2125),
    NoActionRequired(2126),
    NotUsedGuestUserOrNotLoggedInUser(2127),
    NotVerifiedKrpcUser(2128),
    NsrrsBlockIdentityVerification(2129),
    NsrrsCommonBlock(2130),
    OTPInternalError(2131),
    OTPSchemeParsingFailed(2132),
    Unknown(2134),
    UnregisterNexonAccountCancel(2135),
    UnregisterNexonAccountFailed(2136),
    Unsupported(2137),
    UnsupportedEnvironment(2138),
    UserCancel(2139),
    UsingNpsnUserNeedResolve(2140),
    VerifyParentalIdentityCancel(2141),
    WithdrawalProcessingByTheUser(2142);

    public final int value;

    AuthErrorCode(int value) {
        this.value = value;
    }

    public int getCode() {
        return value;
    }

    /**
     * The constant of [code], or null when there is none.
     */
    public static AuthErrorCode convertIntErrorCodeToEnumErrorCode(int code) {
        for (AuthErrorCode errorCode : values()) {
            if (errorCode.value == code) {
                return errorCode;
            }
        }
        return null;
    }
}
