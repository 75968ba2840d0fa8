/*
 * Runs a one-time-password step on top of a sign-in and reports the outcome to one caller
 * listener. Both public entry points go through authenticateWithOtpInternal, which either passes
 * the given info straight back or looks up the user's security state through NXPAuth. When that
 * state needs it, the code opens a web dialog whose custom-scheme redirects drive validation,
 * device registration or failure reporting. The pending listener, the dialog field and the
 * lifecycle observer are shared across these callbacks, and the dispatch methods hand each result
 * off under one lock. A queued runnable gives the web flow a second security lookup when the
 * dialog ends without a token.
 */
package com.callalin.platform.ui.security.otp;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.android.NXPApplicationConfigManager;
import com.callalin.core_ktx.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core_ktx.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPKrpcProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.auth.model.NXPTurnstileProviderAuthenticationInfo;
import com.callalin.platform.auth.util.NXPIdentifierUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.turnstile.NUITurnstile;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.request.NXPGetUserSecurityInfoLookupRequest;
import kr.co.callalin.npaccount.auth.request.NXPRegisterMobileDeviceWithNexonOTP;
import kr.co.callalin.npaccount.auth.request.NXPValidateSecurityInfoWithNexonOtpRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetUserSecurityInfoLookupResponse;
import kr.co.callalin.npaccount.auth.result.NXPValidateNexonOtpSecurityInfoResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

/**
 * Takes one authentication at a time: while a caller listener is pending, a new call is rejected
 * rather than queued.
 */
public class NXPNexonPlayOtpProvider implements OtpProvider {

    /**
     * Generic error text used by every scheme-parsing failure, by the cancel report on dialog
     * close and by OtpError.getErrorText.
     */
    private static final String ERROR_TEXT_COMMON = "OTP authentication failed";
    /**
     * Bundle key written by validateSecurityInfo and read by the web listener in authenticateOtp,
     * so both sides must keep the same key.
     */
    private static final String KEY_SECURITY_TOKEN = "securityToken";
    /**
     * Header name that carries the decoded security token to the web page built in
     * showSecurityWeb.
     */
    private static final String KEY_AUTH_REQUEST_TOKEN = "authRequestToken";
    /**
     * Header name that carries the per-run auth identifier to the web page.
     */
    private static final String KEY_CLIENT_IDENTIFIER = "clientIdentifier";
    /**
     * Header name that carries the host app's package name to the web page.
     */
    private static final String KEY_SIMPLE_AUTH_CALLBACK = "simpleAuthCallBack";

    /**
     * Each scheme constant is registered with addSchemeAction in showSecurityWeb, so a redirect to
     * it runs the matching handler there instead of loading in the page.
     */
    private static final String SCHEME_NEXONPLAY_EXECUTION_SCHEME = "nexonotp://opennexonplay";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_FAILED = "nexonotp://failure";
    private static final String SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS = "nexonotp://success";
    private static final String SCHEME_SERIAL_CODE_CHANGE = "https://security.example/otp/serialcodechange.aspx";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN = "registereddevice://generate";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS = "registereddevice://complete";
    private static final String SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED = "registereddevice://failure";

    /**
     * Guards the handoff of authenticateWithOtpListener and otpWebDialog between the dispatch
     * methods, dismissSecurityWebDialog and the dialog's close listener.
     */
    private final Object lock = new Object();
    /**
     * Set by the two success-scheme handlers so that a repeated success redirect in the same run
     * is ignored; clearLogicFlag resets it.
     */
    private boolean isCalledSuccessScheme = false;
    /**
     * Holds the fallback lookup task added in authenticateOtp; poll removes it, so a task queued
     * once runs at most once even if both the cancel and the empty-token paths poll.
     */
    private final BlockingQueue<Runnable> runnableBlockingQueue = new LinkedBlockingQueue<>();

    /**
     * The caller's listener for the run in progress; a non-null value blocks new runs, and each
     * dispatch method clears it before calling it.
     */
    private NXPProviderAuthenticationListener authenticateWithOtpListener;

