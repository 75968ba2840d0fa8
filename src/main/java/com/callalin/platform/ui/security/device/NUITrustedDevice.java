/*
 * Runs the trusted-device flow for the logged-in session as one process-wide instance. It asks the
 * security service for this device's registration status and caches the result together with the
 * session's npToken. Based on that status it shows either an alert or a web page for registering
 * or managing devices. showSettings and requestStatus both validate the session before calling
 * fetchStatus, and only showSettings reuses the cache. Scheme URLs loaded by the web page rewrite
 * the cached status, closing the page reports it through the single pending settings callback, and
 * a session observer drops the cache once the npToken no longer matches.
 */
package com.callalin.platform.ui.security.device;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface;
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager;
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXPToySessionObserver;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPApplicationUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.core.android.NXPDevice;
import com.callalin.core_ktx.security.NXPSecurityErrorCode;
import com.callalin.core_ktx.security.NXPTrustedDeviceKt;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.security.device.internal.TrustedDeviceError;
import com.callalin.platform.ui.security.device.internal.TrustedDeviceStatus;
import com.callalin.platform.ui.security.device.internal.TrustedDeviceStatusType;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.Map;

/**
 * Singleton reached through getInstance; all state below is shared by every caller and read or
 * written from fetch callbacks, web scheme handlers and dialog listeners.
 */
public class NUITrustedDevice {

    /**
     * Pending callback of the one settings flow allowed at a time. While it is non-null,
     * showSettings returns at once. dispatchSettingsResult clears it before invoking it.
     */
    @Nullable
    private NUITrustedDeviceSettingsCallback settingsCallback;
    /**
     * Last known status paired with the npToken it belongs to; null means unknown, which makes
     * showSettings fetch. fetchStatus and updateDeviceStatusType write it, and the session
     * observer and a console-off error clear it.
     */
    @Nullable
    private TrustedDeviceStatus deviceStatus;
    /**
     * Device limit from the last successful fetch, 0 before any. The deletion handler compares the
     * remaining count against it to detect that a full list gained a free slot.
     */
    private int maxDeviceCount;
    /**
     * Dialog currently on screen, kept so the close scheme can dismiss it; onCloseSettingsDialog
     * resets it to null.
     */
    private NUIWebDialog settingsDialog;


    /**
     * These URLs are registered as scheme actions on the web page, so loading one runs a handler
     * in showTrustedDeviceSettingsDialog.
     */
    private static final String DEVICE_DELETION_SCHEME     = "safetydevice://delete";
    private static final String DEVICE_REGISTRATION_SCHEME = "safetydevice://registration";
    private static final String DIALOG_CLOSE_SCHEME        = "safetydevice://close";

    /**
     * The instance is built on the first getInstance call, and that is when the constructor
     * registers the session observer, exactly once.
     */
    private static class LazyHolder {
        private final static NUITrustedDevice INSTANCE = new NUITrustedDevice();

        static NUITrustedDevice getInstance() {
            return INSTANCE;
        }
    }

    private final NXPToySessionObserver sessionObserver = new NXPToySessionObserver() {
        // Keeps the cache only while the session carries the same npToken. For example, a logout
        // (null session) or a login that yields another token sets deviceStatus to null, so the
        // next showSettings fetches again.
        private void clearCacheIfNeeded(@Nullable NXToySession session) {
            if (deviceStatus == null) { return; }
            if (session == null) { deviceStatus = null; }
            else if (!session.getNptoken().equals(deviceStatus.getNpToken())) { deviceStatus = null; }
        }

        @Override
        public void onUpdate(@NonNull NXToySession session) {
            clearCacheIfNeeded(session);
        }

        @Override
        public void onChange(@Nullable NXToySession session) {
            clearCacheIfNeeded(session);
        }
    };

    /**
     * Private so that LazyHolder creates the only instance; init attaches the observer at that
     * point.
     */
    private NUITrustedDevice() {
        init();
    }

    private void init() {
        NXToySessionManager.getInstance().addToySessionObserver(sessionObserver);
    }

