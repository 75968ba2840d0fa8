/*
 * Runs account deletion, ID lookup, password reset and sign-up for a logged-in session through the
 * NPNexonCom provider. Deletion takes this path: delete checks the session type and a service
 * flag, fetches the user's joined services, and shows a confirmation alert whose texts come from
 * this object's getters. Confirming calls deleteAccount, which gets an encrypted token, opens the
 * provider's unregister page, and then re-queries the user status to decide the outcome. The three
 * lookup dialogs each tell the caller when they close.
 */
package com.callalin.platform.ui.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core_ktx.core.utils.NXPApplicationUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.core_ktx.service.NXPService;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import com.callalin.platform.ui.auth.provider.kr.NPNexonCom;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.listener.NUIAlertDialogCallback;
import com.callalin.platform.ui.util.NUILocaleManager;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.auth.request.NXPGetEncryptTokenByNexonSNRequest;
import kr.co.callalin.npaccount.auth.request.NXPGetNexonUserStatusRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetEncryptTokenByNexonSNResult;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;

@ExcludeFromDocs
public class NUIKrpcAccount implements NUIAccount, NUIAccountDeletionAlertInfo, NUIAccountIDFindable, NUIAccountPasswordFindable, NUIAccountSignUpAvailable {
    /**
     * Resources are resolved in the ko-KR locale whatever the device locale is; the cancel
     * message, the playing-games label and both alert buttons use it, while the other texts follow
     * localizedContext.
     */
    private final Context koKrContext;
    private final Context applicationContext;
    private final Context localizedContext;

    private final NXToySession session;

    public NUIKrpcAccount(
            @NonNull Context context,
            @NonNull NXToySession session
    ) {
        // The application context is kept only for reading the app name in getDescription.
        this.applicationContext = context.getApplicationContext();
        this.localizedContext = NUILocaleManager.localizedContext(context);
        this.koKrContext = NUILocaleManager.localizedContext(context, NXPLocale.LOCALE.KO_KR);
        this.session = session;
    }

    /**
     * The order is fixed: token request, then the unregister page, then the status check. A failed
     * token request ends the flow with the server's code, text and detail, and the page never
     * opens.
     */
    private void deleteAccount(@NonNull Activity activity, int userType, @NonNull NUIAccountDeletionCallback callback) {
        NXPGetEncryptTokenByNexonSNRequest getEncryptTokenByNexonSNRequest = new NXPGetEncryptTokenByNexonSNRequest();
        NXToyRequestPostman.getInstance().postRequest(getEncryptTokenByNexonSNRequest, result -> {
            if (result.errorCode != AuthErrorCode.Success.value) {
                callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
                return;
            }

            // The cast relies on the postman delivering the result type that matches the request,
            // so it is done only after the error check.
            NXPGetEncryptTokenByNexonSNResult pResult = (NXPGetEncryptTokenByNexonSNResult) result;
            // The page callback runs whatever the page reports, because showAccountDeletionPage
            // discards the plugin result; that is why the outcome is decided by a separate status
            // request.
            showAccountDeletionPage(
                    activity,
                    pResult.result.encrypt,
                    NXPCommonPreferenceController.getInstance().getNkMemberAccessCode(),
                    () -> {
                        // A user status lookup that still succeeds means the account was not removed
                        NXPGetNexonUserStatusRequest userStatusRequest = new NXPGetNexonUserStatusRequest(userType);
                        NXToyRequestPostman.getInstance().postRequest(userStatusRequest, statusResult -> {
                            if (statusResult.errorCode == AuthErrorCode.Success.value) {
                                String errorMessage = localizedContext.getString(R.string.npres_request_failed);
                                callback.onResult(new NXPAuthError(
                                        AuthErrorCode.UnregisterNexonAccountFailed.value,
                                        errorMessage,
                                        errorMessage
                                ));
                            } else {
                                // Any non-success status code, including a failed status request,
                                // is treated as a completed deletion and reported as a null error.
                                callback.onResult(null);
                            }
                        });
                    }
            );
        });
    }

    /**
     * Only the provider registered under LoginTypeNXCom is used. If it is missing or not an
     * NPNexonCom, a RuntimeException is thrown inside deleteAccount's postman callback, and the
     * deletion callback is never called.
     */
    private void showAccountDeletionPage(@NonNull Activity activity, @NonNull String encrypt, @NonNull String memberAccessCode, @NonNull Runnable onUnregisterResult) {
        NPAuthPlugin authPlugin = NXPProviderManager.getInstance().getProvider(NXToyLoginType.LoginTypeNXCom.getValue());
        if (authPlugin instanceof NPNexonCom) {
            NPNexonCom npNexonCom = (NPNexonCom) authPlugin;
            npNexonCom.unregisterNexonMembership(activity, encrypt, memberAccessCode, result -> onUnregisterResult.run());
        } else {
            throw new RuntimeException("Nexon Auth Provider not found.");
        }
    }

    // NUIAccount

