/*
 * Manages user consent policies for ad-text SMS, phone number and email collection, app push, open
 * API and funds settlement, all through one lazily created shared instance. Most operations are
 * asynchronous: they fetch the server policy list through getPolicyListV2, compare each policy's
 * linked terms with the terms the user agreed to (getPolicyStatus, isAddedTermsOfPolicy), then put
 * or delete the matching policy through a new policy implementation object, and report through an
 * NUILegacyListener. Phone number flows chain three steps in order: the rationale dialog in
 * showPermissionNoticeDialog, the runtime request in getPhoneNumberAfterGrantPermission, then a
 * put or delete call. The Function-typed overrides at the end adapt those listener methods to
 * PolicyManagerDelegate by turning each result into an NUIError plus extracted fields. State
 * shared across calls lives in the session manager and the common preference controller, and the
 * class itself holds only its instance.
 */
package com.callalin.platform.ui.policy;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager;
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController;
import com.callalin.core.push.NXPPolicy;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPCollectionsUtil;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.core.android.NXPDevice;
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPTelephonyUtil;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.terms.NXPTermsManager;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.policy.email.NXPEmailPolicyImplV2;
import com.callalin.platform.ui.policy.fundssettlement.NUIFundsSettlement;
import com.callalin.platform.ui.policy.fundssettlement.NXPFundsSettlementPolicy;
import com.callalin.platform.ui.policy.fundssettlement.NXPFundsSettlementPolicyImplV2;
import com.callalin.platform.ui.policy.fundssettlement.legacy.NPFundsSettlementDialog;
import com.callalin.platform.ui.policy.fundssettlement.legacy.NPFundsSettlementItemConfirmDialog;
import com.callalin.platform.ui.policy.openapi.NPNexonOpenApiPolicy;
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;
import com.callalin.platform.ui.policy.phonenumber.NXPPhoneNumberPolicy;
import com.callalin.platform.ui.policy.phonenumber.NXPPhoneNumberPolicyImplV2;
import com.callalin.platform.ui.push.NUIPush;
import com.callalin.platform.ui.push.NUIPushErrorCode;
import com.callalin.platform.ui.push.PolicyManagerDelegate;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.push.NPPushPolicies;
import kr.co.callalin.npaccount.push.NPPushPolicy;

/**
 * Implements PolicyManagerDelegate so the push settings UI, which receives this instance in
 * showPolicySettings, can call back into the policy list, phone number, email and push operations
 * through Kotlin function types instead of NUILegacyListener.
 */
public class NXPPolicyManager implements PolicyManagerDelegate {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to every thread that reads it without taking the lock.
     */
    private static volatile NXPPolicyManager instance;
    /**
     * The first null check avoids locking on every call once the instance exists. The second check
     * inside the lock stops two threads that both saw null from each creating their own manager.
     */
    public static NXPPolicyManager getInstance() {
        if (instance == null) {
            synchronized (NXPPolicyManager.class) {
                if (instance == null) {
                    instance = new NXPPolicyManager();
                }
            }
        }
        return instance;
    }
    /**
     * Private so that getInstance is the only way to obtain a manager.
     */
    private NXPPolicyManager() {}

    /**
     * Ad message policy completion handler
     */
    public interface GetAdMessagePolicyListener {
        /**
         * Receives either an error code with text or, on success, the ad-text policy's title and
         * whether its status is 1.
         */
        void onResult(NXPGetAdMessagePolicyResult result);
    }

    // 타입1(광고성문자)에 대한 푸시 설정값을 가져온다.
    public void getAdMessagePolicy(@NonNull Context context, @NonNull GetAdMessagePolicyListener listener) {
        // 1. 세션검사
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            // Without a valid session the method answers at once with TOYSERVER_AUTH_NOT_VALID,
            // and no policy list request is sent.
            listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user."));
            return;
        }

