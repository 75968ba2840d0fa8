/*
 * Holds the policy list answer: a single list of policies, wrapped in a ResultSet like the other
 * policy results.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's policies, as the server lists them for the device's network.
 */
public class NXToyGetPolicyListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGetPolicyListResult() {
    }

    public NXToyGetPolicyListResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        /**
         * Starts as an empty ArrayList, so reading it before it is filled gives an empty list, not
         * null.
         */
        public List<NXPPolicy> policyList = new ArrayList<>();
    }
}