    public static NUITrustedDevice getInstance() {
        return LazyHolder.getInstance();
    }

    /**
     * Settings result. On close it carries the cached type with a null error, or null for both
     * when nothing is cached. On an error path the type is null and the error is set.
     */
    public interface NUITrustedDeviceSettingsCallback {
        void onResult(@Nullable TrustedDeviceStatusType deviceStatusType, @Nullable NUIError trustedDeviceError);
    }

    /**
     * Internal result of fetchStatus. The strings are non-null because fetchStatus passes server
     * texts through getOrEmpty or uses an empty detail.
     */
    private interface TrustedDeviceStatusCallback {
        void onSuccess(@NonNull TrustedDeviceStatus deviceStatus);
        void onFailure(int errorCode, @NonNull String errorMessage, @NonNull String errorDetail);
    }

    public interface NUITrustedDeviceStatusCallback {
        void onResult(@Nullable TrustedDeviceStatusType deviceStatusType, @Nullable NUIError trustedDeviceError);
    }

    /**
     * A call made while a flow is pending is dropped, and its callback is never invoked. Checks
     * run in order: login, main (non-guest) provider, cached status, then network fetch.
     */
    @MainThread
    public void showSettings(@NonNull final Activity activity, @Nullable final NUITrustedDeviceSettingsCallback callback) {
        if (settingsCallback != null) { return; }
        settingsCallback = callback;

        NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            handleSettingsClientError(activity, TrustedDeviceError.NEED_TO_LOGIN);
            return;
        }
        if (!NXToyLoginType.isMainProviderType(session.getType())) {
            handleSettingsClientError(activity, TrustedDeviceError.GUEST_UNSUPPORTED);
            return;
        }

        // A cached status skips the network. A full device list first shows an alert, whose
        // confirm button then opens the settings page.
        if (deviceStatus != null) {
            if (deviceStatus.getType() == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
            }
            else {
                showTrustedDeviceSettingsDialog(activity, deviceStatus.getType());
            }
            return;
        }

