package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The email policy of an address: whether it is subscribed, and the policy's notices.
 */
public class NXToyEmailPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyEmailPolicyResult() {
    }

    public NXToyEmailPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        public int isSubscription;
        public NXPPolicy policy = new NXPPolicy();
    }
}
