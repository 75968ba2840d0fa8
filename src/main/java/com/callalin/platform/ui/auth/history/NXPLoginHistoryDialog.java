/*
 * A dialog fragment that runs one login history step, chosen by an alert type passed in its
 * arguments: agree to view history, list it, turn its exposure on or off, or delete it. createView
 * builds an NXPLoginHistoryView shell and sets an alert content view in it. The confirm button
 * branches on the current alert type and posts a request through NXToyRequestPostman; most replies
 * go to the optional NUILegacyListener before the dialog closes. A successful AGREE fetch instead
 * turns the same dialog into LIST mode with a list content view. The orientation and
 * isEmailInfoShown observables are shared with the bound views, and presses in AGREE or LIST mode
 * are logged as uiid/uitype JSON through NXPNXLog.
 */
package com.callalin.platform.ui.auth.history;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.history.view.NXPLoginHistoryAlertView;
import com.callalin.platform.ui.auth.history.view.NXPLoginHistoryListView;
import com.callalin.platform.ui.auth.history.view.NXPLoginHistoryView;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.legacy.compatible.NUILegacyListener;
import com.callalin.platform.ui.legacy.dialog.NPDialogBase;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.request.NXPDeleteLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.request.NXPUpdateExposureLoginHistoryRequest;
import kr.co.callalin.npaccount.auth.result.NXPToyLoginHistoryResult;

public class NXPLoginHistoryDialog extends NPDialogBase {

    /**
     * Keys of the parameter map built in sendNXLogLoginHistory, and the log type it is sent under.
     */
    private static final String uiId = "uiid";
    private static final String uiType = "uitype";
    private static final String KEY_NXLOG_TOY_LOGIN_HISTORY_LOG_TYPE = "TOY_LoginHistory";

    /**
     * Argument key holding the alert type as an int, written by newInstance and read in onCreate
     * and createView.
     */
    private static final String LOGIN_HISTORY_ALERT_TYPE = "NXPLoginHistoryAlertType";
    /**
     * Result code reported to the listener, with an empty message, whenever the user cancels or
     * closes without finishing.
     */
    private static final int LOGIN_HISTORY_CANCEL = 8210;

    private NUILegacyListener listener;
    /**
     * Current step: read from the arguments, then changed from AGREE to LIST after a successful
     * fetch; confirm, back and log mapping all branch on it.
     */
    private NXPLoginHistoryAlertType loginHistoryAlertType;
    private NXPLoginHistoryView loginHistoryView;

    /**
     * Set in createView and onConfigurationChanged; the binding and the list view observe it, so a
     * rotation updates them without rebuilding the view.
     */
    private final ObservableInt orientation = new ObservableInt();
    /**
     * True while the email detail pane is shown inside the list; back, cancel and logging read it
     * to tell the list from its detail pane.
     */
    private final ObservableBoolean isEmailInfoShown = new ObservableBoolean(false);


    /**
     * Does nothing if no listener was set with setListener.
     */
    private void invokeCancelResult() {
        if (listener != null) {
            listener.onResult(new NXToyResult(LOGIN_HISTORY_CANCEL, ""));
        }
    }

    /**
     * Routes a press by view id; back and cancel are logged before they run, confirm is logged
     * only inside the AGREE reply once the fetch has succeeded, and other ids are ignored.
     */
    private final NUIClickListener onSwallowClickListener =
        new NUIClickListener() {

            @Override
            protected void onSwallowClick(@NonNull View view) {
                if (view.getId() == R.id.btBack) {
                    sendNXLogLoginHistory(LoginHistoryUIButton.BACK);
                    onSwallowClickBackListener.onClick(view);
                } else if (view.getId() == R.id.btCancel) {
                    sendNXLogLoginHistory(LoginHistoryUIButton.CANCEL);
                    onSwallowClickCancelListener.onClick(view);
                } else if (view.getId() == R.id.btConfirm) {
                    onSwallowClickConfirmListener.onClick(view);
                }
            }
        };

    /**
     * Only hides the email pane; the dialog stays open on the list.
     */
    private final NUIClickListener onSwallowClickBackListener = new NUIClickListener() {

        @Override
        protected void onSwallowClick(@NonNull View view) {
            isEmailInfoShown.set(false);
        }
    };