    @Override
    public void delete(@NonNull Activity activity, @NonNull NUIAccountDeletionCallback callback) {
        // Session types that are not main providers are rejected at once, with no UI shown.
        int userType = session.getType();
        if (!NXToyLoginType.isMainProviderType(userType)) {
            String errorMessage = localizedContext.getString(R.string.npres_not_used_guest_user_or_not_logined_user_message);
            callback.onResult(new NXPAuthError(
                    AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value,
                    errorMessage,
                    errorMessage
            ));
            return;
        }

        // When the service does not allow deletion, the error reaches the callback only through
        // the dialog's confirm button.
        if (!NXPService.INSTANCE.canDeleteKRPCAccount()) {
            String message = localizedContext.getString(R.string.npres_not_support_delete_nexon_account_message);
            NUIAlertDialog alertDialog = new NUIAlertDialog(activity);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(
                    localizedContext.getString(R.string.confirm),
                    v -> callback.onResult(new NXPAuthError(AuthErrorCode.NexonAccountWithdrawalNotSupported.value, message, message))
            );
            alertDialog.show();
            return;
        }

        NXPAuth.INSTANCE.getServiceListByUser(
                userType,
                result -> {
                    // The result is cast before errorCode is read, so it must always be a
                    // NXPGetJoinServiceListByNpsnResult.
                    NXPGetJoinServiceListByNpsnResult pResult = (NXPGetJoinServiceListByNpsnResult) result;
                    if (pResult.errorCode != AuthErrorCode.Success.value) {
                        String errorMessage = localizedContext.getString(R.string.npres_withdrawal_failed_load_playing_game_list);
                        callback.onResult(new NXPAuthError(pResult.errorCode, errorMessage, errorMessage));
                        return null;
                    }

                    // The mobile and PC service lists are passed as received, together with this
                    // object as the text source for the alert. Cancelling reports
                    // UnregisterNexonAccountCancel with a ko-KR message, and confirming starts
                    // deleteAccount.
                    NUIAuth.INSTANCE.showAlertForAccountDeletion(activity, pResult.result.mobileList, pResult.result.pcList, this, new NUIAlertDialogCallback() {
                        @Override
                        public void onClickNegativeButton() {
                            String errorMessage = koKrContext.getString(R.string.npres_account_deletion_cancel_message);
                            callback.onResult(new NXPAuthError(AuthErrorCode.UnregisterNexonAccountCancel.value, errorMessage, errorMessage));
                        }

                        @Override
                        public void onClickPositiveButton() {
                            deleteAccount(activity, userType, callback);
                        }
                    });
                    return null;
                }
        );
    }

    // NUIAccountDeletionAlertInfo

    @NonNull
    @Override
    public String getTitle() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_title);
    }

    @NonNull
    @Override
    public String getDescription() {
        // The header template receives the app name as its format argument, so the template must
        // have exactly one placeholder for it.
        return String.format(localizedContext.getString(R.string.npres_withdrawal_confirm_header_message), NXPApplicationUtil.getApplicationName(applicationContext));
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_footer_highlighted_message);
    }

    @NonNull
    @Override
    public String getQuestionText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_footer_message);
    }

    @NonNull
    @Override
    public String getWarningText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_header_warning_message);
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        return localizedContext.getString(R.string.npres_withdrawal_confirm_play_list_description);
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        // This text and the two button labels below are always in ko-KR, while the title and
        // messages above follow the current locale.
        return koKrContext.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return koKrContext.getString(R.string.npres_cancel);
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        return koKrContext.getString(R.string.confirm);
    }

    @Override
    public void findAccountID(@NonNull Activity activity, @Nullable NUICloseCallback callback) {
        // If no provider is available, no dialog opens and the callback is never invoked.
        NPNexonCom provider = NXPProviderManager.getInstance().getKrpcNexonAccountProvider();
        if (provider != null) {
            provider.showSearchIDDialog(
                    activity,
                    (resultCode, resultMessage, resultData) -> {
                        // The dialog's result code, message and data are ignored, so the caller
                        // learns only that the dialog closed.
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
            );
        }
    }

    @Override
    public void resetPassword(@NonNull Activity activity, @Nullable NUICloseCallback callback) {
        // Same pattern as findAccountID: a missing provider means no dialog and no callback.
        NPNexonCom provider = NXPProviderManager.getInstance().getKrpcNexonAccountProvider();
        if (provider != null) {
            provider.showSearchPasswordDialog(
                    activity,
                    (resultCode, resultMessage, resultData) -> {
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
            );
        }
    }

    @Override
    public void signUp(@NonNull Activity activity, @Nullable NUICloseCallback callback) {
        // Same pattern again, using the provider's sign-up dialog.
        NPNexonCom provider = NXPProviderManager.getInstance().getKrpcNexonAccountProvider();
        if (provider != null) {
            provider.showSignUpDialog(
                    activity,
                    (resultCode, resultMessage, resultData) -> {
                        if (callback != null) {
                            callback.onClose();
                        }
                    }
            );
        }
    }
}