        // 2. 토이서버 푸시 정책 목록 조회
        NXPPolicyManager.getInstance().getPolicyListV2(context, result -> {
            // 3. 에러코드 대응
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                // The server's error code, text and detail are passed on unchanged but wrapped in
                // the ad-message result type that the listener expects.
                listener.onResult(new NXPGetAdMessagePolicyResult(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            // The cast depends on a successful getPolicyListV2 result being an
            // NXToyGetPolicyListResult; every error result has already returned above, so the cast
            // runs only on success.
            List<NXPPolicy> policyList = ((NXToyGetPolicyListResult) result).result.policyList;
            // 3-1. 정책목록이 비어있을 경우 대응
            if (policyList == null || policyList.isEmpty()) {
                // A null list and an empty list are reported with the same
                // CODE_POLICY_SETTING_NOT_FOUND code.
                listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(), "The policy setting is not found."));
                return;
            }

            // 4. 광고성 문자 정책 데이터 파싱
            for (final NXPPolicy policy : policyList) {
                // Type 1 is the ad-text message policy. Only the first type-1 entry is reported,
                // and any later duplicates are ignored because of the return below.
                if(policy.getType() == 1) {
                    NXPGetAdMessagePolicyResult adMessagePolicyResult = new NXPGetAdMessagePolicyResult();
                    adMessagePolicyResult.result.name = policy.getTitle();
                    // Only status 1 counts as enabled. For example, status 0 or status 2 both give
                    // enable = false.
                    adMessagePolicyResult.result.enable = (policy.getStatus() == 1);
                    listener.onResult(adMessagePolicyResult);
                    return;
                }
            }

            // 5. 광고성문자에 대한 정책데이터가 없으므로 에러처리
            listener.onResult(new NXPGetAdMessagePolicyResult(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(), "The Advertisement text message setting for the policy setting is not found."));
        });
    }

    // Type1(광고성 문자)에 대한 푸시 설정.
    public void setAdMessagePolicy(@NonNull Activity activity, boolean enable, @NonNull NUILegacyListener listener) {
        // 1. 세션검사
        if (NXToySessionManager.getInstance().getValidSession() == null) {
            listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), "not logged in user."));
            return;
        }

        // The application context is used for the list request and the permission check, while the
        // activity itself is kept for the dialogs and the phone number read later on.
        Context context = activity.getApplicationContext();

        // 2. 푸시 정책 목록 조회
        NXPPolicyManager.getInstance().getPolicyListV2(context, result -> {
            // 3. 에러코드 대응
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            // Reached only on success, so the cast to NXToyGetPolicyListResult matches the type
            // that getPolicyListV2 delivers for a successful list.
            List<NXPPolicy> policyList = ((NXToyGetPolicyListResult) result).result.policyList;

            // 3-1. 정책목록 데이터가 비어있는 경우 대응
            if (policyList == null || policyList.isEmpty()) {
                listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_SETTING_NOT_FOUND.getCode(), "The policy setting is not found."));
                return;
            }

            // 4. 광고성문자 데이터 획득
            NXPPolicy adMessagePolicy = null;
            // The first type-1 policy wins, the same rule getAdMessagePolicy uses.
            for (NXPPolicy policy: policyList) {
                if (policy.getType() == 1) {
                    adMessagePolicy = policy;
                    break;
                }
            }

            // 4-1. 광고성문자에 대한 정책데이터 미존재로 에러처리
            if (adMessagePolicy == null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND.getCode(), "The Advertisement text message setting for the policy setting is not found."));
                return;
            }

            // 5. 이미 요청한 상태와 같으므로 아무것도 하지 않음
            if ( (adMessagePolicy.getStatus() == 1 && enable)
                    || ( (adMessagePolicy.getStatus() == 2 || adMessagePolicy.getStatus() == 0) && !enable)) {
                // The request already matches the stored state, so success is reported without
                // touching the server. For example, status 1 with enable = true, or status 0 or 2
                // with enable = false, stops here. Status 1 with enable = false, or status 0 with
                // enable = true, goes on to toggle the policy.
                listener.onResult(new NXToyResult());
                return;
            }

            // 6.합의필요 한 약관이 있는지 확인하는 로직
            NXPTermsManager termsManager = NXPTermsManager.getInstance();
            // getOrEmptyList turns a null login terms list into an empty one. An empty list makes
            // getPolicyStatus return 0 whenever the policy has linked terms, because
            // isAllIncludedTermsFromPolicy rejects an empty map.
            List<NXToyTerm> agreeTerms = NXPCollectionsUtil.getOrEmptyList(NXToySessionManager.getInstance().getSession().getLoginTermsList());

            // Result values: 1 when every linked term is agreed or there are none, 2 when a linked
            // term is present but not agreed, 0 when some linked term is missing from the login
            // terms.
            int pushPolicyStatus = NXPPolicyManager.getInstance().getPolicyStatus(agreeTerms, adMessagePolicy);
            // Localized context used only to build the user-facing error messages in this flow.
            Context localeContext = NUILocaleManager.localizedContext(activity.getApplicationContext());

            // 6.1 합의후 수신알림을 전송해야 하는데 대상자가 아니므로 대응하지 않음
            if ( pushPolicyStatus == 0 ) {
                // Status 0 means the user is not a target of this policy, so the flow ends with
                // CODE_POLICY_NONRECIPIENT_USER and a localized explanation.
                listener.onResult(new NXToyResult(NXToyErrorCode.CODE_POLICY_NONRECIPIENT_USER.getCode()
                        , localeContext.getString(R.string.npres_policy_terms_not_using_msg)));
                return;
            }

            // 7. 전화번호 권한 확인
            boolean isAlreadyGrantedPermission;
            // On API level Q (29) and below the phone number is read under READ_PHONE_STATE; on
            // later levels it needs READ_PHONE_NUMBERS. Every permission check in this class
            // repeats the same split.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                isAlreadyGrantedPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(context, Manifest.permission.READ_PHONE_STATE);
            } else {
                isAlreadyGrantedPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(context, Manifest.permission.READ_PHONE_NUMBERS);
            }

            // 8. SMS푸시 설정시 사용
            NUILegacyListener setSmsEnableResultListener = smsResult -> {
                // 8.1 에러처리
                if (smsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // The server's error text is replaced by a localized generic SMS error, but
                    // the server's error code is kept.
                    listener.onResult(new NXToyResult(smsResult.errorCode, localeContext.getString(R.string.npres_push_sms_error)));
                    return;
                }

                // 8.2 최종 사용자에게 성공을 알리기 위한 리스너 콜백
                listener.onResult(new NXToyResult());
            };

            // 전화번호 획득 결과에 따라 SMS 설정/해제
            final NXPPolicy targetPolicy = adMessagePolicy;
            // Final step once a phone number result is available. The put or delete choice follows
            // the policy's stored status, not the enable argument: status 1 (currently on) is
            // deleted, and any other status is put.
            NUILegacyListener setSmsEnabledAfterAgreeResultListener = phoneNumberResult -> {
                if (phoneNumberResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXToyResult(phoneNumberResult.errorCode, localeContext.getString(R.string.npres_phone_number_not_using_msg)));
                    // A failed phone number lookup clears this user's phone number flag, which
                    // collectionPhoneNumberIfAvailable later reads through hasPhoneNumberFlag.
                    NXPCommonPreferenceController.getInstance().setPhoneNumberFlag(NXToySessionManager.getInstance().getSession().getUserId(), false);
                    return;
                }

                // The cast relies on the success result coming from
                // getPhoneNumberAfterGrantPermission, which builds an NXToyPhoneNumberResult on
                // its success path.
                NXToyPhoneNumberResult toyPhoneNumberResult = (NXToyPhoneNumberResult) phoneNumberResult;
                if (targetPolicy.getStatus() == 1) {
                    deletePhoneNumberPolicy(toyPhoneNumberResult.result.phoneNumber, setSmsEnableResultListener);
                } else {
                    putPhoneNumberPolicy(toyPhoneNumberResult.result.phoneNumber, setSmsEnableResultListener);
                }
            };

            // 9. 권한부여
            NUILegacyListener requestPhoneNumberPermissionResultListener = grantPermissionResult -> {
                // 9.1 권한요청 실패 대응
                if (grantPermissionResult.errorCode != NXToyErrorCode.SUCCESS.value) {
                    // A declined or cancelled rationale dialog is forwarded into the phone number
                    // listener, so it takes that listener's failure branch, reports the error and
                    // clears the phone number flag.
                    setSmsEnabledAfterAgreeResultListener.onResult(grantPermissionResult);
                    return;
                }
                // 9.2 권한이 수락되었으므로 getPhoneNumber() 호출
                getPhoneNumberAfterGrantPermission(activity, setSmsEnabledAfterAgreeResultListener);
            };

            // 10. 정책 약관목록을 로그인 약관목록에 존재하는 약관으로 바꿔준다.
            adMessagePolicy.setTermsList(NXPPolicyManager.getInstance().getPolicyTermsListFromLoginTermsList(agreeTerms, adMessagePolicy));

            // 11.동의필요한 약관이 있는 경우
            if (pushPolicyStatus == 2) {
                // Shows the terms agreement dialog with the policy's terms list, which was just
                // replaced by the matching login term objects so each entry carries the user's
                // current agreement state.
                termsManager.showTermsAgreementFromPolicyDialog(activity, adMessagePolicy.getTermsList(), agreeTerms, openApiResult -> {
                    // 11.1 약관동의 에러처리
                    if (openApiResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        // A failed or refused agreement ends the flow with the localized SMS error
                        // text and the dialog's error code.
                        listener.onResult(new NXToyResult(openApiResult.errorCode, localeContext.getString(R.string.npres_push_sms_error)));
                        return;
                    }

                    // 전화번호 권한이 없으면
                    if (!isAlreadyGrantedPermission) {
                        // YES => noticeDialog -> 권한 요청창
                        showPermissionNoticeDialog(activity, requestPhoneNumberPermissionResultListener);
                        // After agreement without the permission, the rationale dialog comes
                        // first, and the system request runs only once it reports success.
                        return;
                    }

                    // NO => getPhoneNum
                    getPhoneNumberAfterGrantPermission(activity, setSmsEnabledAfterAgreeResultListener);
                });
            }
            // 12. 이미 단말푸시 설정된약관이라 약관동의가 필요없음
            else {
                // 12.1 전화번호 권한이 아직 없음
                if (!isAlreadyGrantedPermission) {
                    // 12.2 사용자에게 이유 설명하고, 권한소유
                    showPermissionNoticeDialog(activity, requestPhoneNumberPermissionResultListener);
                    // No terms dialog is needed on this branch, but the rationale and permission
                    // steps still run before any phone number is read.
                    return;
                }
                // 12.3 권한이 설정되어있어서 전화번호 정상화득되는지 검증
                String phoneNumber = NXPTelephonyUtil.getPhoneNumber(activity);
                // Even with the permission granted, the device can return no number, and this case
                // ends with FAILED_GET_PHONE_NUMBER instead of sending an empty number to the
                // server.
                if (NXPStringUtil.isNull(phoneNumber)) {
                    // 12.3.1 전화번호가 정상적으로 셋팅되지 않은 유저에게 에러처리
                    listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode()
                            , localeContext.getString(R.string.npres_phone_number_not_using_msg)));
                    return;
                }

                // 12.3.2 개별 OptIn 유저는 설정해제
                if (adMessagePolicy.getStatus() == 1) {
                    // Status 1 means the user is currently opted in, so the stored number is
                    // deleted. The number is read again from the device here rather than reusing
                    // phoneNumber.
                    deletePhoneNumberPolicy(NXPTelephonyUtil.getPhoneNumber(activity), setSmsEnableResultListener);
                }
                // 12.3.3 그 외에는 전화번호 등록
                else {
                    // Statuses 0 and 2 register the device's number, which turns the ad-text SMS
                    // setting on.
                    putPhoneNumberPolicy(NXPTelephonyUtil.getPhoneNumber(activity), setSmsEnableResultListener);
                }
            }
        });
    }

    /**
     * Sends the policy list request with the SIM's MCC and MNC as integers and forwards the
     * response unchanged to the listener.
     */
    public void getPolicyListV2(@NonNull Context context, @NonNull NUILegacyListener listener) {

        String mcc = NXPTelephonyUtil.getMcc(context);
        String mnc = NXPTelephonyUtil.getMnc(context);

        // Both values default to 0 when telephony returns null, so the request is still sent on
        // devices without a SIM.
        int iMcc = 0;
        int iMnc = 0;

        // A single try covers both parses. If MNC fails after MCC has already parsed, both are
        // reset to 0. For example, MCC "123" and MNC "" end up as 0 and 0, because parseInt throws
        // on the empty string.
        try {
            if( mcc != null ) {
                iMcc = Integer.parseInt(mcc);
            }

            if( mnc != null ) {
                iMnc = Integer.parseInt(mnc);
            }
        } catch( Exception e ) {
            iMcc = 0;
            iMnc = 0;
        }

        NXToyGetPolicyListRequest request = new NXToyGetPolicyListRequest(iMcc, iMnc);
        NXToyRequestPostman.getInstance().postRequest(request, listener::onResult);
    }

    /**
     * Each call builds a fresh NXPPhoneNumberPolicyImplV2 through createPhoneNumberPolicy, so no
     * state is kept between get, put and delete calls.
     */
    public void getPhoneNumberPolicy(Activity activity, String phoneNum, NUILegacyListener listener) {
        NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
        phoneNumberPolicy.getPolicy(activity, phoneNum, listener);
    }

    /**
     * Registers the given number with the phone number policy; the listener receives the
     * implementation's result.
     */
    public void putPhoneNumberPolicy(String phoneNum, NUILegacyListener listener) {
        NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
        phoneNumberPolicy.putPolicy(phoneNum, listener);
    }

    /**
     * Removes the given number from the phone number policy. collectionPhoneNumberIfAvailable
     * calls this with an empty string after a permission denial.
     */
    public void deletePhoneNumberPolicy(String phoneNum, NUILegacyListener listener) {
        NXPPhoneNumberPolicy phoneNumberPolicy = createPhoneNumberPolicy();
        phoneNumberPolicy.deletePolicy(phoneNum, listener);
    }

    public void getEmailPolicy(Activity activity, NUILegacyListener listener) {
        ToyLog.d("EmailPolicy V2(Get)");

        // With a null activity the method returns without invoking the listener, so the caller
        // receives no result at all.
        if( activity == null ) {
            return;
        }
        // A new email policy object is created per call, as with the put and delete methods below.
        NXPEmailPolicyImplV2 emailPolicy = new NXPEmailPolicyImplV2();
        emailPolicy.getPolicy(activity.getApplicationContext(), listener);
    }

    public void putEmailPolicy(String emailAddress, final NUILegacyListener listener) {
        ToyLog.d("EmailPolicy V2(Put)");

        NXPEmailPolicyImplV2 emailPolicy = new NXPEmailPolicyImplV2();
        emailPolicy.putPolicy(emailAddress, listener);

    }

    /**
     * The listener may be null here. processSetupPolicyWithEmailCollection passes an empty lambda
     * because it ignores the outcome.
     */
    public void deleteEmailPolicy(final String emailAddress, @Nullable final NUILegacyListener listener) {
        ToyLog.d("EmailPolicy V2(Delete)");

        NXPEmailPolicyImplV2 emailPolicy = new NXPEmailPolicyImplV2();
        emailPolicy.deletePolicy(emailAddress, listener);
    }

    /**
     * Requests the phone number permission directly, with no rationale UI of its own, and reports
     * PERMISSION_DENIED, FAILED_GET_PHONE_NUMBER, or success carrying the number inside an
     * NXToyPhoneNumberResult.
     */
    public void getPhoneNumberAfterGrantPermission(Activity activity, final NUILegacyListener listener) {

        // Localized context for the denial message text.
        Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());
        String[] permissions = null;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissions = new String[] {Manifest.permission.READ_PHONE_STATE};
        } else {
            permissions = new String[] {Manifest.permission.READ_PHONE_NUMBERS};
        }

        // The request code identifies this phone number request to the runtime permission helper
        // that delivers the callback below.
        NUIRuntimePermission.INSTANCE.requestPermissionsWithoutExplanation(
                activity,
                permissions,
                NUIPermissionRequestCodes.REQUEST_PHONE_NUMBER_PERMISSION.getCode(),
                (requestCode, permissions1, grantResults) -> {

                    // An empty grantResults array is treated as a denial. Only the first entry is
                    // checked, since exactly one permission was requested.
                    if (grantResults.length < 1 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        NXToyResult toyResult = new NXToyResult();
                        toyResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                        toyResult.errorText = context.getString(R.string.npres_runtime_permission_denied_msg);
                        // errorText and errorDetail both carry the same localized denial message.
                        toyResult.errorDetail = context.getString(R.string.npres_runtime_permission_denied_msg);
                        ToyLog.d("failed to get permission. " + toyResult);
                        if (listener != null) {
                            listener.onResult(toyResult);
                        }
                        // The Kotlin callback type requires Unit.INSTANCE to be returned on every
                        // path.
                        return Unit.INSTANCE;
                    }

                    String phoneNumber = NXPTelephonyUtil.getPhoneNumber(activity);
                    // A success result (code 0) is prepared before the number is checked, and it
                    // is used only when the number is not empty.
                    NXToyPhoneNumberResult toyPhoneNumberResult = new NXToyPhoneNumberResult(0, "success", "");
                    toyPhoneNumberResult.result.phoneNumber = phoneNumber;

                    // The permission was granted but no number is readable, so the listener gets
                    // an NXToyPhoneNumberResult with FAILED_GET_PHONE_NUMBER instead of the
                    // prepared success.
                    if (NXPStringUtil.isNull(phoneNumber)) {
                        if (listener != null) {

                            NXToyPhoneNumberResult toyResult
                                    = new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", "");
                            listener.onResult(toyResult);
                        }
                        return Unit.INSTANCE;
                    }
                    if (listener != null) {
                        listener.onResult(toyPhoneNumberResult);
                    }
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * Saves push settings through NUIPush. On success it also sends a TOY_AppPushChange log
     * describing the game push policies, and it reports the outcome tagged SetPushPolicy.
     */
    public void setPushPolicy(Context context, NPPushPolicies pushPolicies, NUILegacyListener listener) {

        // A null argument is answered with ParameterInvalid and the SetPushPolicy tag, and NUIPush
        // is never called.
        if (pushPolicies == null) {
            NUIPushErrorCode errorCode = NUIPushErrorCode.ParameterInvalid;
            NXToyResult result = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());
            if (listener != null) {
                listener.onResult(result);
            }
            return;
        }

        final NUIPush pushManager = NUIPush.Companion.getInstance();

        // A copy built from the ad, night and game policy fields is passed on, while the original
        // object is still read afterwards for the game policy list.
        pushManager.setPolicy(context, pushPolicies.copy(pushPolicies.getAdPolicy(), pushPolicies.getNightPolicy(), pushPolicies.getGamePolicies()), error -> {
            // The change log is sent only when saving succeeded and at least one game policy
            // exists.
            if (error.getCode() == NXToyErrorCode.SUCCESS.getCode()) {
                List<NPPushPolicy> gamePolicyList = pushPolicies.getGamePolicyList();
                if (!gamePolicyList.isEmpty()) {

                    List<Map<String, Object>> pushPolicyList = new ArrayList<Map<String, Object>>();
                    for (NPPushPolicy gamePolicy : gamePolicyList) {
                        Map<String, Object> pushPolicy = new HashMap<String, Object>();
                        String pushPolicyKey = gamePolicy.getKey();
                        // The on/off flag is written as the string "true" or "false", not as a
                        // JSON boolean.
                        String pushOnoff = Boolean.toString(gamePolicy.getEnable());
                        String pushPolicyName = gamePolicy.getName();
                        pushPolicy.put("apppushpolicykey", pushPolicyKey);
                        pushPolicy.put("apppushflag", pushOnoff);
                        pushPolicy.put("apppushpolicyname", pushPolicyName);

                        Map<String, Object> pushCategory = new HashMap<String, Object>();
                        pushCategory.put("apppushpolicycategoryid", gamePolicy.getCategory().categoryId);
                        pushCategory.put("apppushpolicytitle", gamePolicy.getCategory().title);
                        // The category is serialized on its own, so it appears in the final JSON
                        // as an escaped string value rather than as a nested object.
                        pushPolicy.put("apppushpolicycategory", NXPJsonUtil.INSTANCE.toJsonString(pushCategory));

                        pushPolicyList.add(pushPolicy);
                    }
                    Map<String, Object> gameServiceIdPolicyJson = new HashMap<String, Object>();
                    // The service ID from the application config ties the game policy array to
                    // this app.
                    gameServiceIdPolicyJson.put("toyserviceid", NXPApplicationConfigManager.getInstance().getServiceId());
                    gameServiceIdPolicyJson.put("apppushpolicyarray", pushPolicyList);

                    String nxmessageJson = NXPJsonUtil.toJsonString(gameServiceIdPolicyJson);
                    NXPNXLog.INSTANCE.sendNXLog("TOY_AppPushChange", nxmessageJson);

                }
            }
            if (listener != null) {
                // The listener hears the push result on success and failure alike, tagged
                // SetPushPolicy so callers can tell it apart from other requests.
                listener.onResult(new NXToyResult(error.getCode(), error.getMessage(), error.getDetail(), NXToyRequestTag.SetPushPolicy.getValue()));
            }
            return Unit.INSTANCE;
        });
    }


    /**
     * Fetches the funds settlement policy and, when its status is not 0, shows the settlement UI
     * for the given item. The UI's result goes straight to the listener.
     */
    public void showFundsSettlement(Activity activity, String itemName, List<String> itemIds, String itemPrice, NUILegacyListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        // Without a valid session the listener gets TOYSERVER_AUTH_NOT_VALID with a localized
        // user-info failure message, and no policy request is made.
        if (session == null) {
            if (listener != null) {
                String errorString = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_get_userinfo_fail);
                listener.onResult(new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), errorString, ""));
            }
            return;
        }

        NUILegacyListener funcGetPolicyListener = result -> {
            // Only the error fields are copied into a plain NXToyResult, so early exits hand the
            // listener a base result without the policy payload.
            final NXToyResult toyResult = new NXToyResult(result.errorCode, result.errorText, result.errorDetail);

            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("Method Name : showFundsSettlement : error result : " + toyResult);
                if (listener != null) {
                    listener.onResult(toyResult);
                }
                return;
            }

            // Reached only on success, where the result is cast to the funds settlement policy
            // result type.
            NXPPolicy policy = ((NXToyFundsSettlementPolicyResult) result).result.policy;
            // Status 0 ends with the success result and no UI is shown.
            if (policy.getStatus() == 0) {
                if (listener != null) {
                    listener.onResult(toyResult);
                }
                return;
            }

            String tempItemPrice = itemPrice;
            NUIFundsSettlement settlement = new NUIFundsSettlement();
            // The item price is passed through unchanged. Whatever NUIFundsSettlement reports,
            // success or error, goes to the listener as is.
            settlement.showFundsSettlement(activity, policy, itemName, itemIds, tempItemPrice, error -> {
                if (listener != null) {
                    listener.onResult(error);
                }
                return null;
            });
        };

        // A new policy implementation object is created per call, the same as for phone number
        // policies.
        NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();
        policy.getPolicy(activity, funcGetPolicyListener);
    }

    /**
     * Legacy variant that takes one product ID. Every result it reports is wrapped by
     * makeFundsSettlementPolicyResult, so callers always get the item name, price and product ID
     * back with it.
     */
    @Deprecated
    public void showFundsSettlement(final Activity activity, String itemName, String itemPrice, String productId, final NUILegacyListener listener) {
        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            if (listener != null) {
                String errorString = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_get_userinfo_fail);
                // Even the session failure is wrapped with the item fields, keeping the result
                // type the same on every path.
                listener.onResult(makeFundsSettlementPolicyResult(
                        new NXToyResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), errorString, ""),
                        itemName, itemPrice, productId));
            }
            return;
        }

        // Shared sink for dialog outcomes: every result gets the item fields added before it
        // reaches the caller.
        NUILegacyListener funcReserveListener = result -> {
            if (listener != null) {
                listener.onResult(makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId));
            }
        };

        NUILegacyListener funcGetPolicyListener = result -> {
            // Close and confirm both go to the same reserve listener, so the caller can tell them
            // apart only by the result they carry.
            final NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener itemConfirmListener = new NPFundsSettlementItemConfirmDialog.NPSettlementFundItemConfirmListener() {
                @Override
                public void onClose(NXToyResult result) {
                    if (funcReserveListener != null) {
                        funcReserveListener.onResult(result);
                    }
                }

                @Override
                public void onConfirm(NXToyResult result) {
                    if (funcReserveListener != null) {
                        funcReserveListener.onResult(result);
                    }
                }
            };

            // The wrapper reuses the fetched object when it already has the funds settlement type,
            // and otherwise copies its error fields into a new one.
            final NXToyFundsSettlementPolicyResult toyResult = makeFundsSettlementPolicyResult(result, itemName, itemPrice, productId);
            if (toyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("Method Name : showFundsSettlement : error result : " + toyResult);
                if (listener != null) {
                    listener.onResult(toyResult);
                }
                return;
            }

            NXPPolicy policy = toyResult.result.policy;
            // A successful response without a policy is passed on as is, and no dialog is shown.
            if (policy == null) {
                if (listener != null) {
                    listener.onResult(toyResult);
                }
                return;
            }

            // Status 2 opens the full settlement dialog with the policy terms. Status 1 opens the
            // item confirmation dialog. Any other status returns the fetched result without
            // showing UI.
            if (policy.getStatus() == 2) {
                NPFundsSettlementDialog fundsSettlementDialog = NPFundsSettlementDialog.newInsatnce(activity, itemName, itemPrice);
                fundsSettlementDialog.setResultListener(funcReserveListener);
                fundsSettlementDialog.setPolicyTerms(policy.getTermsList());
                fundsSettlementDialog.showDialog(activity, "NPFundsSettlementDialog");
            } else if (policy.getStatus() == 1) {
                NPFundsSettlementItemConfirmDialog fundsSettlementItemConfirmDialog = NPFundsSettlementItemConfirmDialog.newInstance(activity, itemName, itemPrice);
                fundsSettlementItemConfirmDialog.setResultListener(itemConfirmListener);
                fundsSettlementItemConfirmDialog.setPolicyTerms(policy.getTermsList());
                fundsSettlementItemConfirmDialog.showDialog(activity, "NPFundsSettlementItemConfirmDialog");
            } else {
                if (listener != null) {
                    listener.onResult(toyResult);
                }
            }
        };

        NXPFundsSettlementPolicy fundsSettlementPolicy = createFundsSettlementPolicy();
        fundsSettlementPolicy.getPolicy(activity, funcGetPolicyListener);
    }

    /**
     * Legacy passthrough that registers a product ID with the funds settlement policy; the
     * listener may be null.
     */
    @Deprecated
    public void putFundsSettlementPolicy(Context context, final String productId, final NUILegacyListener listener) {
        NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();
        policy.putPolicy(context, productId, result -> {
            if (listener != null) {
                listener.onResult(result);
            }
        });
    }


    /**
     * Single place that picks the funds settlement implementation for both showFundsSettlement
     * variants and putFundsSettlementPolicy.
     */
    private NXPFundsSettlementPolicy createFundsSettlementPolicy() {
        return new NXPFundsSettlementPolicyImplV2();
    }

    /**
     * Applies the sign-up terms choices to every policy type after sign-up. Only the phone number
     * step, or a plain success when that policy is absent, reaches the listener; the push, email
     * and open-API steps only log their outcomes.
     */
    public void setAllEnabledPolicy(Activity activity, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayTermsList, NUILegacyListener listener) {
        NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

        policyManager.getPolicyListV2(activity, result -> {
            ToyLog.d("setAllEnabledPolicy : " + result);

            // A list fetch error goes to the listener as it was received, and no policy is
            // changed.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(result);
                }
                return;
            }
            NXToyGetPolicyListResult toyGetPolicyListResult = (NXToyGetPolicyListResult) result;

            NXPPolicy phoneNumberPolicy = null;
            NXPPolicy emailPolicy = null;
            NXPPolicy adPushPolicy = null;
            NXPPolicy nightPushPolicy = null;
            NXPPolicy openApiPolicy = null;
            // Type 1 is handled here as phone number collection, 2 as email, 4 as ad push, 5 as
            // night push and 6 as open API. Other types are ignored, and when a type repeats, the
            // last entry wins.
            for (NXPPolicy policy : toyGetPolicyListResult.result.policyList) {
                int policyType = policy.getType();
                if (policyType == 1) {
                    phoneNumberPolicy = policy;
                }
                else if (policyType == 2) {
                    emailPolicy = policy;
                }
                else if (policyType == 4) {
                    adPushPolicy = policy;
                }
                else if (policyType == 5) {
                    nightPushPolicy = policy;
                }
                else if (policyType == 6) {
                    openApiPolicy = policy;
                }
            }

            // Push setup always runs, even when both push policies are null, because it also
            // covers devices not yet registered for push.
            processSetupPolicyWithPushReceiveAgreement(activity, signUpTermsList, displayTermsList, adPushPolicy, nightPushPolicy);
            if (emailPolicy != null) {
                processSetupPolicyWithEmailCollection(signUpTermsList, displayTermsList, emailPolicy);
            }

            if (openApiPolicy != null) {
                processSetupPolicyWithNexonOpenApiEnable(activity, signUpTermsList, displayTermsList, openApiPolicy);
            }

            // The phone number step may show dialogs and finishes later, so the listener is handed
            // to it and the method returns without a second callback.
            if (phoneNumberPolicy != null) {
                processSetupPolicyWithPhoneNumberCollection(activity, signUpTermsList, displayTermsList, phoneNumberPolicy, listener);
                return;
            }

            if (listener != null) {
                // Reported as soon as the other setups have been started, not after they finish.
                listener.onResult(new NXToyResult(0, "", ""));
            }
        });
    }

    /**
     * Enables the open-API policy directly when it has no status yet and needs no further
     * agreement. Otherwise it follows the user's choice, but only when one of its terms was shown
     * during sign-up.
     */
    private void processSetupPolicyWithNexonOpenApiEnable(Context context, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayTermsList, NXPPolicy openApiPolicy) {
        NPNexonOpenApiPolicy tyenNexonOpenApiPolicy = new NPNexonOpenApiPolicy();

        List<NXToyTerm> termsListLinkedToOpenApiPolicy = openApiPolicy.getTermsList();
        int openApiPolicyStatus = openApiPolicy.getStatus();

        // Status 0 with either no linked terms or every linked term agreed means enable right
        // away. For example, status 0 with terms {10, 11}, both agreed, enables it.
        if ((openApiPolicyStatus == 0) &&
                (termsListLinkedToOpenApiPolicy.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, openApiPolicy))) {
            tyenNexonOpenApiPolicy.setPolicyDirectly(context, true, result -> ToyLog.d("NexonOpenApi policy enable result :  " + result));
        } else {
            // If none of the policy's terms were in the displayed list, the user made no choice
            // about it, so its current state is left alone.
            if (!isAddedTermsOfPolicy(displayTermsList, termsListLinkedToOpenApiPolicy)) {
                ToyLog.d("Not exist added terms list in nexon open api policy");
                return;
            }

            // Only a getPolicyStatus value of 1 enables the policy; 0 and 2 both disable it.
            int openApiStatus = getPolicyStatus(signUpTermsList, openApiPolicy);
            boolean isEnableOpenApi = openApiStatus == 1;
            if (!isEnableOpenApi) {
                ToyLog.d("Nexon Open API status : disable");
                tyenNexonOpenApiPolicy.setPolicyDirectly(context, isEnableOpenApi, result -> ToyLog.d("NexonOpenApi policy disable result :  " + result));
            } else {
                tyenNexonOpenApiPolicy.setPolicyDirectly(context, isEnableOpenApi, result -> ToyLog.d("NexonOpenApi policy enable result :  " + result));
            }
        }
    }

    /**
     * Counts the policy's linked terms that appear in the agreed list with isAgree == 1. For
     * example, policy terms {10, 11, 12} against agreed entries 10 (isAgree 1) and 11 (isAgree 0)
     * give 1; term 12 is absent and not counted.
     */
    public int getAgreeTermsCountLinkedToPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy policy) {
        List<NXToyTerm> policyTermsList = getPolicyTermsListFromLoginTermsList(agreeTermsList, policy);
        int alreadyMatchCount = 0;
        for (NXToyTerm policyTerms : policyTermsList) {
            if (policyTerms.isAgree == 1) {
                alreadyMatchCount += 1;
                ToyLog.d("Get agree terms. AgreeTermsId :" + policyTerms.termID  + ", matchCount:" + alreadyMatchCount);
            }
        }
        return alreadyMatchCount;
    }

    /**
     * True only when the agreed count equals the number of linked terms. With the example above, 1
     * != 3 gives false.
     */
    private boolean isAlreadyAgreeAllTermsLinkedToPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy policy) {
        int alreadyMatchCount = getAgreeTermsCountLinkedToPolicy(agreeTermsList, policy);
        ToyLog.d("alreadyAgreeTermsCountLinkedToPolicy:" + alreadyMatchCount + ", termsListLinkedToPolicy.size:" + policy.getTermsList().size());
        return alreadyMatchCount == policy.getTermsList().size();
    }

    /**
     * A null policy leaves the status at 0, which is not 2, so a missing push policy counts as
     * enabled.
     */
    private boolean isEnabledPushPolicy(List<NXToyTerm> agreeTermsList, NXPPolicy pushPolicy) {
        int pushPolicyStatus = 0;
        boolean isEnablePushPolicy = true;

        if (pushPolicy != null) {
            pushPolicyStatus = getPolicyStatus(agreeTermsList, pushPolicy);
            ToyLog.d("GetPolicyStatus from agreeTermsList and pushPolicy :" + pushPolicyStatus);
            // Folds getPolicyStatus into two values: 1 stays enabled, while 0 (terms missing) and
            // 2 (a term disagreed) both become 2, meaning disabled.
            pushPolicyStatus = (pushPolicyStatus == 1) ? 1 : 2;
            ToyLog.d("is Enable PushPolicy. pushPolicyStatus : "+ pushPolicyStatus);
        }

        //동의 안함일때만 빼고 다 활성화 하는게 처리 시나리오
        isEnablePushPolicy = (pushPolicyStatus != 2);
        return isEnablePushPolicy;
    }

    /**
     * Reads the device's current push settings, derives the ad and night flags from the sign-up
     * terms, and saves them through setPushPolicy, whose result is only logged.
     */
    private void processSetupPolicyWithPushReceiveAgreement(Activity activity, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayTermsList, NXPPolicy adPushPolicy, NXPPolicy nightPushPolicy) {
        final NUIPush pushManager = NUIPush.Companion.getInstance();
        pushManager.getPolicy(activity, (error, pushPolicies) -> {
            ToyLog.d("in Get push policy Listener. agreeTermsList:" + signUpTermsList + ", adPushPolicy:" + adPushPolicy + ", nightPushPolicy:" + nightPushPolicy);

            // Both flags are computed before the error check so the unregistered path below can
            // start from them.
            boolean isEnableAdPushPolicy = isEnabledPushPolicy(signUpTermsList, adPushPolicy);
            boolean isEnableNightPushPolicy = isEnabledPushPolicy(signUpTermsList, nightPushPolicy);

            // Any error other than NotRegisteredNpsn stops the setup with a log line, and no push
            // policy is saved.
            if (error != null) {
                if (error.getCode() != NUIPushErrorCode.NotRegisteredNpsn.getValue()) {
                    ToyLog.e("getPushPolicy failed. errorCode:" + error.getCode() + " message:" + error.getMessage());
                    return Unit.INSTANCE;
                }

                // An unregistered device starts from new default push policies that are filled in
                // from the flags below.
                pushPolicies = new NPPushPolicies();
                // With no ad policy from the server, both flags stay true from
                // isEnabledPushPolicy(null) outside Korea, while in Korea both are turned off.
                if (adPushPolicy == null) { //서버에서 내려오고 있는 정책이 없으면, 한국은 모두 비활성화
                    if (NXPDevice.getCountry() == NXPLocale.COUNTRY.Korea) {
                        isEnableAdPushPolicy = false;
                        isEnableNightPushPolicy = false;
                    }
                } else if (nightPushPolicy == null) { //광고 정책만 존재하면 야간은 한국 국가별로 처리
                    // An ad policy without a night policy enables night push only outside Korea,
                    // regardless of the sign-up terms.
                    isEnableNightPushPolicy = (NXPDevice.getCountry() != NXPLocale.COUNTRY.Korea);
                }

                // Night push is never enabled while ad push is disabled. For example, ad false and
                // night true gives night false.
                isEnableNightPushPolicy = isEnableAdPushPolicy ? isEnableNightPushPolicy : false;
                pushPolicies.setEnableAdPolicy(isEnableAdPushPolicy);
                pushPolicies.setEnableNightPolicy(isEnableNightPushPolicy);
            } else {
                // For a registered device, a flag is overwritten only when one of its policy's
                // terms was displayed; otherwise the stored value is kept.
                if ( adPushPolicy != null ) {
                    boolean bPolicyAdded = isAddedTermsOfPolicy(displayTermsList, adPushPolicy.getTermsList());

                    if ( bPolicyAdded && pushPolicies != null ) {
                        pushPolicies.setEnableAdPolicy(isEnableAdPushPolicy);
                    }
                }

                if ( nightPushPolicy != null ) {
                    boolean bPolicyAdded = isAddedTermsOfPolicy(displayTermsList, nightPushPolicy.getTermsList());

                    if ( bPolicyAdded && pushPolicies != null ) {
                        pushPolicies.setEnableNightPolicy(isEnableNightPushPolicy);
                    }
                }
            }

            ToyLog.d("Set push policy. pushPolicies : " + pushPolicies);
            // If pushPolicies is null here, setPushPolicy answers ParameterInvalid, which is only
            // logged.
            setPushPolicy(activity, pushPolicies, (NXToyResult result) -> ToyLog.d("setPushPolicy result :  " + result));

            return Unit.INSTANCE;
        });

    }

    /**
     * Collects the phone number when the policy has no status and needs no further agreement.
     * Otherwise it follows the sign-up choice, but only when one of its terms was displayed. Every
     * path ends by calling the listener.
     */
    private void processSetupPolicyWithPhoneNumberCollection(Activity activity, List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayTermsList, NXPPolicy phoneNumberPolicy, NUILegacyListener listener) {
        List<NXToyTerm> policyPhoneNumberTermsList = phoneNumberPolicy.getTermsList();
        int phoneNumberCollectionPolicyStatus = phoneNumberPolicy.getStatus();

        // Same test as for open API and email: status 0 with no linked terms, or with every linked
        // term agreed.
        if ((phoneNumberCollectionPolicyStatus == 0 ) &&
                (policyPhoneNumberTermsList.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, phoneNumberPolicy))) {
            collectionPhoneNumberIfAvailable(activity, result -> {
                ToyLog.d("Phone number policy result : "+ result);
                // The listener is called without a null check here, unlike most callers in this
                // class.
                listener.onResult(result);
            });
        } else {
            // Neutral success (code 0) used when there is nothing to change.
            NXToyResult resultPhoneCollection = new NXToyResult(0, "", "");
            if (!isAddedTermsOfPolicy(displayTermsList, policyPhoneNumberTermsList)) {
                ToyLog.d("Not exist added terms list in phone number policy");
                listener.onResult(resultPhoneCollection);
                return;
            }

            int phoneNumberPolicyStatus = getPolicyStatus(signUpTermsList, phoneNumberPolicy);
            boolean isEnablePhoneNumberCollection = (phoneNumberPolicyStatus == 1);
            // On disagreement, without the permission no number can be read, so success is
            // reported. With the permission, the device's number is deleted from the policy.
            if (!isEnablePhoneNumberCollection) {
                boolean isAlreadyGrantPermission = false;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    isAlreadyGrantPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
                } else {
                    isAlreadyGrantPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
                }


                if (!isAlreadyGrantPermission) {
                    ToyLog.d("Phone number collection status : not used permission");
                    listener.onResult(resultPhoneCollection);
                    return;
                }
                deletePhoneNumberPolicy(NXPTelephonyUtil.getPhoneNumber(activity), result -> {
                    ToyLog.d("deletePhoneNumber");
                    listener.onResult(result);
                });
            } else {
                // Agreement triggers the same collection flow as the status-0 case above.
                collectionPhoneNumberIfAvailable(activity, result -> {
                    ToyLog.dd("Phone number policy result : " + result );
                    listener.onResult(result);
                });
            }
        }
    }

    /**
     * True only when both inputs are non-empty and every policy term ID is a key in the map. An
     * empty agreed map therefore gives false, which makes getPolicyStatus return 0.
     */
    private boolean isAllIncludedTermsFromPolicy(HashMap<Integer, NXToyTerm> termsMap, List<NXToyTerm> policyTermsList) {
        if (!termsMap.isEmpty() && !policyTermsList.isEmpty()) {
            for (NXToyTerm termsFromPolicy : policyTermsList) {
                if (!termsMap.containsKey(Integer.valueOf(termsFromPolicy.termID))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Puts or deletes the session user's email address according to the email policy status and
     * the sign-up terms. It needs a session with a non-empty email ID, and its results are only
     * logged.
     */
    private void processSetupPolicyWithEmailCollection(List<NXToyTerm> signUpTermsList, List<NXToyTerm> displayTermsList, NXPPolicy emailPolicy) {
        ToyLog.d("Setup policy() statusCode:{0:None, 1:Agree, 2:Disagree}. " +
                "emailPolicyStatus:" + emailPolicy.getStatus() +
                ", signUpTermsList.size:" + signUpTermsList.size() +
                ", displayTermsList.size:" + displayTermsList.size());

        String emailId;
        NXToySession session = NXToySessionManager.getInstance().getSession();
        // Without a session or an email ID there is no address to register, so the method returns
        // without any request.
        if (session == null) {
            ToyLog.d("Email collection status : session is null");
            return;
        } else {
            emailId = session.getEmailId();
            if (NXPStringUtil.isNull(emailId)) {
                // The email is logged only in masked form.
                ToyLog.d("Email collection status : email is null or empty emailId :[" + NXPStringUtil.getMaskedEmail(emailId) + "]");
                return;
            }
        }

        List<NXToyTerm> termsListLinkedToEmailPolicy = emailPolicy.getTermsList();
        int emailPolicyStatus = emailPolicy.getStatus();

        // Status 0 with no linked terms, or with every linked term agreed, registers the email
        // directly.
        if ((emailPolicyStatus == 0) &&
                (termsListLinkedToEmailPolicy.isEmpty() || isAlreadyAgreeAllTermsLinkedToPolicy(signUpTermsList, emailPolicy))) {

            putEmailPolicy(emailId, result -> ToyLog.d("Email policy result :  " + result));
        } else {
            // Email terms that were not displayed leave the stored email policy untouched.
            if (!isAddedTermsOfPolicy(displayTermsList, termsListLinkedToEmailPolicy)) {
                ToyLog.d("Not exist added terms list in email policy");
                return;
            }

            // Any status other than 1, meaning missing or disagreed terms, deletes the email, and
            // the delete result is ignored.
            int emailStatus = getPolicyStatus(signUpTermsList, emailPolicy);
            if (emailStatus != 1) {
                ToyLog.d("Email collection status : delete emailID : " + NXPStringUtil.getMaskedEmail(emailId));
                deleteEmailPolicy(emailId, result -> {});
            } else {
                putEmailPolicy(emailId, result -> ToyLog.d("Email policy result :  " + result));
            }
        }
    }

    /**
     * Opens the push settings dialog and passes this manager as its delegate along with the terms
     * manager and authentication environment. The dialog's final error is converted with the
     * ShowPushMenu tag.
     */
    public void showPolicySettings(final Activity activity, final NUILegacyListener listener) {

        NUIPush pushManager =NUIPush.Companion.getInstance();
        pushManager.showPushSettingDialog(activity, NXPPolicyManager.getInstance(), NXPTermsManager.getInstance(), NXPService.INSTANCE.getAuthenticationEnvironment(), null, error -> {
            if (listener != null) {
                listener.onResult(new NXToyResult(error.getCode(), error.getMessage(), error.getDetail(), NXToyRequestTag.ShowPushMenu.getValue()));
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * 권한부여 가능한 상황이면 전화번호 읽어서 PutPhoneNumber 처리
     */
    private void collectionPhoneNumberIfAvailable(Activity activity, NUILegacyListener listener) {
        // When isHpePlatform reports true, collection is not attempted and FAILED_GET_PHONE_NUMBER
        // is reported without any prompt.
        boolean isGPG = NXPGooglePlayGamesUtil.isHpePlatform(activity);
        if (isGPG) {
            ToyLog.dd("Not supported permission with GPG platform.(CollectionPhoneNumber)");
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            return;
        }

        // The permission must be declared in the app manifest; without it no runtime request could
        // succeed, so collection fails at once.
        boolean isContainPermission = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            isContainPermission = NUIRuntimePermission.INSTANCE.isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_STATE);
        } else {
            isContainPermission = NUIRuntimePermission.INSTANCE.isPermissionFromManifest(activity, Manifest.permission.READ_PHONE_NUMBERS);
        }
        if (!isContainPermission) {
            if (listener != null)
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            return;
        }

        // The user ID keys the phone number flag that is read and cleared below.
        final String userId = NXToySessionManager.getInstance().getSession().getUserId();

        // Last stage after the dialog and the permission request: it either clears the flag and
        // reports a failure, or puts the number, in which case the caller receives the put result.
        NUILegacyListener getPhoneNumberListener = result -> {
            ToyLog.d("collectPhoneNumber Result : " + result.toString());
            // On denial the flag is cleared and the policy is deleted with an empty number. The
            // listener then gets PERMISSION_DENIED whatever the delete returned.
            if (result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode()) {
                ToyLog.d("Read phone state permission denied. errorText : " + result.errorText);

                NXPCommonPreferenceController.getInstance().setPhoneNumberFlag(userId, false);
                deletePhoneNumberPolicy("", result1 -> {
                    if (listener != null)
                        listener.onResult(new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", ""));
                });
                return;
            }
            // Non-denied results reaching this point come from getPhoneNumberAfterGrantPermission,
            // which builds an NXToyPhoneNumberResult for both its empty-number and success cases.
            String resultPhoneNum = ((NXToyPhoneNumberResult) result).result.phoneNumber;
            if (NXPStringUtil.isNull(resultPhoneNum)) {
                ToyLog.d("Not found phone number. errorText : " + result.errorText);

                // An unreadable number clears the flag, so a later call with no number skips the
                // dialog unless the flag is set again.
                NXPCommonPreferenceController.getInstance().setPhoneNumberFlag(userId, false);
                if (listener != null)
                    listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
                return;
            }

            putPhoneNumberPolicy(resultPhoneNum, listener);
        };

        boolean isAllowPhoneNumberPermission = false;
        boolean needsUpdatePhoneNumber = false;
        String phoneNumber = "";
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            isAllowPhoneNumberPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
        } else {
            isAllowPhoneNumberPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
        }

        // The stored flag lets the flow continue, and ask again, even when no number can be read
        // right now.
        needsUpdatePhoneNumber = NXPCommonPreferenceController.getInstance().hasPhoneNumberFlag(userId);
        // The number is read only when the permission is already granted; otherwise it stays
        // empty.
        phoneNumber = isAllowPhoneNumberPermission ? NXPTelephonyUtil.getPhoneNumber(activity) : "";

        // The flow stops without a dialog only when both the flag is unset and no number is
        // available. For example, with the permission granted and a readable number it goes on
        // even when the flag is unset.
        if (!needsUpdatePhoneNumber && NXPStringUtil.isNull(phoneNumber)) {
            if(listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", ""));
            }
            return;
        }

        // Even with the permission already granted, the rationale dialog and the permission
        // request run before the number is put.
        showPermissionNoticeDialog(activity, (NXToyResult result) -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.value) {
                getPhoneNumberListener.onResult(result);
                return;
            }

            getPhoneNumberAfterGrantPermission(activity, getPhoneNumberListener);
        });
    }

    /**
     * True when at least one policy term appears in the displayed terms list, meaning the user was
     * shown, and could act on, this policy during sign-up. An empty list on either side gives
     * false.
     */
    private boolean isAddedTermsOfPolicy(List<NXToyTerm> displayTermsList, List<NXToyTerm> policyTermsList) {
        if (policyTermsList.isEmpty()) {
            ToyLog.d("policyTermsList is empty");
            return false;
        }
        if (displayTermsList.isEmpty()) {
            ToyLog.d("Policy DisplayTermsList is empty.");
            return false;
        }

        HashMap<Integer, NXToyTerm> TermsMapFromEmailPolicy = NXPTermsManager.getInstance().termsListToTermsMap(displayTermsList);

        for (NXToyTerm termsFromEmail : policyTermsList) {
            // termID is boxed to Integer for the lookup, matching the map's key type.
            if (TermsMapFromEmailPolicy.containsKey(termsFromEmail.termID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the item name, price and product ID to a result. An object already of the funds
     * settlement type is changed in place; any other result has its error fields copied into a new
     * object.
     */
    private NXToyFundsSettlementPolicyResult makeFundsSettlementPolicyResult(NXToyResult result, String itemName, String itemPrice, String productId) {
        NXToyFundsSettlementPolicyResult policyResult = null;
        if (result instanceof NXToyFundsSettlementPolicyResult) {
            policyResult = (NXToyFundsSettlementPolicyResult) result;
        } else {
            policyResult = new NXToyFundsSettlementPolicyResult();
            policyResult.errorCode = result.errorCode;
            policyResult.errorText = result.errorText;
            policyResult.errorDetail = result.errorDetail;
        }

        // Every wrapped result is tagged GetPolicyList, whatever request produced it.
        policyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();
        // Null or empty item fields become "", so callers never see null in them.
        policyResult.result.itemName = NXPStringUtil.isNull(itemName) ? "" : itemName;
        policyResult.result.itemPrice = NXPStringUtil.isNull(itemPrice) ? "" : itemPrice;
        policyResult.result.productId = NXPStringUtil.isNull(productId) ? "" : productId;

        return policyResult;
    }

    private NXPPhoneNumberPolicy createPhoneNumberPolicy() {
        return new NXPPhoneNumberPolicyImplV2();
    }

    /**
     * Reports whether ad-text SMS is subscribed for the device's phone number. The result starts
     * as success with isEnable false and changes only through the branches below.
     */
    public void getSmsEnabled(Activity activity, NUILegacyListener listener) {
        NXToyGetSmsEnabledResult toyResult = new NXToyGetSmsEnabledResult(0, "", "");
        toyResult.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();
        toyResult.result.isEnable = false;


        // 국가별 SMS 허용 정책
        if(NXPDevice.getCountry() != NXPLocale.COUNTRY.Korea) {
            if(listener != null) {
                // Outside Korea the answer is always success with isEnable false, and no
                // permission check or request is made.
                listener.onResult(toyResult);
            }
            return;
        }


        boolean isAllowPhoneNumberPermission = false;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            isAllowPhoneNumberPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
        } else {
            isAllowPhoneNumberPermission = NUIRuntimePermission.INSTANCE.checkGrantedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS);
        }

        // Without the permission the number cannot be read, so PERMISSION_DENIED is reported with
        // a localized message.
        if (!isAllowPhoneNumberPermission) {
            if (listener != null) {
                toyResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                toyResult.errorText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_runtime_permission_denied_common_msg);
                listener.onResult(toyResult);
            }
            return;
        }

        String phoneNumber = NXPTelephonyUtil.getPhoneNumber(activity);
        getPhoneNumberPolicy(activity, phoneNumber, result -> {
            // The server outcome is copied into the prepared result so its request tag and result
            // type stay the same.
            toyResult.errorCode = result.errorCode;
            toyResult.errorText = result.errorText;
            toyResult.errorDetail = result.errorDetail;

            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                // Only isSubscription == 1 means enabled; any other value leaves isEnable false.
                toyResult.result.isEnable = ((NXToyPhoneNumberPolicyResult)result).result.isSubscription == 1;
            }
            if (listener != null) {
                listener.onResult(toyResult);
            }
        });
    }

    /**
     * 정책에 연결된 약관과 동의 약관 목록을 비교하여 정책 상태를 구한다.
     *
     * @return 1: 모두 동의 (연결된 약관이 없는 경우 포함), 2: 동의하지 않은 약관 있음, 0: 정책 약관이 동의 약관 목록에 모두 포함되지 않음
     */
    @Override
    public int getPolicyStatus(List<NXToyTerm> agreeTermsList, @NonNull NXPPolicy policy) {
        // Worked example: linked terms {10, 11} with agreed entries 10 (isAgree 1) and 11 (isAgree
        // 0) pass the inclusion check, and the loop returns 2 at term 11. If the agreed list lacks
        // 11, the method returns 0 before the loop.
        List<NXToyTerm> termsListLinkedToPolicy = policy.getTermsList();

        if (termsListLinkedToPolicy.isEmpty()) {
            return 1;
        }

        // Term lookups go through a map keyed by term ID, built by the terms manager from the
        // agreed list.
        HashMap<Integer, NXToyTerm> termsMap = NXPTermsManager.getInstance().termsListToTermsMap(agreeTermsList);
        if (!isAllIncludedTermsFromPolicy(termsMap, termsListLinkedToPolicy)) {
            return 0;
        }

        for (NXToyTerm termsFromPolicy : termsListLinkedToPolicy) {
            NXToyTerm agreeTerms = termsMap.get(Integer.valueOf(termsFromPolicy.termID));
            if (agreeTerms != null) {
                // Any isAgree value other than 1 counts as not agreed.
                if (agreeTerms.isAgree != 1) {
                    return 2;
                }
            }
        }

        return 1;
    }

    /**
     * 정책에 연결된 약관 중 로그인 약관 목록에 존재하는 약관을 모아준다.
     *
     * @return 로그인 약관 목록에서 찾은 정책 약관 목록
     */
    @Override
    public List<NXToyTerm> getPolicyTermsListFromLoginTermsList(List<NXToyTerm> loginTermsList, NXPPolicy policy) {
        // Returns the login list's own term objects, carrying the user's agreement flags, in the
        // order the policy lists them. Policy terms absent from the login list are skipped, so the
        // result may be shorter than the policy's list.
        List<NXToyTerm> list = new ArrayList<>();

        HashMap<Integer, NXToyTerm> termsMap = NXPTermsManager.getInstance().termsListToTermsMap(loginTermsList);

        for (NXToyTerm termsFromPolicy : policy.getTermsList()) {
            NXToyTerm term = termsMap.get(Integer.valueOf(termsFromPolicy.termID));
            if (term == null) {
                ToyLog.d("Not exist in signUpTerm.  policyTermsId:" + termsFromPolicy.termID);
                continue;
            }
            list.add(term);
        }

        return list;
    }

    @Override
    public void deletePhoneNumberPolicy(@NonNull String phoneNumber, @NonNull Function4 callback) {
        // Adapts the listener version for the delegate: the callback gets an NUIError plus
        // subscription and age-limit flags, which stay 0 when the result is not a phone number
        // policy result.
        this.deletePhoneNumberPolicy(phoneNumber, result -> {
            NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0, ageLimitYoungerFlag = 0, ageLimitUncollectedFlag = 0;

            if (result instanceof NXToyPhoneNumberPolicyResult) {
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;

                isSubscription = phoneNumberPolicyResult.result.isSubscription;
                // ageLimitYoungerFlag is taken from isAgreeToast and ageLimitUncollectedFlag from
                // isDisagreeToast on the result's policy.
                ageLimitYoungerFlag = phoneNumberPolicyResult.result.policy.isAgreeToast();
                ageLimitUncollectedFlag = phoneNumberPolicyResult.result.policy.isDisagreeToast();
            }

            callback.invoke(error1, isSubscription, ageLimitYoungerFlag, ageLimitUncollectedFlag);
        });
    }

    @Override
    public void putPhoneNumberPolicy(@NonNull String phoneNumber, @NonNull Function4 callback) {
        // Same conversion as deletePhoneNumberPolicy, for the put request.
        this.putPhoneNumberPolicy(phoneNumber, result -> {
            NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0, ageLimitYoungerFlag = 0, ageLimitUncollectedFlag = 0;
            if (result instanceof NXToyPhoneNumberPolicyResult) {
                NXToyPhoneNumberPolicyResult phoneNumberPolicyResult = (NXToyPhoneNumberPolicyResult)result;

                isSubscription = phoneNumberPolicyResult.result.isSubscription;
                ageLimitYoungerFlag = phoneNumberPolicyResult.result.policy.isAgreeToast();
                ageLimitUncollectedFlag = phoneNumberPolicyResult.result.policy.isDisagreeToast();
            }

            callback.invoke(error1, isSubscription, ageLimitYoungerFlag, ageLimitUncollectedFlag);
        });
    }

    @Override
    public void deleteEmailPolicy(@NonNull String emailAddress, @NonNull Function4 callback) {
        // Same conversion for email delete, reading the flags from an NXToyEmailPolicyResult when
        // the result has that type.
        this.deleteEmailPolicy(emailAddress, result -> {
            NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0, ageLimitYoungerFlag = 0, ageLimitUncollectedFlag = 0;
            if (result instanceof NXToyEmailPolicyResult) {
                NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult) result;
                isSubscription = emailPolicyResult.result.isSubscription;
                ageLimitYoungerFlag = emailPolicyResult.result.policy.isAgreeToast();
                ageLimitUncollectedFlag = emailPolicyResult.result.policy.isDisagreeToast();
            }

            callback.invoke(error1, isSubscription, ageLimitYoungerFlag, ageLimitUncollectedFlag);
        });
    }

    @Override
    public void putEmailPolicy(@NonNull String emailAddress, @NonNull Function4 callback) {
        // Same conversion for email put; on error results the three flags stay 0.
        this.putEmailPolicy(emailAddress, result -> {
            NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            int isSubscription = 0, ageLimitYoungerFlag = 0, ageLimitUncollectedFlag = 0;
            if (result instanceof NXToyEmailPolicyResult) {
                NXToyEmailPolicyResult emailPolicyResult = (NXToyEmailPolicyResult)result;
                isSubscription = emailPolicyResult.result.isSubscription;
                ageLimitYoungerFlag = emailPolicyResult.result.policy.isAgreeToast();
                ageLimitUncollectedFlag = emailPolicyResult.result.policy.isDisagreeToast();
            }
            callback.invoke(error1, isSubscription, ageLimitYoungerFlag, ageLimitUncollectedFlag);
        });
    }

    @Override
    public void setPushPolicy(
            @NonNull Context context, @Nullable NPPushPolicies pushPolicies, @Nullable Function1 completionHandler
    ) {
        // The wrapped call still answers ParameterInvalid when pushPolicies is null; that answer
        // is converted like any other result, and the handler is skipped when it is null.
        this.setPushPolicy(context, pushPolicies, new NUILegacyListener() {
            @Override
            public void onResult(NXToyResult error) {
                NUIError error1 = new NUIError(error.errorCode, error.errorText, error.errorDetail, null);
                if (completionHandler != null) {
                    completionHandler.invoke(error1);
                }
            }
        });
    }

    @Override
    public void getPolicyListV2(@NonNull Context context, @NonNull Function2 completionHandler) {
        this.getPolicyListV2(context, new NUILegacyListener() {
            @Override
            public void onResult(NXToyResult result) {
                NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail, null);

                // An empty list is passed when the result is not a policy list or its list is
                // null, so the handler never receives null.
                List<NXPPolicy> policies = new ArrayList<NXPPolicy>();

                if (result instanceof NXToyGetPolicyListResult) {
                    policies = ((NXToyGetPolicyListResult) result).result.policyList;
                    if (policies == null) {
                        policies = new ArrayList<NXPPolicy>();
                    }
                }

                completionHandler.invoke(error1, policies);
            }
        });
    }

    @Override
    public void getPhoneNumberAfterGrantPermission(@NonNull Activity activity, @NonNull Function2 completionHandler) {
        // Passes the number as a plain string, or "" when the result is not an
        // NXToyPhoneNumberResult, such as a permission denial.
        this.getPhoneNumberAfterGrantPermission(activity, result -> {
            NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail);
            String phoneNumber = "";
            if( result instanceof NXToyPhoneNumberResult) {
                phoneNumber = ((NXToyPhoneNumberResult)result).result.phoneNumber;
            }

            completionHandler.invoke(error1, phoneNumber);
        });
    }

    @Override
    public void showPermissionNoticeDialog(final @NonNull Activity activity, final @NonNull Function1 completionHandler) {
        // Converts only the error fields, since the dialog result carries no further data.
        this.showPermissionNoticeDialog(activity, (NXToyResult result) -> {
            NUIError error1 = new NUIError(result.errorCode, result.errorText, result.errorDetail);

            completionHandler.invoke(error1);
        });
    }

    /**
     * Shows a rationale dialog for the phone number permission on the UI thread. Agreeing reports
     * code 0, while disagreeing or cancelling reports PERMISSION_DENIED.
     */
    public void showPermissionNoticeDialog(final @NonNull Activity activity, final NUILegacyListener listener) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String permission = "";

                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    permission = Manifest.permission.READ_PHONE_STATE;
                } else {
                    permission = Manifest.permission.READ_PHONE_NUMBERS;
                }

                // When the permission helper reports that no rationale is needed, the dialog is
                // skipped and success is reported at once, so the caller goes straight on to the
                // system request.
                boolean b = NUIRuntimePermission.INSTANCE.shouldShowRequestPermissionRationale(activity, new String[]{permission});

                if (!b) {
                    if (listener != null) {
                        listener.onResult(new NXToyResult(0, "", ""));
                    }
                    return;
                }

                Context context = NUILocaleManager.localizedContext(activity.getApplicationContext());
                String dialogTitle = context.getString(R.string.npres_phone_number_collection_policy_msg_top);
                String messageContent = context.getString(R.string.npres_phone_number_collection_policy_msg);
                String message = context.getString(R.string.npres_phone_number_collection_policy_msg_bottom);

                LayoutInflater inflater = activity.getLayoutInflater();
                // The layout supplies the agree and disagree buttons and three text views, which
                // are filled with localized strings below.
                final View alertDialog = inflater.inflate(R.layout.nui_alert_dialog_permission_confirm, null);
                final Button agreeBtn = alertDialog.findViewById(R.id.permissionAgreeButton);
                final Button disagreeBtn = alertDialog.findViewById(R.id.permissionDisagreeButton);
                final TextView title = alertDialog.findViewById(R.id.permissionConfirmMessageTop);
                final TextView content = alertDialog.findViewById(R.id.permissionConfirmMessage);
                final TextView body = alertDialog.findViewById(R.id.permissionConfirmMessageBottom);

                title.setText(dialogTitle);
                content.setText(messageContent);
                content.setTypeface(content.getTypeface(), Typeface.BOLD);
                body.setText(message);

                agreeBtn.setText(context.getString(R.string.npterms_agree_btn));
                disagreeBtn.setText(context.getString(R.string.npterms_disagree_btn));

                // One denial result is shared by the disagree button and by cancellation, so
                // callers cannot tell the two apart.
                final NXToyResult resultEmergency = new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), context.getString(R.string.npres_runtime_permission_denied_msg), context.getString(R.string.npres_runtime_permission_denied_msg));
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setView(alertDialog).create();
                final AlertDialog dialog = builder.show();
                // Touches outside the dialog do not close it; a cancel, such as the back key, goes
                // through the cancel listener and reports a denial.
                dialog.setCanceledOnTouchOutside(false);

                agreeBtn.setOnClickListener(new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(@NonNull View v) {

                        if (listener != null) {
                            NXToyResult result = new NXToyResult(0, "", "");
                            // The listener is called before dismiss, so its work starts while the
                            // dialog is still showing.
                            listener.onResult(result);
                        }

                        dialog.dismiss();
                    }
                });

                disagreeBtn.setOnClickListener(new NUIClickListener() {
                    @Override
                    protected void onSwallowClick(@NonNull View v) {

                        if (listener != null) {
                            listener.onResult(resultEmergency);
                        }

                        dialog.dismiss();

                    }
                });

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog1) {

                        if (listener != null) {
                            listener.onResult(resultEmergency);
                        }

                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
