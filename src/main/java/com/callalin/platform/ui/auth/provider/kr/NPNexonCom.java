/*
 * Implements Nexon.com account sign-in as an auth plugin. signIn works out whether the sign-in
 * dialog should ask for the Nexon serial number, then shows NXPNXComSignInDialog with this object
 * as its event handler. On success it caches the returned account id in a private "nxinfo"
 * SharedPreferences file, so the next dialog opens prefilled. The onSearchID, onSearchPassword,
 * onSignUpNXCom and onSimpleSignUp hooks open search dialogs, a sign-up page (in an app web view
 * or an external browser, chosen by a common preference) or the simple sign-up page. Connection
 * state is the "nxcom" key in the plugin's own preferences, which logout removes.
 * unregisterNexonMembership runs account deletion in a web view that handles close, success and
 * OTP custom schemes.
 */
package com.callalin.platform.ui.auth.provider.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.core_ktx.auth.NXPAuthenticationEnvironment;
import com.callalin.core_ktx.core.extensions.NXPStringsKt;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.auth.insign.NUIInSign;
import com.callalin.platform.ui.auth.provider.kr.deletion.NXPNexonOtp;
import com.callalin.platform.ui.auth.provider.kr.deletion.NXPNexonOtpAuthenticationResult;
import com.callalin.platform.ui.auth.provider.kr.view.NPNXComSearchIDPWDialog;
import com.callalin.platform.ui.auth.provider.kr.view.NXPNXComSignInDialog;
import com.callalin.platform.ui.board.NUIWeb;
import com.callalin.platform.ui.legacy.compatible.NUILegacyCloseListener;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

public class NPNexonCom extends NPAuthPlugin implements NXPNexonComEventDelegate, NXPSignIn {
    /**
     * Bundle key under which the sign-up paths return the Nexon account id to their listener.
     */
    public static final String KEY_NEXON_ACCOUNT_ID = "key_nexon_id";
    /**
     * Bundle key for the password that simple sign-up passes on still encoded.
     */
    public static final String KEY_ENCODED_PASSWORD = "base64EncodedPassword";
    /**
     * Key in the plugin preferences from getPref(); a non-empty value there is what isConnect and
     * isConnected treat as connected.
     */
    private final static String NPSNS_PREF_NXCOM = "nxcom";
    /**
     * Returned by getServiceName.
     */
    public static String SERVICE_NAME = "nexon";
    /**
     * Separate preference file, opened in the constructor, that only caches the last account id
     * for prefilling the sign-in dialog.
     */
    private final static String NEXON_COM_SHARED_PREFERENCE_NAME = "nxinfo";
    private final static String NEXON_ACCOUNT_ID_SHARED_KEY = "nxid";
    /**
     * Intent extra on the launching activity that signIn reads and then removes, so it affects a
     * single sign-in only.
     */
    public static final String KEY_FEATURE_GET_NEXONSN = "featureGetNexonSN";

    @Override
    public void signIn(@NonNull Activity activity, @NonNull NXPProviderAuthenticationListener listener) {
        boolean getNexonSN = false;
        Intent intent = activity.getIntent();
        // The extra is removed after it is read, so a later signIn on the same activity falls back
        // to the environment check.
        if (null != intent && intent.hasExtra(KEY_FEATURE_GET_NEXONSN)) {
            getNexonSN = intent.getBooleanExtra(KEY_FEATURE_GET_NEXONSN, false);
            intent.removeExtra(KEY_FEATURE_GET_NEXONSN);
        }

        // The dialog flag is off when the extra was set; otherwise it depends on the environment
        boolean dialogFlag;
        if (getNexonSN) {
            dialogFlag = false;
        } else {
            NXPAuthenticationEnvironment env = NXPService.INSTANCE.getAuthenticationEnvironment();
            boolean isTpa = env == NXPAuthenticationEnvironment.TPA;
            // Worked cases: extra true gives false; no extra with a non-TPA environment gives
            // true; no extra in TPA gives the withdrawal-enabled config value.
            dialogFlag = !isTpa || NXPApplicationConfigManager.getInstance().getNexonAccountWithdrawalEnabled();
        }

        // The computed flag becomes the getNexonSN argument of the three-argument overload.
        signIn(activity, dialogFlag, listener);
    }

