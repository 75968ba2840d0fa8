/*
 * Deletes the session's account by a single delete request, sent after a guard on the session type
 * and a confirmation alert listing the user's mobile and web services. The flow goes delete, then
 * fetchServiceListAndShowDeletionAlert, then showDeletionConfirmationAlert, then
 * requestAccountDeletion on confirm. Each failure is reported through the callback as an
 * NXPAuthError, and success as null. The getters give the alert its texts, all in the current
 * locale.
 */
package com.callalin.platform.ui.auth.account;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core_ktx.core.utils.NXPApplicationUtil;
import com.callalin.core_ktx.core.utils.NXPCollectionsUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.NUIAuth;
import com.callalin.platform.ui.listener.NUIAlertDialogCallback;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPDeleteAccountRequest;
import kr.co.callalin.npaccount.auth.result.NXPGetJoinServiceListByNpsnResult;
import kr.co.callalin.npaccount.auth.result.model.NXPUserServiceInfo;

@ExcludeFromDocs
public class NUIMintRocketAccount implements NUIAccount, NUIAccountDeletionAlertInfo {
    private final NXToySession session;

    private final Context localizedContext;

    public NUIMintRocketAccount(
            @NonNull Context context,
            @NonNull NXToySession session
    ) {
        this.localizedContext = NUILocaleManager.localizedContext(context);
        this.session = session;
    }

    // Helpers

    private NXPAuthError createError(int errorCode, int messageStringRes) {
        String message = localizedContext.getString(messageStringRes);
        return new NXPAuthError(errorCode, message, message);
    }

    private NXPAuthError createCancelError() {
        return createError(AuthErrorCode.UnregisterNexonAccountCancel.value, R.string.npres_account_deletion_cancel_message);
    }

    /**
     * Success is decided only by the delete response's code, with no follow-up status check. A
     * failure passes through the server's code, text and detail.
     */
    private void requestAccountDeletion(@NonNull NUIAccountDeletionCallback callback) {
        NXPDeleteAccountRequest deleteAccountRequest = new NXPDeleteAccountRequest();
        NXToyRequestPostman.getInstance().postRequest(deleteAccountRequest, result -> {
            if (result.errorCode == AuthErrorCode.Success.value) {
                callback.onResult(null);
            } else {
                callback.onResult(new NXPAuthError(result.errorCode, result.errorText, result.errorDetail));
            }
        });
    }

    private void showDeletionConfirmationAlert(
            @NonNull Activity activity,
            @NonNull List<NXPUserServiceInfo> mobileServiceList,
            @NonNull List<NXPUserServiceInfo> webServiceList,
            @NonNull NUIAccountDeletionCallback callback
    ) {
        // This object is passed as the alert's text source. Cancelling reports
        // UnregisterNexonAccountCancel, and confirming sends the delete request.
        NUIAuth.INSTANCE.showAlertForAccountDeletion(activity, mobileServiceList, webServiceList, this, new NUIAlertDialogCallback() {
            @Override
            public void onClickNegativeButton() {
                callback.onResult(createCancelError());
            }

            @Override
            public void onClickPositiveButton() {
                requestAccountDeletion(callback);
            }
        });
    }

    private void fetchServiceListAndShowDeletionAlert(@NonNull Activity activity, int loginType, @NonNull NUIAccountDeletionCallback callback) {
        NXPAuth.INSTANCE.getServiceListByUser(loginType, result -> {
            NXPGetJoinServiceListByNpsnResult pResult = (NXPGetJoinServiceListByNpsnResult) result;
            if (pResult.errorCode != AuthErrorCode.Success.value) {
                callback.onResult(createError(pResult.errorCode, R.string.npres_withdrawal_failed_load_playing_game_list));
            } else {
                // getOrEmptyList replaces null lists, so the alert always gets non-null lists,
                // even for a user with no services.
                showDeletionConfirmationAlert(activity, NXPCollectionsUtil.getOrEmptyList(pResult.result.mobileList), NXPCollectionsUtil.getOrEmptyList(pResult.result.pcList), callback);
            }
            return null;
        });
    }

    // NUIAccount

    @Override
    public void delete(@NonNull Activity activity, @NonNull NUIAccountDeletionCallback callback) {
        int userType = session.getType();
        // Session types that are not main providers fail at once, before any network call or UI.
        if (!NXToyLoginType.isMainProviderType(userType)) {
            callback.onResult(createError(
                    AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value,
                    R.string.npres_not_used_guest_user_or_not_logined_user_message
            ));
            return;
        }

        fetchServiceListAndShowDeletionAlert(activity, userType, callback);
    }

    // NUIAccountDeletionAlertInfo

    @NonNull
    @Override
    public String getTitle() {
        // Title and highlighted text are built identically: the deletion-word template filled with
        // the brand word.
        return String.format(
                localizedContext.getString(R.string.npres_account_deletion_word),
                localizedContext.getString(R.string.npres_mintrocket_word)
        );
    }

    @NonNull
    @Override
    public String getDescription() {
        // The description template takes two arguments in order: the brand word, then the app
        // name.
        return String.format(
                localizedContext.getString(R.string.npres_account_deletion_alert_description),
                localizedContext.getString(R.string.npres_mintrocket_word),
                NXPApplicationUtil.getApplicationName(localizedContext)
        );
    }

    @NonNull
    @Override
    public String getHighlightedText() {
        return String.format(
                localizedContext.getString(R.string.npres_account_deletion_word),
                localizedContext.getString(R.string.npres_mintrocket_word)
        );
    }

    @NonNull
    @Override
    public String getQuestionText() {
        return localizedContext.getString(R.string.npres_global_account_deletion_alert_question_message);
    }

    @NonNull
    @Override
    public String getWarningText() {
        return String.format(
                localizedContext.getString(R.string.npres_account_deletion_warning_text),
                7
        );
    }

    @NonNull
    @Override
    public String getUpdateIntervalText() {
        // No update-interval text is supplied for this account type.
        return "";
    }

    @NonNull
    @Override
    public String getCurrentPlayingGamesText() {
        return localizedContext.getString(R.string.npres_account_deletion_alert_play_game_list);
    }

    @NonNull
    @Override
    public String getCancelButtonText() {
        return localizedContext.getString(R.string.npres_cancel);
    }

    @NonNull
    @Override
    public String getConfirmButtonText() {
        return localizedContext.getString(R.string.confirm);
    }
}
