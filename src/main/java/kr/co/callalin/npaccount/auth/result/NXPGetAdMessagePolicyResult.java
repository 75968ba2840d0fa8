/*
 * Holds an ad message policy answer: the base NXToyResult carries the error fields, and result
 * holds the policy's name and its on flag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The ad message (SMS) policy: its name and whether it is on.
 */
public class NXPGetAdMessagePolicyResult extends NXToyResult {
    /**
     * Starts filled, with an empty name and enable false.
     */
    public ResultSet result = new ResultSet();

    public NXPGetAdMessagePolicyResult() {
    }

    public NXPGetAdMessagePolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    /**
     * Passes an empty detail to the base.
     */
    public NXPGetAdMessagePolicyResult(int errorCode, String errorText) {
        super(errorCode, errorText, "");
    }

    public static class ResultSet extends NXClassInfo {
        public String name = "";
        public boolean enable;
    }
}