    /**
     * Registered just before the dialog is shown and removed on dismiss or close, so app pause and
     * resume reach the page's scripts only while the dialog exists.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onPause() {
            otpWebDialog.evaluateJavascript("javascript:pause()");
        }

        @Override
        public void onResume() {
            otpWebDialog.evaluateJavascript("javascript:resume()");
        }
    };
    /**
     * The dialog currently on screen, or null when none is shown.
     */
    private NUIWebDialog otpWebDialog;

    /**
     * Takes the listener and nulls the field under the lock before invoking it, so the first
     * dispatch wins and any later success or failure for the same run becomes a no-op.
     */
    private void dispatchSuccessResult(@NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (lock) {
            if (this.authenticateWithOtpListener != null) {
                NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
                this.authenticateWithOtpListener = null;
                listener.onSuccess(providerAuthenticationInfo);
            }
        }
    }

    /**
     * Reports TOY_SDK_INTERNAL_LOGIC_ERROR with empty text and detail, using the same one-shot
     * handoff as the other dispatch methods.
     */
    private void dispatchFailedResult(@NonNull NXToyResult result, @NonNull NXPProviderAuthenticationInfo providerAuthenticationInfo) {
        synchronized (lock) {
            if (this.authenticateWithOtpListener != null) {
                NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
                this.authenticateWithOtpListener = null;
                listener.onFailure(new NXPAuthError(NXToyErrorCode.TOY_SDK_INTERNAL_LOGIC_ERROR.getCode(), "", ""));
            }
        }
    }

    /**
     * Forwards the given code, text and detail as an NXPAuthError through the one-shot handoff.
     */
    private void dispatchFailedResult(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
        synchronized (lock) {
            if (this.authenticateWithOtpListener != null) {
                NXPProviderAuthenticationListener listener = this.authenticateWithOtpListener;
                this.authenticateWithOtpListener = null;
                listener.onFailure(new NXPAuthError(errorCode, errorText, errorDetail));
            }
        }
    }

    /**
     * Common path for both entry points; exactly one of authenticationInfo and session is set by
     * the callers, and the listener is stored before any branch so that every dispatch below can
     * reach it.
     */
    private void authenticateWithOtpInternal(Activity activity, @Nullable NXPProviderAuthenticationInfo authenticationInfo, @Nullable NXToySession session, @NonNull NXPProviderAuthenticationListener listener) {
        // A run is still pending, so the new caller gets ALREADY_RUNNING_IN_ANOTHER_PROCESS, and
        // the stored listener and its run are left untouched.
        if (this.authenticateWithOtpListener != null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
            return;
        }

        this.authenticateWithOtpListener = listener;

        // Clears the success flag and any fallback task left by an earlier run, so neither can
        // affect this one.
        clearLogicFlag();

        // With the OTP service off, the given info is returned as-is; the cached-session entry has
        // no info, so it fails here with NEXON_OTP_INTERNAL_ERROR.
        if (!NXPService.INSTANCE.useNexonOTP()) {
            if (authenticationInfo == null) {
                dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON, "");
                return;
            }
            dispatchSuccessResult(authenticationInfo);
            return;
        }

        // Only main provider login types need the OTP step, so any other login type succeeds at
        // once with its own info.
        if (authenticationInfo != null && !NXToyLoginType.isMainProviderType(authenticationInfo.getLoginType())){
            dispatchSuccessResult(authenticationInfo);
            return;
        }