    /**
     * Prefills the dialog with the cached id ("" if none was ever stored) and wraps the caller's
     * listener, which may be null, so that success is recorded locally before it is forwarded.
     */
    public void signIn(Activity activity, boolean getNexonSN, NXPProviderAuthenticationListener listener) {
        NXPNXComSignInDialog dialog = NXPNXComSignInDialog.newInstance(activity, getCachedNexonAccountId(), getNexonSN);
        dialog.setEventHandler(this);
        dialog.setResultListener(new NXPProviderAuthenticationListener() {
            @Override
            public void onFailure(@NonNull NXPAuthError error) {
                if (null != listener) {
                    listener.onFailure(error);
                }
            }

            @Override
            public void onSuccess(@NonNull NXPProviderAuthenticationInfo nxpAuthenticationResult) {
                String nexonId = nxpAuthenticationResult.getId();
                // Storing the id here is what lets the next sign-in dialog open with it filled in.
                cacheNexonAccountId(nexonId);
                if (null != listener) {
                    listener.onSuccess(nxpAuthenticationResult);
                }
            }
        });
        dialog.showDialog(activity, "NXPNXComSignInDialog");
    }

    /**
     * Preferences for the "nxinfo" file, assigned once in the constructor and used only for the
     * cached account id.
     */
    private final SharedPreferences sharedPreferences;

