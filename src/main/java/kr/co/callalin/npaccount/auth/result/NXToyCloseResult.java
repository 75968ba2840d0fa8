package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The result handed to a close listener: the usual code and texts, and the name of the screen
 * that closed.
 */
public class NXToyCloseResult extends NXToyResult {
    public String screenName = "";

    public NXToyCloseResult() {
        super();
    }

    public NXToyCloseResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
