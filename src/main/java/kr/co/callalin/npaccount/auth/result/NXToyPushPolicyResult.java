package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NPPushPolicies;

/**
 * The signed-in user's push policies: ad, night and the game's own.
 */
public class NXToyPushPolicyResult extends NXToyResult {
    public NPPushPolicies result = new NPPushPolicies();

    public NXToyPushPolicyResult() {
    }

    public NXToyPushPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
