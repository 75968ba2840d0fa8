package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether ad messages (SMS) can be sent to the signed-in user's phone number.
 */
public class NXToyGetSmsEnabledResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetSmsEnabledResult() {
    }

    public NXToyGetSmsEnabledResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public boolean isEnable;
    }
}