        // A fresh identifier is made for each run and is reused for the first lookup, the web
        // headers, the registration and validation requests and the fallback lookup.
        final String authIdentifier = NXPIdentifierUtil.generateOtpAuthIdentifier();
        authenticateOtp(activity, authIdentifier, authenticationInfo, session);
    }

    @Override
    public void authenticateWithOtp(Activity activity, @Nullable NXPProviderAuthenticationInfo authenticationInfo, @NonNull NXPProviderAuthenticationListener listener) {
        authenticateWithOtpInternal(activity, authenticationInfo, null, listener);
    }

    @Override
    public void authenticateWithOtpForCachedSession(Activity activity, @NonNull NXToySession session, @NonNull NXPProviderAuthenticationListener listener) {
        authenticateWithOtpInternal(activity, null, session, listener);
    }

    /**
     * Called at the start of each run, before any lookup is made.
     */
    private void clearLogicFlag(){
        isCalledSuccessScheme = false;
        runnableBlockingQueue.clear();
    }

    /**
     * Looks up the user's security state and finishes the run or opens the web flow, depending on
     * that state. atomicRef holds the login type, and each success reads it with getAndSet(null),
     * so only the first success built in this call carries the type; later ones carry null.
     */
    private void authenticateOtp(Activity activity, String authIdentifier, @Nullable NXPProviderAuthenticationInfo authenticationInfo, @Nullable NXToySession session) {
        NXPAuth nxpAuth = NXPAuth.INSTANCE;
        AtomicReference<Integer> atomicRef = new AtomicReference<>();
        String deviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);

        // Handles the lookup result: a turnstile request, a plain error, or one of the security
        // states.
        Function1<NXToyResult, Unit> callback = given -> {
            NXToyResult result = (NXToyResult) given;
            // The turnstile dialog's token restarts authenticateOtp with the same identifier and
            // session and wraps the original info with the token; a turnstile error is reported as
            // a failure.
            if (result.errorCode == AuthErrorCode.NeedTurnstileVerification.value){
                new NUITurnstile().showTurnstileDialog(activity, turnstileToken -> authenticateOtp(activity, authIdentifier, new NXPTurnstileProviderAuthenticationInfo(authenticationInfo, turnstileToken, null), session), (i, s) -> dispatchFailedResult(i, s, ""));
                return null;
            }else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()){
                dispatchFailedResult(result.errorCode, result.errorText, "");
                return null;
            }

            NXToyGetUserSecurityInfoResult securityInfoResult = (NXToyGetUserSecurityInfoResult) result;

            int securityState = securityInfoResult.result.securityState;

            // A user with no OTP set up succeeds at once with the undecoded security id as the
            // token and no member number.
            if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.NOT_OTP_USER.getValue()) {
                String newAuthRequestToken = securityInfoResult.result.securityId;
                dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(atomicRef.getAndSet(null), authenticationInfo, newAuthRequestToken, null));
                return null;
            }

            // The security id decodes to "memberSN|token"
            String newAuthRequestToken = securityInfoResult.result.securityId;
            // For example, a decoded value of "123|abc" yields the token "abc" and memberSN 123.
            String decodedSecurityId = NXPStringUtil.base64DecodeStr(newAuthRequestToken);
            String[] splitValue = decodedSecurityId.split("[|]");
            String decodedSecurityToken = splitValue[1];
            long memberSN = Long.parseLong(splitValue[0]);

            // A user whose device is already registered succeeds without any web step, using the
            // decoded token and member number.
            if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.REGISTERED_DEVICE_USER.getValue()) {
                dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(atomicRef.getAndSet(null), authenticationInfo, decodedSecurityToken, memberSN));
                return null;
            }

            // Run when the web flow ends without a token, to look up the security state again
            runnableBlockingQueue.add(() -> {
                ToyLog.dd("Handle Security Web Result Task Run.");
                // Passes the undecoded security id and the first lookup's state, so the server can
                // report whether the state changed during the web step.
                handleSecurityWebResult(activity, authIdentifier, newAuthRequestToken, securityState,
                        (authRequestToken, lookupMemberSN) -> dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(atomicRef.getAndSet(null), authenticationInfo, authRequestToken, lookupMemberSN)));
            });

            // The listener below receives every outcome that the scheme handlers and the dialog's
            // close listener report.
            showSecurityWeb(activity, decodedSecurityToken, authIdentifier, memberSN, new NPAuthListener() {
                @Override
                public void onResult(int errorCode, @NonNull String errorText, Bundle data) {

                    // A close reported as a cancel triggers the fallback lookup rather than a
                    // failure, because the user may have finished device registration before
                    // closing.
                    if (errorCode == NXToyErrorCode.LOGIN_USER_CANCELED.getCode()) {
                        Runnable task = runnableBlockingQueue.poll();
                        if (task != null) task.run();
                        return;
                    }

                    // Any other error code from the handlers is passed on to the caller as-is.
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        dispatchFailedResult(errorCode, errorText, "");
                        return;
                    }

                    // A success with no bundle cannot carry a token, so it is reported as an
                    // internal error.
                    if (data == null) {
                        dispatchFailedResult(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), ERROR_TEXT_COMMON, "");
                        return;
                    }

                    String securityToken = data.getString(KEY_SECURITY_TOKEN, "");

                    // A success without a token comes from the device-registration success scheme
                    // or from a token-less redirect, so the fallback lookup decides the result.
                    if (NXPStringUtil.isNullOrEmpty(securityToken)) {
                        Runnable task = runnableBlockingQueue.poll();
                        if (task != null) task.run();
                        return;
                    }

                    // The token here is the one that validateSecurityInfo placed in the bundle.
                    dispatchSuccessResult(new NXPKrpcProviderAuthenticationInfo(atomicRef.getAndSet(null), authenticationInfo, securityToken, memberSN));
                }
            });
            return null;
        };

        // Chooses the lookup source in order: the cached session, then the OTP user session from
        // NXToySessionManager when no info was given, and otherwise the provider info itself. Each
        // branch stores its login type first.
        if (session != null){
            atomicRef.set(session.getType());
            nxpAuth.getUserSecurityInfo(authIdentifier, session.getMemberSNForAutoSignIn(), deviceIdentifier, callback);
        }else if (authenticationInfo == null){
            NXToySession otpSession = NXToySessionManager.getInstance().getOtpUserSession();
            atomicRef.set(otpSession.getType());
            nxpAuth.getUserSecurityInfo(authIdentifier, otpSession.getMemberSNForAutoSignIn(), deviceIdentifier, callback);
        }else{
            atomicRef.set(authenticationInfo.getLoginType());
            nxpAuth.getUserSecurityInfo(authenticationInfo, authIdentifier, deviceIdentifier, callback);
        }
    }

    /**
     * Unregisters the observer and clears the field before dismissing, so no later handler reaches
     * the old dialog through the field.
     */
    private void dismissSecurityWebDialog() {
        synchronized (lock) {
            NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
            if (otpWebDialog != null) {
                NUIWebDialog dialog = otpWebDialog;
                otpWebDialog = null;
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds the OTP web page with its headers and scheme handlers and then shows it. Handlers
     * report through listener and most of them close the dialog; the registration-token and
     * app-open handlers leave it open.
     */
    private void showSecurityWeb(Activity activity, String securityToken, String clientIdentifier, long memberSn, NPAuthListener listener) {

        // Headers carry the decoded security token, the run's identifier and the host package
        // name.
        Map<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTH_REQUEST_TOKEN, securityToken);
        headers.put(KEY_CLIENT_IDENTIFIER, clientIdentifier);
        headers.put(KEY_SIMPLE_AUTH_CALLBACK, activity.getPackageName());

        // The service id from the app config is placed into the page URL's gameCode parameter.
        String url = String.format("https://security.example/auth/otp/toy?reqType=8&gameCode=%s", NXPApplicationConfigManager.getInstance().getServiceId());
        NUIWebInfo nuiWebInfo = new NUIWebInfo(url);
        nuiWebInfo.setHeaders(headers);
        nuiWebInfo.setHasTitleBar(false);
        nuiWebInfo.setCompletionUrl("https://security.example/registered/device/mobile/regist/complete");

        nuiWebInfo.addSchemeAction(
                SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_TOKEN, (scheme, queryString) -> {
                    String registrationToken = NXPStringUtil.parseQueryString(queryString).get("token");

                    if (NXPStringUtil.isNullOrEmpty(registrationToken)) {
                        ToyLog.e("[registerDeviceTokenScheme] registrationToken is null or empty");
                        listener.onResult(
                                NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                                ERROR_TEXT_COMMON,
                                new Bundle()
                        );
                        dismissSecurityWebDialog();
                        return;
                    }
                    String deviceId = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);

                    NXPRegisterMobileDeviceWithNexonOTP request = new NXPRegisterMobileDeviceWithNexonOTP(
                            memberSn,
                            registrationToken,
                            deviceId,
                            clientIdentifier,
                            deviceId.split(":")[3]
                    );
                    NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                        @Override
                        public void onComplete(NXToyResult result) {
                            ToyLog.d(String.format("registerMobileDeviceForNexonOtpWithMemberSN result : %s", result.toString()));
                        }
                    });
                }
        );

        // Reports success with an empty bundle, so the web listener takes its empty-token path: it
        // polls the fallback task, and the second lookup reads the new registered-device state.
        nuiWebInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_SUCCESS, (scheme, queryString) -> {
            if (isCalledSuccessScheme) {
                return;
            }

            isCalledSuccessScheme = true;
            listener.onResult(
                    NXToyErrorCode.SUCCESS.getCode(),
                    "",
                    new Bundle()
            );
            dismissSecurityWebDialog();
        });

        // Turns the "code" query value into an SDK error through OtpError; a missing or
        // non-numeric value becomes NEXON_OTP_SCHEME_PARSING_FAILED. The dialog is dismissed in
        // every case.
        nuiWebInfo.addSchemeAction(SCHEME_NEXON_OTP_REGISTER_MOBILE_DEVICE_FAILED, (scheme, queryString) -> {
            String failureCode = NXPStringUtil.parseQueryString(queryString).get("code");

            if (NXPStringUtil.isNullOrEmpty(failureCode)) {
                ToyLog.e("[registerdDeviceFailureScheme] failure code is null or empty");
                listener.onResult(
                        NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON,
                        new Bundle()
                );
                dismissSecurityWebDialog();
                return;
            }

            try {
                NXPNexonPlayOtpProvider.OtpError otpError = new NXPNexonPlayOtpProvider.OtpError(Integer.parseInt(failureCode));

                listener.onResult(
                        otpError.getErrorCode(),
                        otpError.getErrorText(),
                        new Bundle()
                );
            } catch (NumberFormatException e) {
                e.printStackTrace();

                ToyLog.e(String.format("[registerdDeviceFailureScheme] error code parsing failed, queryString : %s", failureCode));
                listener.onResult(
                        NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON,
                        new Bundle()
                );
            }
            dismissSecurityWebDialog();
        });

        nuiWebInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_SUCCESS, (scheme, queryString) -> {

            if (isCalledSuccessScheme) {
                return;
            }

            // The flag is set before the token check, so even a success redirect without a token
            // blocks any later success redirect in this run.
            isCalledSuccessScheme = true;

            String authCompletionToken = NXPStringUtil.parseQueryString(queryString).get("token");

            if (NXPStringUtil.isNullOrEmpty(authCompletionToken)) {
                ToyLog.e("[otpAuthCompletionScheme] complete auth token is null or empty");
                listener.onResult(
                        NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON,
                        new Bundle()
                );
                dismissSecurityWebDialog();
                return;
            }

            // The dialog stays open until validateSecurityInfo completes, and that method
            // dismisses it on both success and error.
            validateSecurityInfo(authCompletionToken, clientIdentifier, memberSn, listener);

        });

        // Same parsing as the device-failure handler: a numeric code goes through OtpError,
        // anything else is reported as a parsing failure, and the dialog is closed.
        nuiWebInfo.addSchemeAction(SCHEME_NEXON_OTP_AUTHENTICATION_FAILED, (scheme, queryString) -> {
            String failureCode = NXPStringUtil.parseQueryString(queryString).get("code");

            if (NXPStringUtil.isNullOrEmpty(failureCode)) {
                listener.onResult(
                        NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON,
                        new Bundle()
                );
                dismissSecurityWebDialog();
                return;
            }

            try {
                NXPNexonPlayOtpProvider.OtpError otpError = new NXPNexonPlayOtpProvider.OtpError(Integer.parseInt(failureCode));

                listener.onResult(
                        otpError.getErrorCode(),
                        otpError.getErrorText(),
                        new Bundle()
                );
            } catch (NumberFormatException e) {
                e.printStackTrace();

                ToyLog.e(String.format("[otpAuthFailureScheme] registrationToken parsing failed, queryString : %s", failureCode));
                listener.onResult(
                        NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                        ERROR_TEXT_COMMON,
                        new Bundle()
                );
            }
            dismissSecurityWebDialog();
        });
        // Opens the "redirect" URL in another app while the dialog stays open; the page is paused
        // first and is resumed if no activity can handle the intent.
        nuiWebInfo.addSchemeAction(
                SCHEME_NEXONPLAY_EXECUTION_SCHEME,
                (scheme, queryString) -> {
                    String urlStr = NXPStringUtil.parseQueryString(queryString).get("redirect");

                    if (NXPStringUtil.isNullOrEmpty(urlStr)) {
                        listener.onResult(
                                NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode(),
                                ERROR_TEXT_COMMON,
                                new Bundle()
                        );
                        dismissSecurityWebDialog();
                        return;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        otpWebDialog.evaluateJavascript("javascript:pause()");
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                        otpWebDialog.evaluateJavascript("javascript:resume()");
                        // Lets the page show its own message when no app could open the redirect
                        // URL.
                        otpWebDialog.evaluateJavascript("javascript:failNexonPlayOpen()");
                    }
                }
        );

        // Opens the matched URL outside the app, then reports NEXON_OTP_SERIAL_CODE_CHANGED and
        // closes the dialog.
        nuiWebInfo.addSchemeAction(
                SCHEME_SERIAL_CODE_CHANGE, (method, queryString) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(method));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    listener.onResult(
                            NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode(),
                            ERROR_TEXT_COMMON,
                            new Bundle()
                    );

                    dismissSecurityWebDialog();
                }
        );

        otpWebDialog = NUIWebDialog.newInstance(activity, nuiWebInfo, true);
        // Runs when the dialog closes. It unregisters the observer and clears the field, and it
        // reports a cancel only while a caller listener is still pending, so a close that follows
        // a result that was already sent reports nothing more.
        otpWebDialog.setCloseListener((s, i) -> {
                    synchronized (lock) {
                        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
                        otpWebDialog = null;
                        if (authenticateWithOtpListener != null) {
                            listener.onResult(
                                    NXToyErrorCode.LOGIN_USER_CANCELED.getCode(),
                                    ERROR_TEXT_COMMON,
                                    new Bundle()
                            );
                        }
                    }
                    return Unit.INSTANCE;
                }
        );

        // Registered before the dialog is shown so that the page receives every pause and resume
        // during its lifetime.
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);

        otpWebDialog.showDialog(activity, "NUIWebDialog");
    }

    /**
     * Sends the completion token from the success redirect for validation. On error, the server's
     * errorDetail is passed as the text; on success, the returned security token goes into a
     * bundle under KEY_SECURITY_TOKEN. Either way the dialog is dismissed after the listener is
     * called.
     */
    private void validateSecurityInfo(String completionToken, String clientIdentifier, long memberSn, @NonNull NPAuthListener listener) {
        NXPValidateSecurityInfoWithNexonOtpRequest request = new NXPValidateSecurityInfoWithNexonOtpRequest(
                memberSn,
                clientIdentifier,
                completionToken
        );

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(
                            result.errorCode,
                            result.errorDetail,
                            new Bundle()
                    );
                    dismissSecurityWebDialog();
                    return;
                }

                NXPValidateNexonOtpSecurityInfoResult otpSecurityInfoResult = (NXPValidateNexonOtpSecurityInfoResult) result;

                String securityToken = otpSecurityInfoResult.result.toySecurityToken;
                Bundle bundle = new Bundle();
                bundle.putString(KEY_SECURITY_TOKEN, securityToken);
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
                dismissSecurityWebDialog();
            }
        });
    }

    /**
     * Runs the second security lookup with the original security id and state. If the state is now
     * a registered device, the new id is decoded the same way as in authenticateOtp and passed to
     * successCallback. Any other state is reported as a user cancel with localized text.
     */
    private void handleSecurityWebResult(Activity activity, String authIdentifier, String authRequestToken, int securityState, SuccessCallback successCallback) {
        String deviceIdentifier = NXPIdentifierUtil.getOtpDeviceIdentifier(activity);

        NXPGetUserSecurityInfoLookupRequest request = new NXPGetUserSecurityInfoLookupRequest(
                authIdentifier,
                deviceIdentifier,
                authRequestToken,
                securityState
        );

        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                dispatchFailedResult(result.errorCode, result.errorText, "");
                return;
            }

            NXPGetUserSecurityInfoLookupResponse lookupResponse = (NXPGetUserSecurityInfoLookupResponse) result;
            if (lookupResponse.getResult().getSecurityState() == NXToyGetUserSecurityInfoResult.SecurityState.REGISTERED_DEVICE_USER.getValue()) {
                String lookupRequestToken = lookupResponse.getResult().getSecurityId();
                String decodedSecurityId = NXPStringUtil.base64DecodeStr(lookupRequestToken);
                String[] splitValue = decodedSecurityId.split("[|]");
                // For example, a decoded lookup id "42|xyz" calls onSuccess with the token "xyz"
                // and member number 42.
                successCallback.onSuccess(splitValue[1], Long.parseLong(splitValue[0]));
                return;
            }

            // The text comes from a context built for the current locale, so the cancel message
            // matches the UI language rather than the device default.
            String text = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_logincancel);
            dispatchFailedResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), text, "");
        });
    }

    /**
     * Receives the token and member number from the fallback lookup; the member number is a boxed
     * Long because NXPKrpcProviderAuthenticationInfo takes a nullable value.
     */
    interface SuccessCallback {
        void onSuccess(String authRequestToken, Long memberSN);
    }

    /**
     * Maps the numeric code from a failure redirect to an NXToyErrorCode value once, at
     * construction; the error text is the common text for every code.
     */
    private static class OtpError {
        private int errorCode;

        public OtpError(int otpErrorCode) {
            wrappingToyErrorFromOtpError(otpErrorCode);
        }

        private void wrappingToyErrorFromOtpError(int otpErrorCode) {
            // Each listed code maps to exactly one SDK code, and any other value, including 0,
            // falls to NEXON_OTP_INTERNAL_ERROR. For example, a redirect with code=3000 gives
            // NEXON_OTP_SERIAL_CODE_CHANGED.
            switch (otpErrorCode) {
                case 1: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_TIMEOUT.getCode();
                    break;
                }
                case 2: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_REGISTRATION_TIMEOUT.getCode();
                    break;
                }
                case 11: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_EXCEED_AVAILABLE_DEVICE.getCode();
                    break;
                }
                case 1000: {
                    errorCode = NXToyErrorCode.NEXON_OTP_INPUT_EXCEED.getCode();
                    break;
                }
                case 1100: {
                    errorCode = NXToyErrorCode.NEXON_OTP_EXCEED_THE_PERIOD.getCode();
                    break;
                }
                case 3003: {
                    errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_NUMBER_NOT_FOUND.getCode();
                    break;
                }
                case 3001: {
                    errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_ALREADY_USING.getCode();
                    break;
                }
                case 3002: {
                    errorCode = NXToyErrorCode.NEXON_OTP_UNDER_MAINTENANCE.getCode();
                    break;
                }
                case 3000: {
                    errorCode = NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode();
                    break;
                }
                case 4001: {
                    errorCode = NXToyErrorCode.NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                }
                case 4000: {
                    errorCode = NXToyErrorCode.NEXON_OTP_REQUEST_TOKEN_DECRYPT_FAILED.getCode();
                    break;
                }
                case 41: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE.getCode();
                    break;
                }
                case 32: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_GAME_CODE_MISMATCH.getCode();
                    break;
                }
                case 31: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_IDENTIFIER_MISMATCH.getCode();
                    break;
                }
                case 22: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                }
                case 21: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED.getCode();
                    break;
                }
                case -999: {
                    errorCode = NXToyErrorCode.NEXON_OTP_DEVICE_UNKNOWN.getCode();
                    break;
                }
                case 4003: {
                    errorCode = NXToyErrorCode.NEXON_OTP_TOKEN_NOT_EXISTS.getCode();
                    break;
                }
                case 9999: {
                    errorCode = NXToyErrorCode.NEXON_OTP_UNKNOWN.getCode();
                    break;
                }
                default:
                    errorCode = NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode();
                    break;
            }
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * Returns the same common text whatever code was mapped.
         */
        public String getErrorText() {
            return ERROR_TEXT_COMMON;
        }
    }
}
