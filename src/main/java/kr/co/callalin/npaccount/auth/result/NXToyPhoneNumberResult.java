/*
 * Holds the device's phone number in a ResultSet, with the usual error code and texts inherited.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The device's phone number.
 */
public class NXToyPhoneNumberResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyPhoneNumberResult() {
    }

    public NXToyPhoneNumberResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        /**
         * Stays an empty string until it is set.
         */
        public String phoneNumber = "";
    }
}
