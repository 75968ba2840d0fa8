/*
 * Names each SDK API server error with its numeric code. NXPSdkApiRequestBase.validateAuth
 * compares incoming codes against UnauthorizedAuthToken and ExpiredAuthToken to choose an
 * AuthState. The codes are not contiguous, and no lookup from a number back to an entry is defined
 * here.
 */
package com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi

/**
 *  NXPSdkApiErrorCode
 *  SdkApi Server Error code
 */
enum class NXPSdkApiErrorCode(val code: Int) {
    /**
     * Success is 0, the only code outside the six-digit range starting with 2.
     */
    Success(0),
    UnknownError(200001),
    InvalidParameter(200002),
    @Suppress("unused")
    InvalidHeader(200003),
    @Suppress("unused")
    InvalidGameSetting(200004),

    /**
     * NotFound is 200404, not 200003 or another value next to its neighbours, so entries cannot be
     * found by counting up from 200001.
     */
    NotFound(200404),
    @Suppress("unused")
    ExternalServiceError(200500),
    @Suppress("unused")
    DynamoDBError(200501),
    @Suppress("unused")
    ElasticCacheError(200502),
    @Suppress("unused")
    SdkApiError(200503),
    @Suppress("unused")
    IasError(200504),
    @Suppress("unused")
    ImsError(200505),
    @Suppress("unused")
    StampError(200506),
    @Suppress("unused")
    InsignAdminError(200507),
    @Suppress("unused")
    PlatformShieldError(200508),
    @Suppress("unused")
    MsmsError(200509),
    @Suppress("unused")
    ArenaError(200510),
    @Suppress("unused")
    SignInError(200511),
    @Suppress("unused")
    IlsError(200512),
    @Suppress("unused")
    CommunityError(200513),

    @Suppress("unused")
    UnknownEventMessageError(200600),

    @Suppress("unused")
    UndergoMaintenance(200900),

    @Suppress("unused")
    InvalidAccountInfo(201000),
    /**
     * The three blocked-user cases are distinct codes (201204, 201206, 201207), and no entry has
     * 201205, so each must be matched exactly.
     */
    BlockedUser(201204),
    BlockedUserWithSelfVerificationAvailable(201206),
    BlockedUserButIgnore(201207),

    /* 약관 동의 팝업 정보가 DB에 존제하지 않음. */
    @Suppress("unused")
    CannotFindConsentPopupInfo(202010),
    /* Version, Locale, ConsentPopupTarget 값이 일치하는 약관 동의 팝업 정보가 DB에 존제하지 않음. */
    @Suppress("unused")
    CannotFindMatchingConsentPopupInfo(202011),

    @Suppress("unused")
    TrustedDeviceServiceError(202600),
    @Suppress("unused")
    TrustedDeviceNotAvailable(202601),
    @Suppress("unused")
    TrustedDeviceNotAvailableForGuest(202602),

    @Suppress("unused")
    UnsupportedRegion(202701),
    
    @Suppress("unused")
    InvalidGameMetaData(202800),
    /**
     * validateAuth maps 205001 to AuthState.UnauthorizedAuthToken and 205002 to
     * AuthState.ExpiredAuthToken; every other code, Success included, gives AuthState.Normal.
     */
    UnauthorizedAuthToken(205001),
    ExpiredAuthToken(205002),
    @Suppress("unused")
    CannotFoundSteamWebApiKey(208000),
    @Suppress("unused")
    CannotFoundSteamId(208001),
    @Suppress("unused")
    ParameterLimitExceededLastLogin(209200),
}