    private final NUIClickListener onSwallowClickCancelListener = new NUIClickListener() {
        @Override
        protected void onSwallowClick(@NonNull View view) {
            invokeCancelResult();
            dismiss();
        }
    };

    /**
     * The localized context is taken once here and captured by the reply callbacks below.
     */
    private final NUIClickListener onSwallowClickConfirmListener = new NUIClickListener() {
        @Override
        protected void onSwallowClick(@NonNull View view) {
            Context context = NUILocaleManager.localizedContext(applicationContext);
            switch (loginHistoryAlertType) {
                case AGREE: {
                    // Progress stays visible until the reply arrives; each reply handler hides it
                    // before anything else.
                    loginHistoryView.setProgressVisibility(View.VISIBLE);

                    NXPGetLoginHistoryRequest request = new NXPGetLoginHistoryRequest();
                    NXToyRequestPostman.getInstance().postRequest(request, (result -> {
                        loginHistoryView.setProgressVisibility(View.GONE);

                        int errorCode = result.errorCode;
                        // Too many accounts: show a toast and stay on the agree screen, with no
                        // result to the listener and no dismiss.
                        if (errorCode == NXToyErrorCode.LOGIN_HISTORY_EXCEED_NPSN.getCode()) {
                            String message = context.getString(R.string.npres_login_history_request_exceed_npsns);
                            NXPToastUtil.show(getActivity(), message, Toast.LENGTH_LONG);
                            return;
                        } else if (errorCode == NXToyErrorCode.LOGIN_HISTORY_NO_DATA.getCode() ||
                                   errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            // Continue with listing login history when no data or success
                        } else {
                            // Any code other than success or no data shows a generic failure toast
                            // and leaves the agree screen open.
                            String message = context.getString(R.string.npres_request_failed);
                            NXPToastUtil.show(getActivity(), message, Toast.LENGTH_LONG);
                            return;
                        }

                        // Logged while the type is still AGREE, so CONFIRM is recorded with uitype
                        // AGREE ("1").
                        sendNXLogLoginHistory(LoginHistoryUIButton.CONFIRM);
                        // The cast relies on both success and no-data replies being delivered as
                        // an NXPToyLoginHistoryResult.
                        NXPToyLoginHistoryResult loginHistoryResult = (NXPToyLoginHistoryResult) result;

                        // From here back presses pop the email pane, confirm falls to the default
                        // branch and logs use the LIST rules.
                        loginHistoryAlertType = NXPLoginHistoryAlertType.LIST;

                        NXPLoginHistoryListView loginHistoryListView =
                            new NXPLoginHistoryListView(getActivity(),
                                orientation,
                                isEmailInfoShown,
                                onSwallowClickShowEmailListener);
                        loginHistoryListView.setLoginHistories(loginHistoryResult.result.histories);
                        loginHistoryView.getBinding().setLoginHistoryAlertType(loginHistoryAlertType);
                        loginHistoryView.replaceContentView(loginHistoryListView);

                        // Logs ACCOUNT_INFO each time the pane is opened; closing it sets false
                        // and logs nothing here.
                        isEmailInfoShown.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
                            @Override
                            public void onPropertyChanged(Observable sender, int propertyId) {
                                if (isEmailInfoShown.get()) {
                                    sendNXLogLoginHistory(LoginHistoryUIButton.ACCOUNT_INFO);
                                }
                            }
                        });
                    }));
                }
                break;
                // Turn exposure on (sent as 1); the reply is handled in
                // updateExposureLoginHistory.
                case TURNON: {
                    updateExposureLoginHistory(true);
                }
                break;
                // Turn exposure off (sent as 0).
                case TURNOFF: {
                    updateExposureLoginHistory(false);
                }
                break;
                // Delete: success or failure only changes the toast text; the listener gets the
                // raw result and the dialog closes either way.
                case DELETE: {
                    loginHistoryView.setProgressVisibility(View.VISIBLE);

                    NXPDeleteLoginHistoryRequest request = new NXPDeleteLoginHistoryRequest();
                    NXToyRequestPostman.getInstance().postRequest(request, (result -> {
                        loginHistoryView.setProgressVisibility(View.GONE);

                        String message;
                        if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                            message = context.getString(R.string.npres_login_history_delete_success);
                        } else {
                            message = context.getString(R.string.npres_login_history_delete_failed);
                        }
                        NXPToastUtil.show(applicationContext, message);
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        dismiss();
                    }));
                }
                break;
                // Covers LIST and any other type: confirm just closes the dialog, with no result
                // sent to the listener.
                default:
                    dismiss();
            }
        }
    };

    private final NUIClickListener onSwallowClickShowEmailListener = new NUIClickListener() {
        @Override
        protected void onSwallowClick(@NonNull View view) {
            isEmailInfoShown.set(true);
        }
    };

    /**
     * Only the theme and alert type go into the arguments; the listener must be set afterwards
     * with setListener.
     */
    public static NXPLoginHistoryDialog newInstance(Activity activity, NXPLoginHistoryAlertType alertType) {

        Bundle fragmentArgs = new Bundle();
        NXPLoginHistoryDialog fragment = new NXPLoginHistoryDialog();

        fragmentArgs.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        fragmentArgs.putInt(LOGIN_HISTORY_ALERT_TYPE, alertType.getValue());

        fragment.setArguments(fragmentArgs);

        return fragment;
    }

    /**
     * Logs only in AGREE or LIST mode, after remapping the pressed button by state. For example,
     * in LIST with the email pane open, CANCEL becomes ACCOUNT_INFO_CLOSE and is sent as uiid "5",
     * uitype "3"; BACK with the pane closed becomes CLOSE, uiid "3", uitype "2"; BACK with it open
     * stays uiid "6", uitype "3".
     */
    private void sendNXLogLoginHistory(LoginHistoryUIButton buttonType) {
        Map<String, String> param = new HashMap<>();

        if (loginHistoryAlertType == NXPLoginHistoryAlertType.AGREE ||
            loginHistoryAlertType == NXPLoginHistoryAlertType.LIST) {

            LoginHistoryUIButton button = buttonType;

            // In AGREE mode CANCEL is kept, so it logs uiid "1", uitype "1".
            if (button == LoginHistoryUIButton.CANCEL) {
                if (loginHistoryAlertType == NXPLoginHistoryAlertType.LIST) {
                    if (isEmailInfoShown.get()) {
                        button = LoginHistoryUIButton.ACCOUNT_INFO_CLOSE;
                    } else {
                        button = LoginHistoryUIButton.CLOSE;
                    }
                }
            } else if(button == LoginHistoryUIButton.BACK) {
                if (!isEmailInfoShown.get()) {
                    button = LoginHistoryUIButton.CLOSE;
                }
            }

            param.put(uiId, LoginHistoryUIButton.getValue(button));

            // uitype follows the remapped button, so the same press can land on the list or the
            // list-account-info screen.
            switch (button) {
                case START:
                    param.put(uiType, LoginHistoryUIType.getValue(LoginHistoryUIType.AUTH_SELECTOR));
                    break;
                case CANCEL:
                case CONFIRM:
                    param.put(uiType, LoginHistoryUIType.getValue(LoginHistoryUIType.AGREE));
                    break;
                case CLOSE:
                case ACCOUNT_INFO:
                    param.put(uiType, LoginHistoryUIType.getValue(LoginHistoryUIType.LIST));
                    break;
                case BACK:
                case ACCOUNT_INFO_CLOSE:
                    param.put(uiType, LoginHistoryUIType.getValue(LoginHistoryUIType.LIST_ACCOUNT_INFO));
                    break;
                default:
                    break;
            }
            NXPNXLog.INSTANCE.sendNXLog(KEY_NXLOG_TOY_LOGIN_HISTORY_LOG_TYPE, NXPJsonUtil.toJsonString(param));
        }
    }

    /**
     * Sends 1 or 0; on any non-success code the user sees a network check toast. In both cases the
     * result reaches the listener and the dialog closes.
     */
    private void updateExposureLoginHistory(boolean isExposed) {

        loginHistoryView.setProgressVisibility(View.VISIBLE);

        NXPUpdateExposureLoginHistoryRequest request = new NXPUpdateExposureLoginHistoryRequest(isExposed ? 1 : 0);
        NXToyRequestPostman.getInstance().postRequest(request, (result -> {
            loginHistoryView.setProgressVisibility(View.GONE);

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                String message = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_check_network);
                NXPToastUtil.show(applicationContext, message, Toast.LENGTH_LONG);
            }
            if (listener != null) {
                listener.onResult(result);
            }
            dismiss();
        }));
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        // Decoded again here so the view matches the arguments; this needs the arguments set by
        // newInstance.
        int alertTypeInt = getArguments().getInt(LOGIN_HISTORY_ALERT_TYPE);
        loginHistoryAlertType = NXPLoginHistoryAlertType.convertIntAlertTypeToEnumAlertType(alertTypeInt);

        int currentOrientation = getResources().getConfiguration().orientation;
        orientation.set(currentOrientation);

        loginHistoryView = new NXPLoginHistoryView(inflater.getContext());

        // Only AGREE and LIST keep the title; the other alert types hide it.
        if (loginHistoryAlertType != NXPLoginHistoryAlertType.AGREE &&
            loginHistoryAlertType != NXPLoginHistoryAlertType.LIST){
            loginHistoryView.getBinding().tvTitle.setVisibility(View.GONE);
        }
        loginHistoryView.getBinding().setLoginHistoryAlertType(loginHistoryAlertType);
        loginHistoryView.getBinding().setOrientation(orientation);
        loginHistoryView.getBinding().setIsEmailInfoShown(isEmailInfoShown);
        loginHistoryView.getBinding().setOnClickListener(onSwallowClickListener);


        // Every type starts on its alert content; only a successful AGREE confirm replaces it with
        // the list.
        NXPLoginHistoryAlertView alertView = new NXPLoginHistoryAlertView(inflater.getContext(), loginHistoryAlertType);
        loginHistoryView.replaceContentView(alertView);

        return loginHistoryView;
    }



    /**
     * AGREE and LIST handle back here; other types report cancel and fall back to the base
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        switch (loginHistoryAlertType) {
            case AGREE:
                // The cancel result goes out before the log call; the type is still AGREE, so the
                // log records uiid "1", uitype "1".
                invokeCancelResult();
                sendNXLogLoginHistory(LoginHistoryUIButton.CANCEL);
                dismiss();
                break;
            case LIST: {
                // Logged before popping, so the remap still sees the email pane state as it was
                // when back was pressed.
                sendNXLogLoginHistory(LoginHistoryUIButton.BACK);
                popChildView();
                break;
            }
            default: {
                invokeCancelResult();
                super.onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation.set(newConfig.orientation);
    }

    /**
     * Only the AGREE step logs a start event, as uiid "0", uitype AUTH_SELECTOR ("0").
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int alertTypeInt = getArguments().getInt(LOGIN_HISTORY_ALERT_TYPE);
        loginHistoryAlertType = NXPLoginHistoryAlertType.convertIntAlertTypeToEnumAlertType(alertTypeInt);

        if (loginHistoryAlertType == NXPLoginHistoryAlertType.AGREE) {
            sendNXLogLoginHistory(LoginHistoryUIButton.START);
        }
    }

    /**
     * Back is two levels deep: the first press closes the email pane, the next reports cancel and
     * closes the dialog.
     */
    public void popChildView() {
        if (isEmailInfoShown.get()) {
            isEmailInfoShown.set(false);
        } else {
            invokeCancelResult();
            dismiss();
        }
    }

    /**
     * Optional; without a listener, results and cancels are dropped.
     */
    public void setListener(@NonNull NUILegacyListener listener) {
        this.listener = listener;
    }

    /**
     * Codes sent as the uitype value of a log event.
     */
    enum LoginHistoryUIType {
        AUTH_SELECTOR("0"),
        AGREE("1"),
        LIST("2"),
        LIST_ACCOUNT_INFO("3");

        private final String value;
        LoginHistoryUIType(final String value) {
            this.value = value;
        }

        static String getValue(LoginHistoryUIType type) {
            return type.value;
        }
    }

    /**
     * Codes sent as the uiid value; sendNXLogLoginHistory may swap one button for another before
     * sending.
     */
    enum LoginHistoryUIButton {
        START("0"),
        CANCEL("1"),
        CONFIRM("2"),
        CLOSE("3"),
        ACCOUNT_INFO("4"),
        ACCOUNT_INFO_CLOSE("5"),
        BACK("6");

        private final String value;

        LoginHistoryUIButton(final String value) {
            this.value = value;
        }

        static String getValue(LoginHistoryUIButton button) {
            return button.value;
        }
    }
}