    public NPNexonCom(Context context) {
        super(context);
        sharedPreferences = context.getSharedPreferences(NEXON_COM_SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private void cacheNexonAccountId(String accountId) {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate getCachedNexonAccountId already sees the new id.
        sharedPreferences.edit().putString(NEXON_ACCOUNT_ID_SHARED_KEY, accountId).apply();
    }

    private String getCachedNexonAccountId() {
        return sharedPreferences.getString(NEXON_ACCOUNT_ID_SHARED_KEY, "");
    }

    /**
     * Opens the join page with the access code and pagetype=2. A join-success scheme caches the
     * decrypted email as the account id. Any web close then reports code 0 with whatever id is
     * cached, which may be an earlier id or "" if no join happened.
     */
    private void nxcomSignupInAppWebview(Activity activity, String nkAccessCode, @NonNull NPAuthListener nxcomSignupListener) {
        NUIWebInfo nuiWebInfo = new NUIWebInfo("https://member.service.example/mobile/join/mobilejoin.aspx?accesscode=" + nkAccessCode + "&pagetype=2");
        nuiWebInfo.setHasTitleBar(false);

        // Scheme actions hop to the UI thread before touching preferences or closing the web view.
        nuiWebInfo.addSchemeAction("nxp://NexonComJoinSuccess", (scheme, data) -> activity.runOnUiThread(() -> {
            HashMap<String, String> queryDic = parseQueryString(data);

            String encodedEmail = queryDic.get("email");
            // The email parameter is hex text; it is turned into bytes and decrypted with the
            // NXCOMSIGNUP crypto type before being cached.
            if (NXPStringUtil.isNotNull(encodedEmail)) {
                byte[] encriptedBytes = NXPStringsKt.hexStringToBytes(encodedEmail);
                // ID 저장
                byte[] decriptedBytes = new NXCrypto().decrypt(encriptedBytes, NXToyCryptoType.NXCOMSIGNUP, 0L);
                // new String(byte[]) decodes with the platform default charset.
                String email = new String(decriptedBytes);
                NPNexonCom.this.cacheNexonAccountId(email);
            }
            NUIWeb.closeWeb(activity);
        }));

        nuiWebInfo.addSchemeAction("nxp://webviewclose", (s, data) -> activity.runOnUiThread(() -> NUIWeb.closeWeb(activity)));

        // The close callback ignores scheme and resultCode and always reports success with the
        // cached id.
        NUIWeb.showWeb(activity, nuiWebInfo, true, (scheme, resultCode) -> {
            Bundle bundle = new Bundle();
            String nexonId = NPNexonCom.this.getCachedNexonAccountId();
            bundle.putString(KEY_NEXON_ACCOUNT_ID, nexonId);
            nxcomSignupListener.onResult(0, "", bundle);
            return null;
        });

    }

    /**
     * Opens the join page in an external browser with pagetype=1. No listener is notified on this
     * path.
     */
    private void nxcomSignupInBrowser(Activity activity, int bCrt, String nkAccessCode) {
        activity.runOnUiThread(() -> {
            // needverify is "1" only when bCrt is 2 and "0" for every other value, e.g. bCrt 1
            // gives "&needverify=0".
            Uri uri = Uri.parse("https://member.service.example/mobile/join/mobilejoin.aspx?accesscode=" + nkAccessCode + "&pagetype=1&needverify=" + ((bCrt == 2) ? "1" : "0"));
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            Bundle bundle = new Bundle();
            bundle.putBoolean("create_new_tab", true);
            i.putExtras(bundle);
            activity.startActivity(i);
        });
    }

    /**
     * Splits on "&" and then "=", keeping only pairs with exactly two parts and a non-null value;
     * values are not URL-decoded and later keys overwrite earlier ones. Example:
     * "email=ab&x=&y=1=2" yields {email=ab}, since "x=" splits to one element (trailing empties
     * are dropped) and "y=1=2" splits to three. A null data throws NullPointerException.
     */
    public static HashMap<String, String> parseQueryString(String data) {
        HashMap<String, String> queryParsedDic = new HashMap<>();
        String[] queryPairs = data.split("&");

        for (String queryPair : queryPairs) {
            String[] pair = queryPair.split("=");
            if (pair.length == 2 && !NXPStringUtil.isNull(pair[1])) {
                queryParsedDic.put(pair[0], pair[1]);
            }
        }

        return queryParsedDic;
    }

    @Override
    public void getAccessToken(Context context, NPAuthListener npAuthListener) {
        // This provider reports success with empty access and secret tokens.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");
        npAuthListener.onResult(0, "", bundle);
    }

    @Override
    public void getFriends(Context context, boolean b, NPAuthFriendsListener npAuthFriendsListener) {
        // Always answers with code 90200, the same code isConnect uses when not connected, and a
        // null friend list.
        npAuthFriendsListener.onResult(90200, "", false, null);
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeNXCom.getValue();
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    public void getUserInfo(Context context, NPAuthListener npAuthListener) {
        // Builds no user info of its own; it forwards isConnect's code, message and null bundle
        // unchanged.
        isConnect(context, new NPAuthListener() {
            @Override
            public void onResult(int resultCode, @NonNull String message, Bundle bundle) {
                npAuthListener.onResult(resultCode, message, bundle);
            }
        });
    }

    @Override
    public void isConnect(Context context, NPAuthListener npAuthListener) {
        // A missing or empty "nxcom" value gives 90200, anything else gives 0; no bundle is ever
        // supplied.
        if (NXPStringUtil.isNull(getPref().getString(NPSNS_PREF_NXCOM, ""))) {
            npAuthListener.onResult(90200, "", null);
        } else {
            npAuthListener.onResult(0, "", null);
        }
    }

    @Override
    public boolean isConnected() {
        return NXPStringUtil.isNotNull(getPref().getString(NPSNS_PREF_NXCOM, ""));
    }

    @Override
    public void login(Activity activity, NPAuthListener npAuthListener) {
        // Legacy entry point; every call throws, so callers must go through signIn.
        throw new IllegalStateException("do not support anymore. use signIn method");
    }

    @Override
    public void logout(Context context, NPAuthListener npAuthListener) {
        // commit() writes synchronously, so isConnected is false by the time the listener, if any,
        // gets code 0.
        getEditor().remove(NPSNS_PREF_NXCOM).commit();
        if (npAuthListener != null) {
            npAuthListener.onResult(0, "", null);
        }
    }

    @Override
    public void onSearchID(Activity activity) {
        // A null listener means search results and close events are discarded.
        showSearchIDDialog(activity, null);
    }

    @Override
    public void onSearchPassword(Activity activity) {
        showSearchPasswordDialog(activity, null);
    }

    @Override
    public void onSignUpNXCom(Activity activity, @NonNull NPAuthListener npAuthListener) {
        showSignUpDialog(activity, npAuthListener);
    }

    @Override
    public void onSimpleSignUp(Activity activity, @NonNull NPAuthListener nxcomSignupListener) {
        // On success the Base64 id is decoded before it is returned, while the password stays
        // encoded; failures forward the code and message with an empty bundle.
        NUIInSign.SimpleSignUpCallback callback = new NUIInSign.SimpleSignUpCallback() {
            @Override
            public void onSuccess(@NonNull String nexonId, @NonNull String encodedPassword) {
                String decodedId = NXPStringUtil.base64DecodeStr(nexonId);
                Bundle bundle = new Bundle();
                bundle.putString(KEY_NEXON_ACCOUNT_ID, decodedId);
                bundle.putString(KEY_ENCODED_PASSWORD, encodedPassword);
                nxcomSignupListener.onResult(0, "", bundle);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                nxcomSignupListener.onResult(errorCode, message, Bundle.EMPTY);
            }
        };

        NUIInSign inSign = new NUIInSign();
        inSign.showSimpleSignUpPage(activity, callback);
    }

    public void showSearchIDDialog(@NonNull Activity activity, @Nullable NPAuthListener listener) {
        ToyLog.d("Search ID");
        // Mode 0 here and mode 1 in showSearchPasswordDialog are the only difference between the
        // two methods.
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, 0);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int i, @NonNull String s, Bundle bundle) {
                if (null != listener) {
                    listener.onResult(i, s, bundle);
                }
            }
        });