        // The application context is used only to localize error messages inside fetchStatus.
        fetchStatus(session, activity.getApplicationContext(), new TrustedDeviceStatusCallback() {
            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus deviceStatus) {
                if (deviceStatus.getType() == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
                    handleSettingsClientError(activity, TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE);
                }
                else {
                    showTrustedDeviceSettingsDialog(activity, deviceStatus.getType());
                }
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage, @NonNull String errorDetail) {
                handleSettingsServerError(activity, errorCode, errorMessage, errorDetail);
            }
        });
    }

    /**
     * Shows the error text in an alert. For CAN_NOT_REGISTER_ANYMORE, confirming opens the
     * settings page so the user can delete a device, and the callback stays pending until that
     * page closes. Every other code, and cancelling, ends the flow with the error.
     */
    private void handleSettingsClientError(@NonNull final Activity activity, @NonNull final TrustedDeviceError trustedDeviceError) {
        final int code      = trustedDeviceError.getCode();
        final String message = trustedDeviceError.getMessage(NUILocaleManager.localizedContext(activity));

        // Shared by the cancel path of every code and the confirm path of every code except the
        // full-list one.
        final Runnable closeAction = () -> dispatchSettingsResult(null, new NUIError(code, message));

        showAlertDialog(activity, message,
                        () -> { // 확인
            if (code == TrustedDeviceError.CAN_NOT_REGISTER_ANYMORE.getCode()) {
                showTrustedDeviceSettingsDialog(activity, TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE);
            }
            else {
                closeAction.run();
            }
        },
            closeAction);
    }

    /**
     * Both buttons end the flow with the server error. The alert text has the code appended, e.g.
     * message "Failed" with code 1234 shows "Failed\n(1234)".
     */
    private void handleSettingsServerError(@NonNull final Activity activity, final int errorCode,
                                           @NonNull final String errorMessage, @NonNull final String errorDetail) {
        final Runnable closeAction = () -> dispatchSettingsResult(null, new NUIError(errorCode, errorMessage, errorDetail));

        showAlertDialog(activity, errorMessage + "\n(" + errorCode + ")",
                        closeAction,
                        closeAction);
    }

    /**
     * The dialog has a single localized confirm button; the cancel listener is the other way out,
     * so a flow's callback depends on one of the two runnables running.
     */
    private void showAlertDialog(@NonNull final Activity activity, @NonNull final String message,
                                 @NonNull final Runnable onConfirmClick, @NonNull final Runnable onCancelClick) {
        String confirm = NUILocaleManager.localizedContext(activity).getString(R.string.confirm);

        NUIAlertDialog alert = new NUIAlertDialog(activity);
        alert.setMessage(message);
        alert.setPositiveButton(confirm, v -> onConfirmClick.run());
        alert.setOnCancelListener(v -> onCancelClick.run());
        alert.show();
    }

    /**
     * The status decides which page opens, as chosen in getTrustedDeviceUrlString. The scheme
     * handlers only update the cache, and the result is reported once the dialog closes.
     */
    private void showTrustedDeviceSettingsDialog(@NonNull final Activity activity, TrustedDeviceStatusType deviceStatusType) {
        String url = getTrustedDeviceUrlString(activity, deviceStatusType);
        NUIWebInfo webInfo = new NUIWebInfo(url);
        webInfo.setInSignSSO(true);
        webInfo.setHasTitleBar(false);

        // Registration done on the page, so the cache becomes REGISTERED and a later showSettings
        // opens the settings page.
        webInfo.addSchemeAction(DEVICE_REGISTRATION_SCHEME,
                                (url1, queryString) -> {
            ToyLog.dd("completed to device registration.");
            updateDeviceStatusType(TrustedDeviceStatusType.REGISTERED);
        });
        // Deletion reports the deleted device's key and the number of devices left; with no key
        // the cache is left as it was.
        webInfo.addSchemeAction(DEVICE_DELETION_SCHEME,
                                (url12, queryString) -> {
            ToyLog.dd("completed to device deletion. queryString:" + queryString);

            Map<String, String> map = NXPStringUtil.parseQueryString(queryString);
            String key = map.get("key");
            if (NXPStringUtil.isNullOrEmpty(key)) {
                ToyLog.e("invalid queryString. uuid:" + key);
                return;
            }

            // deviceStatusType is the type the page was opened with, not the live cache. Example
            // with a limit of 5: opened as CAN_NOT_REGISTER_ANYMORE and remain 4 gives
            // NOT_REGISTERED_DEVICE. Remain 0 gives NOT_REGISTERED_ANY_DEVICE. Otherwise the cache
            // changes only when the deleted key equals this device's uuid.
            int remainCount = Integer.parseInt(map.get("remain"));
            if (deviceStatusType == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE &&
                remainCount == maxDeviceCount - 1) { // maxCount check
                updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_DEVICE);
            }
            else if (remainCount == 0) { // 등록된 기기가 1대도 없는 경우
                updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_ANY_DEVICE);
            }
            else {
                // 기본 - 현재 단말기의 MID
                String uuid = NXPCommonPreferenceController.getInstance().getUuid();
                if (key.equals(uuid)) {
                    updateDeviceStatusType(TrustedDeviceStatusType.NOT_REGISTERED_DEVICE);
                }
            }
        });
        // Only dismisses the dialog; reporting happens in the close listener set below.
        webInfo.addSchemeAction(DIALOG_CLOSE_SCHEME,
                                (url1, queryString) -> {
            ToyLog.dd("close webView");
            if (settingsDialog != null) {
                settingsDialog.dismiss();
            }
        });

        webInfo.setBackButtonHidden(true);

        settingsDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        // The close listener is where a settings flow ends. Returning null satisfies the
        // listener's return type.
        settingsDialog.setCloseListener((executedUrl, closeCode) -> {
            onCloseSettingsDialog();
            return null;
        });
        settingsDialog.showDialog(activity, "NUIWebDialog");
    }

    /**
     * Reports the cache as it stands after any scheme actions, so the type can differ from the one
     * the page opened with, e.g. REGISTERED after a registration.
     */
    private void onCloseSettingsDialog() {
        // Cleared before the result, so a settings flow the callback starts keeps its own dialog.
        settingsDialog = null;
        if (deviceStatus == null) {
            ToyLog.e("deviceStatus unknown. cached status is null.");
            dispatchSettingsResult(null, null);
        }
        else {
            dispatchSettingsResult(deviceStatus.getType(), null);
        }
    }

    /**
     * Reuses the cached npToken so the session observer keeps comparing against the token the
     * status was fetched for. With no cache it takes the token of the current session.
     */
    private void updateDeviceStatusType(TrustedDeviceStatusType newDeviceStatusType) {
        String npToken;
        if (deviceStatus != null) {
            npToken = deviceStatus.getNpToken();
        }
        else {
            ToyLog.i("trustedDeviceStatus is null. restore from default value");
            npToken = NXToySessionManager.getInstance().getSession().getNptoken();
        }

        deviceStatus = new TrustedDeviceStatus(newDeviceStatusType, npToken);
    }

    /**
     * Each flow is answered at most once, because later calls find settingsCallback already null
     * and do nothing.
     */
    private void dispatchSettingsResult(@Nullable TrustedDeviceStatusType deviceStatusType, @Nullable NUIError trustedDeviceError) {
        final NUITrustedDeviceSettingsCallback callback = settingsCallback;
        settingsCallback = null;
        if (callback != null) {
            callback.onResult(deviceStatusType, trustedDeviceError);
        }
    }

    // ------------------------------------------------------------------------------------------------------------------
    private NUIError creteUIError(Context context, TrustedDeviceError error) {
        return new NUIError(error.getCode(), error.getMessage(context));
    }

    // ------------------------------------------------------------------------------------------------------------------
    // API
    // ------------------------------------------------------------------------------------------------------------------
    public void requestStatus(@NonNull Context messageContext, @NonNull final NUITrustedDeviceStatusCallback callback) {
        final Context context = NUILocaleManager.localizedContext(messageContext);

        final NXToySession session = NXToySessionManager.getInstance().getValidSession();
        if (session == null) {
            callback.onResult(null, creteUIError(context, TrustedDeviceError.NEED_TO_LOGIN));
            return;
        }
        if (!NXToyLoginType.isMainProviderType(session.getType())) {
            callback.onResult(null, creteUIError(context, TrustedDeviceError.GUEST_UNSUPPORTED));
            return;
        }

        fetchStatus(session, messageContext, new TrustedDeviceStatusCallback() {
            @Override
            public void onSuccess(@NonNull TrustedDeviceStatus response) {
                callback.onResult(response.getType(), null);
            }

            @Override
            public void onFailure(int errorCode, @NonNull String errorMessage, @NonNull String errorDetail) {
                callback.onResult(null, new NUIError(errorCode, errorMessage, errorDetail));
            }
        });
    }

    // ------------------------------------------------------------------------------------------------------------------
    // Implementation details
    // ------------------------------------------------------------------------------------------------------------------
    private void fetchStatus(@NonNull final NXToySession session, @NonNull Context messageContext, @NonNull final TrustedDeviceStatusCallback callback) {
        final Context context = NUILocaleManager.localizedContext(messageContext);

        NXPTrustedDeviceKt.INSTANCE.validateTrustedDevice((response, error) -> {

            if (error != null) {
                // Console-off clears the cache, so a later showSettings asks again instead of
                // reusing an old status. Any other error leaves the cache unchanged.
                if (error.getErrorCode() == NXPSecurityErrorCode.TRUSTED_DEVICE_CONSOLE_OFF.getCode()) {
                    deviceStatus = null;
                }

                callback.onFailure(error.getErrorCode(), NXPStringUtil.getOrEmpty(error.getErrorText()), NXPStringUtil.getOrEmpty(error.getErrorDetail()));
                return null;
            }

            if (response == null) {
                ToyLog.e("TrustedDevice fetchStatus success, response is null");
                TrustedDeviceError internalError = TrustedDeviceError.INTERNAL_ERROR;
                callback.onFailure(internalError.getCode(), internalError.getMessage(context), "");
                return null;
            }

            // 아래 열거형 정의와 일치하지 않을시 그대로 변환할 수 없다.
            int status = response.getResult().getStatus();
            TrustedDeviceStatusType deviceStatusType = TrustedDeviceStatusType.Companion.from(status);
            if (deviceStatusType == null) {
                ToyLog.e("Undefined deviceStatus:"+status);
                TrustedDeviceError internalError = TrustedDeviceError.INTERNAL_ERROR;
                callback.onFailure(internalError.getCode(), internalError.getMessage(context), "");
                return null;
            }

            // The status is stored under the token of the session passed in, which is the one
            // validated before the request.
            deviceStatus = new TrustedDeviceStatus(deviceStatusType, session.getNptoken());
            maxDeviceCount = response.getResult().getMaxDeviceCount();
            callback.onSuccess(deviceStatus);
            return null;
        });
    }

    @NonNull
    private String getTrustedDeviceUrlString(@NonNull final Context context, TrustedDeviceStatusType deviceStatusType) {
        NXPCommonPreferenceController pref = NXPCommonPreferenceController.getInstance();
        String serviceId = NXPApplicationConfigManager.getInstance().getServiceId();
        String trustedDeviceUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.TrustedDevice);
        String uuid = pref.getUuid();

        Uri.Builder uriBuilder;
        if (deviceStatusType == TrustedDeviceStatusType.REGISTERED || deviceStatusType == TrustedDeviceStatusType.CAN_NOT_REGISTER_ANYMORE) {
            uriBuilder = Uri.parse(trustedDeviceUrl).buildUpon();
            uriBuilder = addPathForSettings(uriBuilder);
            uriBuilder.appendQueryParameter("serviceid", serviceId)
                .appendQueryParameter("mid", NXPStringUtil.getOrEmpty(NXCrypto.sha256HexString(uuid)))
                .appendQueryParameter("locale", NXPDevice.getLocale().getLocaleCode())
            ;
        }
        else {
            // case. NOT_REGISTERED_DEVICE, NOT_REGISTERED_ANY_DEVICE
            Uri uri = Uri.parse(trustedDeviceUrl);
            uriBuilder = uri.buildUpon();
            uriBuilder = addPathForRegistration(uriBuilder);
            uriBuilder.appendQueryParameter("serviceid", serviceId)
                      .appendQueryParameter("gamename", NXPApplicationUtil.getApplicationName(context))
                      .appendQueryParameter("mid", uuid)
                      .appendQueryParameter("model", pref.getDeviceModel())
                      .appendQueryParameter("os", "Android")
                      .appendQueryParameter("locale", NXPDevice.getLocale().getLocaleCode())
            ;
        }

        return uriBuilder.build().toString();
    }

    /**
     * Adds a region prefix for ARENA or JPPC, none otherwise, then always appends
     * mobile/devices/registration.
     */
    private Uri.Builder addPathForRegistration(Uri.Builder builder) {
        switch (NXPService.INSTANCE.getAuthenticationEnvironment()) {
            case ARENA:
                builder.appendPath("global").appendPath("arena");
                break;
            case JPPC:
                builder.appendPath("global").appendPath("japan");
                break;
            default:
                break;
        }
        builder.appendPath("mobile").appendPath("devices").appendPath("registration");
        return builder;
    }

    /**
     * Same region prefix as registration, but the path ends at mobile/devices.
     */
    private Uri.Builder addPathForSettings(Uri.Builder builder) {
        switch (NXPService.INSTANCE.getAuthenticationEnvironment()) {
            case ARENA:
                builder.appendPath("global").appendPath("arena");
                break;
            case JPPC:
                builder.appendPath("global").appendPath("japan");
                break;
            default:
                break;
        }
        builder.appendPath("mobile").appendPath("devices");
        return builder;
    }

}
