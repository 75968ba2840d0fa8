/*
 * Holds the funds settlement policy answer: the policy and the item it is asked for, named by
 * name, price and product id. The item fields start empty.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The funds settlement policy of the signed-in user, with the item it is asked for.
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyFundsSettlementPolicyResult() {
    }

    public NXToyFundsSettlementPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet extends NXClassInfo {
        /**
         * Starts null, unlike the email and phone policy results, which build a policy up front,
         * so check it before use.
         */
        public NXPPolicy policy;
        public String itemName = "";
        public String itemPrice = "";
        public String productId = "";
    }
}