        // Closing the dialog is reported as AuthErrorCode.Success with an empty bundle, separately
        // from any result the dialog delivered.
        dialog.setCloseListener(() -> {
            if (null != listener)
                listener.onResult(AuthErrorCode.Success.value, "", Bundle.EMPTY);
        });

        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSearchPasswordDialog(Activity activity, @Nullable NPAuthListener listener) {
        ToyLog.d("Search PW");
        NPNXComSearchIDPWDialog dialog = NPNXComSearchIDPWDialog.newInstance(activity, 1);
        dialog.setResultListener(new NPAuthListener() {
            @Override
            public void onResult(int i, @NonNull String s, Bundle bundle) {
                if (null != listener) {
                    listener.onResult(i, s, bundle);
                }
            }
        });
        dialog.setCloseListener(() -> {
            if (null != listener)
                listener.onResult(AuthErrorCode.Success.value, "", Bundle.EMPTY);
        });
        dialog.showDialog(activity, "NPNXComSearchIDPWDialog");
    }

    public void showSignUpDialog(Activity activity, NPAuthListener npAuthListener) {
        NXPCommonPreferenceController controller = NXPCommonPreferenceController.getInstance();
        // Only the in-app web view path reports back through npAuthListener; the browser path
        // never calls it.
        if (controller.getUseGbKrpc()) {  // App 웹뷰
            nxcomSignupInAppWebview(activity, controller.getNkMemberAccessCode(), npAuthListener);
        } else { // 외부 브라우저
            nxcomSignupInBrowser(activity, controller.getNxkATL(), controller.getNkMemberAccessCode());
        }
    }

    /**
     * Loads the deletion page with the app crypt value and access code. The close and success
     * schemes both close the web view, and a completion URL is registered for the page flow. The
     * showWeb close callback passes the closing scheme to closeListener.
     */
    public void unregisterNexonMembership(@NonNull Activity activity, @NonNull String appCrypt, @NonNull String nkAccessCode, @NonNull NUILegacyCloseListener closeListener) {
        String url = "https://member.service.example/mobile/secede/mobilesecede.aspx?appcrypt=" + appCrypt + "&accesscode=" + nkAccessCode + "&pagetype=2";
        NUIWebInfo nuiWebInfo = new NUIWebInfo(url);
        nuiWebInfo.setCompletionUrl("https://member.service.example/mobile/secede/mobilesecedecomplete.aspx");
        nuiWebInfo.setHasTitleBar(false);
        nuiWebInfo.addSchemeAction("nxp://webviewclose", (s, s1) -> NUIWeb.closeWeb(activity));
        nuiWebInfo.addSchemeAction("nxp://NexonComSecedeSuccess", ((scheme, data) -> {
            NUIWeb.closeWeb(activity);
        }));

        // The OTP scheme needs an openurl query parameter; without it a toast is shown and the web
        // view closes instead of starting OTP.
        nuiWebInfo.addSchemeAction("nxp://nexonotppopup", (scheme, query) -> {
            Map<String, String> params = NXPStringUtil.parseQueryString(query);
            String otpUrl = params.get("openurl");
            if (NXPStringUtil.isNullOrEmpty(otpUrl)) {
                NXPToastUtil.show(activity.getApplicationContext(), "failed to parse openurl");
                NUIWeb.closeWeb(activity);
                return;
            }


            NXPNexonOtp nexonOtp = new NXPNexonOtp();
            nexonOtp.authenticateWithOtp(activity, otpUrl, new NXPNexonOtp.OtpCallback() {
                @Override
                public void onComplete(@NonNull NXPNexonOtpAuthenticationResult result) {
                    // Calls back into the page, e.g. function "f", token "t", type "r" gives
                    // "javascript:f('t', 'r')".
                    String js = String.format("javascript:%s('%s', '%s')", result.callbackFunctionName, result.token, result.requestType);
                    NUIWeb.evaluateJavascript(activity, js);
                }

                @Override
                public void onFailure(int reason) {
                    // Any OTP failure reason ends the deletion flow by closing the web view.
                    NUIWeb.closeWeb(activity);
                }
            });
        });
        NUIWeb.showWeb(activity, nuiWebInfo, true, (scheme, data) -> {
            NXToyCloseResult result = new NXToyCloseResult();
            // The scheme object is cast to String, so a non-String value here throws
            // ClassCastException.
            result.screenName = (String) scheme;
            closeListener.onClose(result);
            return null;
        });
    }
}
