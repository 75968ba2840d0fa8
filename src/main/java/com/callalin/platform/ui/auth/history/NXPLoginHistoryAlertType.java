package com.callalin.platform.ui.auth.history;

/**
 * What the login history dialog asks or shows: agreeing to see the history (then its LIST),
 * turning its exposure on or off, or deleting it. The type travels as its int value.
 */
public enum NXPLoginHistoryAlertType {
    AGREE(0),
    TURNON(1),
    TURNOFF(2),
    DELETE(3),
    LIST(4);

    private final int value;

    NXPLoginHistoryAlertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static NXPLoginHistoryAlertType convertIntAlertTypeToEnumAlertType(int value) {
        for (NXPLoginHistoryAlertType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return AGREE;
    }
}
