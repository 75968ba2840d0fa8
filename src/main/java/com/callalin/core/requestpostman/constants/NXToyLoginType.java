package com.callalin.core.requestpostman.constants;

/**
 * The login types (providers) a user can sign in with; 0 is not signed in.
 */
public enum NXToyLoginType {
    LoginTypeNotLogined(0),
    LoginTypeApple(1),
    LoginTypeBeanfun(2),
    LoginTypeFaceBook(3),
    LoginTypeGameCenter(4),
    LoginTypeGoogle(5),
    LoginTypeGuest(6),
    LoginTypeKakao(7),
    LoginTypeLine(8),
    LoginTypeMapleId(9),
    LoginTypeNXArena(10),
    LoginTypeNXCom(11),
    LoginTypeNXJapan(12),
    LoginTypeNaver(13),
    LoginTypeNaverChannel(14),
    LoginTypeNexonPlay(15),
    LoginTypePlayNow(16),
    LoginTypePlayPark(17),
    LoginTypeTwitter(18);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NXToyLoginType convertIntLoginTypeToEnumLoginType(int value) {
        for (NXToyLoginType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return LoginTypeNotLogined;
    }

    public static boolean isValidLoginType(int value) {
        return convertIntLoginTypeToEnumLoginType(value) != LoginTypeNotLogined;
    }

    /**
     * True for the game company's own accounts (Nexon, Arena, Japan, Maple ID), which the game
     * provides itself rather than a third party.
     */
    public static boolean isMainProviderType(int value) {
        NXToyLoginType type = convertIntLoginTypeToEnumLoginType(value);
        return type == LoginTypeNXCom || type == LoginTypeNXArena || type == LoginTypeNXJapan || type == LoginTypeMapleId;
    }
}
