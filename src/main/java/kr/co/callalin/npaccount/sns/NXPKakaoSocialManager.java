/*
 * Routes Kakao social features through one singleton: account connection, invites, friend lists,
 * message settings, the chat tab and guild chats. The Kakao provider comes from
 * NXPProviderManager, and server calls are posted through NXToyRequestPostman. Almost every public
 * entry first rejects a missing provider (UNSUPPORTED) or one without connection support. Most
 * flows then refresh or read the current Kakao player, confirm with validateKakaoConnection that
 * it is linked to the session's npsn, and only then call the provider or post a request. Results
 * reach callers only through listener callbacks, often after confirmation dialogs posted to the UI
 * thread, so each operation is a chain of nested asynchronous callbacks. The only mutable state is
 * the options field, which is loaded from preferences at construction, persisted by setOptions,
 * and decides whether the connect and disconnect popups are shown.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.core.utils.NXPToastUtil;
import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.stat.NXPNXLog;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.provider.NXPProviderManager;
import com.callalin.platform.ui.auth.provider.kakao.NXPKakao;
import com.callalin.platform.ui.base.NUIClickListener;
import com.callalin.platform.ui.common.NUIAlertDialog;
import com.callalin.platform.ui.store.NUIStore;
import com.callalin.platform.ui.store.model.NUIVendorType;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The NXLOG_* constants below are the event key and JSON field names of the invite statistics log
 * that sendInviteLog sends after a successful invite.
 */
@ExcludeFromDocs
public class NXPKakaoSocialManager {
    /**
     * Event key under which NXPNXLog receives the invite log; the next four constants are the
     * field names inside that event's JSON body.
     */
    private final String NXLOG_KEY_KAKAO_INVITE = "TOY_KakaoInvite";
    private final String NXLOG_RECEIVER_MEMBER_KEY = "receiverkakaomemberkey";
    private final String NXLOG_SENDER_MEMBER_KEY = "senderkakaomemberkey";
    private final String NXLOG_SENDER_PLAYER_ID = "senderkakaoplayerid";
    private final String NXLOG_MARKET_ID = "marketid";
    /**
     * Market id values written to the invite log, chosen by getMarketId from the store vendor
     * type; vendors other than these three leave the market field out.
     */
    private final String NXLOG_STORE_TYPE_GOOGLE = "gps";
    private final String NXLOG_STORE_TYPE_ONE = "one";
    private final String NXLOG_STORE_TYPE_SAMSUNG = "sgs";

    /**
     * Maps the current store vendor type to its log market id; for example SAMSUNG gives "sgs". A
     * null vendor, or any vendor not listed, returns null, and sendInviteLog then omits the
     * marketid key instead of writing a null value.
     */
    private String getMarketId() {
        NUIVendorType type = NUIStore.Companion.getVendorType();
        // The null vendor is handled before the switch because switching on a null enum reference
        // throws NullPointerException.
        if (type == null) {
            return null;
        }

        switch (type) {
            case ONE:
                return NXLOG_STORE_TYPE_ONE;
            case SAMSUNG:
                return NXLOG_STORE_TYPE_SAMSUNG;
            case GOOGLE:
                return NXLOG_STORE_TYPE_GOOGLE;
            default:
                return null;
        }
    }

    /**
     * Builds the invite log from the receiver's key, which is the "uuid" from the provider's
     * invite result. The sender's member key and player id are read from the provider when this
     * runs. The map is then sent as a JSON string under the invite event key.
     */
    private void sendInviteLog(@NonNull NXPKakao kakaoProvider, String memberKey) {
        String kakaoId = kakaoProvider.getCurrentPlayerId();
        String senderMemberKey = kakaoProvider.getCurrentMemberKey();
        Map<String, Object> logParam = new HashMap<>();
        logParam.put(NXLOG_RECEIVER_MEMBER_KEY, memberKey);
        logParam.put(NXLOG_SENDER_MEMBER_KEY, senderMemberKey);
        logParam.put(NXLOG_SENDER_PLAYER_ID, kakaoId);
        // The market id is added only when it is known, so the log for an unknown vendor has three
        // fields instead of four.
        String marketId = getMarketId();
        if (marketId != null) {
            logParam.put(NXLOG_MARKET_ID, marketId);
        }

        NXPNXLog.INSTANCE.sendNXLog(NXLOG_KEY_KAKAO_INVITE, NXPJsonUtil.toJsonString(logParam));
    }

    /**
     * Starts as default options, so getOptions has an object to return even when nothing is
     * stored. The constructor and setOptions are the only code that assigns this field.
     */
    private NXPKakaoOptions options = new NXPKakaoOptions();

    /**
     * Private, so the only instance is the one the Singleton holder creates on the first
     * getInstance call.
     */
    private NXPKakaoSocialManager() {
        // Restores the options last written by setOptions; an empty stored string keeps the
        // defaults assigned in the field declaration.
        String optionsText = NXPCommonPreferenceController.getInstance().getKakaoOptions();
        if (NXPStringUtil.isNotEmpty(optionsText)) {
            // A parse exception is printed and swallowed, which leaves the default options in
            // place instead of failing construction of the singleton.
            try {
                options = NXPJsonUtil.fromObject(optionsText, NXPKakaoOptions.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the very object held in the field, not a copy; only setOptions writes options to
     * preferences.
     */
    @NonNull
    public NXPKakaoOptions getOptions(){
        return options;
    }

    /**
     * Replaces the in-memory options first, then serializes and stores them. If serialization
     * throws, the empty string is stored. The constructor treats that as "use defaults" on the
     * next start, while the running process keeps the new options.
     */
    public void setOptions(@NonNull NXPKakaoOptions options) {
        this.options = options;
        String optionsText = "";
        try {
            optionsText = NXPJsonUtil.toJsonString(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Logs the serialized text, which is empty when serialization failed.
        ToyLog.dd("setKakaoOptions options:" + optionsText);

        NXPCommonPreferenceController.getInstance().setKakaoOptions(optionsText);
    }

    /**
     * Initialization-on-demand holder. The instance is built when this nested class is first used
     * by getInstance, and JVM class initialization guarantees that this happens once even with
     * concurrent callers.
     */
    private static final class Singleton {
        private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();
    }

    public static NXPKakaoSocialManager getInstance() { return Singleton.instance; }

    /**
     * A null provider means NXPProviderManager has no Kakao provider available; entry points that
     * need it answer UNSUPPORTED when this is true.
     */
    private boolean isKakaoNotSupported(@Nullable NXPKakao provider) {
        return provider == null;
    }

    /**
     * Asks the user to confirm disconnecting. Confirm reports SUCCESS and cancel reports
     * KAKAO_LOGOUT_CANCELED with the disconnect-canceled text, both tagged DisconnectKakao. When
     * the disconnect popup options are disabled it reports untagged SUCCESS at once, so the
     * disconnect proceeds without any dialog.
     */
    private void showDisconnectPopup(@NonNull Activity activity, @NonNull NPListener listener) {
        // Posted to the UI thread because the dialog must be created and shown there; this lets
        // the method be called from any thread, including request callbacks.
        activity.runOnUiThread(() -> {
            // Read inside the posted task, so the options in effect when the task runs are used,
            // not those in effect when the method was called.
            NXPKakaoOptions.PopupOptions options = NXPKakaoSocialManager.this.options.getDisconnectPopupOptions();

            if (!options.isEnabled()) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                return;
            }

            String title = options.getTitle();
            String message = options.getMessage();

            // A null or blank custom title or message falls back to the localized default string;
            // for example a title of "  " shows npres_kakao_disconnect_popup_title.
            if (NXPStringUtil.isNullOrBlank(title)) {
                title = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_disconnect_popup_title);
            }

            if (NXPStringUtil.isNullOrBlank(message)) {
                message = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_disconnect_popup_message);
            }

            // The listener is called only from the two button handlers, so the caller continues
            // only after a button is pressed.
            NUIClickListener cancelClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(), NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_disconnect_canceled), "", NXToyRequestTag.DisconnectKakao.getValue()));
                }
            };

            NUIClickListener confirmClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_cancel), cancelClickListener);
            dialog.setPositiveButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.confirm), confirmClickListener);
            dialog.show();
        });
    }

    /**
     * Same shape as the disconnect popup but driven by the connect popup options. Cancel reports
     * KAKAO_LOGIN_CANCELED with the connect-canceled text, and none of the results carry a request
     * tag. Disabled options again report SUCCESS without showing a dialog.
     */
    private void showConnectPopup(@NonNull Activity activity, @NonNull NPListener listener) {
        activity.runOnUiThread(() -> {
            NXPKakaoOptions.PopupOptions options = NXPKakaoSocialManager.this.options.getConnectPopupOptions();

            if (!options.isEnabled()) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                return;
            }

            String title = options.getTitle();
            String message = options.getMessage();

            // Blank custom texts fall back to the localized connect title and message.
            if (NXPStringUtil.isNullOrBlank(title)) {
                title = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_connect_popup_title);
            }

            if (NXPStringUtil.isNullOrBlank(message)) {
                message = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_connect_popup_message);
            }

            // The cancel result carries the localized connect-canceled text; connect's
            // viewResultListener copies its code, text and detail into the connection result.
            NUIClickListener cancelClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_connect_canceled)));
                }
            };

            NUIClickListener confirmClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_cancel), cancelClickListener);
            dialog.setPositiveButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.confirm), confirmClickListener);
            dialog.show();
        });
    }

    /**
     * Used when the server answers INVALID_NPSN during connect. Unlike the connect popup it
     * ignores the options, always shows a dialog, and uses the fixed localized connect title with
     * the reconnect message.
     */
    private void showReconnectPopup(@NonNull Activity activity, @NonNull NPListener listener) {
        activity.runOnUiThread(() -> {
            String title = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_connect_popup_title);
            String message = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_reconnect_popup_message);

            NUIClickListener cancelClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    // Cancel reports KAKAO_LOGIN_CANCELED, which makes connect log out of Kakao
                    // and end the flow with this code.
                    listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_connect_canceled)));
                }
            };

            NUIClickListener confirmClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_cancel), cancelClickListener);
            dialog.setPositiveButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.confirm), confirmClickListener);
            dialog.show();
        });
    }

    /**
     * Gates guild chat creation and joining on a nickname usage consent that the provider records
     * per session npsn and Kakao id. If consent is already recorded it answers SUCCESS immediately
     * on the calling thread. Otherwise a dialog asks, and confirm records the consent before
     * answering SUCCESS.
     */
    private void showNicknameAgreementPopup(@NonNull Activity activity, @NonNull NXPKakao kakaoProvider, String kakaoId, @NonNull NPAuthListener listener) {
        // npsn is read once, before any dialog, so the consent recorded on confirm belongs to the
        // session user as of this call, even if the session changes while the dialog is open.
        String npsn = NXToySessionManager.getInstance().getSession().getUserId();
        if (kakaoProvider.isNicknameUsageAgreed(npsn, kakaoId)) {
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            return;
        }

        activity.runOnUiThread(() -> {
            String title = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_nickname_agreement_title);
            String message = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_nickname_agreement_message);
            String confirmText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_nickname_agreement_confirm);
            String cancelText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_cancel);

            NUIClickListener cancelClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    // Cancel answers KAKAO_NICKNAME_AGREEMENT_CANCELED with an empty detail and a
                    // null bundle; the guild chat callers supply the user-facing text.
                    listener.onResult(NXToyErrorCode.KAKAO_NICKNAME_AGREEMENT_CANCELED.getCode(), "", null);
                }
            };

            NUIClickListener confirmClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    // Consent is stored before notifying, so any later call for the same npsn and
                    // Kakao id pair already sees it and skips the dialog.
                    kakaoProvider.setNicknameUsageAgreed(npsn, kakaoId);
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setNegativeButton(cancelText, cancelClickListener);
            dialog.setPositiveButton(confirmText, confirmClickListener);
            dialog.show();
        });
    }

    /**
     * Connects without game meta info; because all four meta arguments are null, the wrapper
     * listener in the full overload never calls setMetaInfo.
     */
    public void connect(@NonNull Activity activity, NXPKakaoConnectionListener listener) {
        connect(activity, null, null, null, null, listener);
    }

    /**
     * Connection flow in order: provider checks, session login type checks, then
     * validateKakaoConnection with a forced refresh. An already-linked account succeeds at once.
     * Otherwise the flow runs the connect popup, Kakao login, the server's link validation (with a
     * reconnect popup on INVALID_NPSN), and finally linkKakaoIDtoNPSN. Every outcome passes
     * through the wrapper listener.
     */
    public void connect(@NonNull Activity activity,
                        String gameCode,
                        String version,
                        Map<String, String> args,
                        NXPGameMetaInfoListener gameMetaInfoListener,
                        NXPKakaoConnectionListener listener) {

        Context context = activity.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // check login type of toy server
        int loginType = NXToySessionManager.getInstance().getSession().getType();

        // A login type that is not valid means there is no usable toy server session; it is
        // reported as TOYSERVER_AUTH_NOT_VALID before any Kakao call is made.
        if (!NXToyLoginType.isValidLoginType(loginType)) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_connect_failed)));
            }
            return;
        }

        // Does not support SNS binding for a guest account
        if (!NXToyLoginType.isMainProviderType(loginType)) {
            // Only sessions whose login type is a main provider may link Kakao; guest-type
            // sessions stop here.
            if (listener != null) {
                // Built field by field so the guest error carries its code, the localized text and
                // a fixed English errorDetail.
                NXPKakaoConnectionResult result = new NXPKakaoConnectionResult();
                result.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
                result.errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_dont_connect_with_guest);
                result.errorDetail = "The guest account cannot use the SNS connection.";
                listener.onResult(result);
            }
            return;
        }

        // Wrapper through which every connect outcome flows. It forwards to the caller's listener
        // first; only on SUCCESS, and only if at least one meta argument was given, does it call
        // setMetaInfo. For example connect(activity, listener) passes four nulls, so nothing is
        // set.
        NXPKakaoConnectionListener onlyForSettingMetaInfoAfterSNSConnection = result -> {
            // 메인 콜백 호출
            if (listener != null) {
                listener.onResult(result);
            }

            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                return;
            }

            if (gameCode == null && version == null && args == null && gameMetaInfoListener == null) {
                return;
            }

            // 메타 정보 입력
            NXPGames.getInstance().setMetaInfo(activity, gameCode, version, args, gameMetaInfoListener);
        };

        // Receives the Kakao login result. A failure is reported with the connect-canceled text
        // for KAKAO_LOGIN_CANCELED and the connect-failed text otherwise, keeping the provider's
        // detail. On success it reads the id, member key and token from the bundle and asks the
        // server whether this Kakao id may be linked.
        NPAuthListener linkListener = (errorCode, detail, resultBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (errorCode == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {
                    onlyForSettingMetaInfoAfterSNSConnection.onResult(new NXPKakaoConnectionResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_connect_canceled), detail));
                }
                else {
                    onlyForSettingMetaInfoAfterSNSConnection.onResult(new NXPKakaoConnectionResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_connect_failed), detail));
                }
                return;
            }

            // These values come from the login bundle, not from the provider's cached player; the
            // token is used only in the result that linkKakaoIDtoNPSN builds.
            String kakaoId = resultBundle.getString("KEY_ID");
            String memberKey = resultBundle.getString("KEY_MEMBER_KEY");
            String accessToken = resultBundle.getString("KEY_ACCESSTOKEN");

            int loginTypeKakao = NXToyLoginType.LoginTypeKakao.getValue();
            NXToyValidateLinkMemIDtoNPSNRequest request = new NXToyValidateLinkMemIDtoNPSNRequest(loginTypeKakao, kakaoId);
            // The server answer has three outcomes. INVALID_NPSN asks the user to reconnect. Any
            // other error logs out of Kakao and reports it. SUCCESS links directly with the login
            // values.
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    // On INVALID_NPSN the user decides. Cancel logs out of Kakao, so the provider
                    // is not left logged in without a link, and reports the cancel. Confirm goes
                    // on to link using the values from this login.
                    showReconnectPopup(activity, popupResult -> {
                        if (popupResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // logout
                            kakaoProvider.logout(activity, null);

                            final NXPKakaoConnectionResult kakaoResult = new NXPKakaoConnectionResult();
                            kakaoResult.errorCode = popupResult.errorCode;
                            kakaoResult.errorText = popupResult.errorText;
                            kakaoResult.errorDetail = popupResult.errorDetail;
                            onlyForSettingMetaInfoAfterSNSConnection.onResult(kakaoResult);
                            return;
                        }

                        linkKakaoIDtoNPSN(activity, kakaoProvider, kakaoId, memberKey, accessToken, onlyForSettingMetaInfoAfterSNSConnection);
                    });
                } else if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Logout is started with a null listener; the error is reported immediately,
                    // without waiting for the logout to finish.
                    kakaoProvider.logout(activity, null);

                    final NXPKakaoConnectionResult kakaoResult = new NXPKakaoConnectionResult();
                    kakaoResult.errorCode = result.errorCode;
                    kakaoResult.errorText = result.errorText;
                    kakaoResult.errorDetail = result.errorDetail;
                    onlyForSettingMetaInfoAfterSNSConnection.onResult(kakaoResult);
                } else {
                    linkKakaoIDtoNPSN(activity, kakaoProvider, kakaoId, memberKey, accessToken, onlyForSettingMetaInfoAfterSNSConnection);
                }
            });
        };

        // 이미 연동되어있는지 확인하고
        this.validateKakaoConnection(context, kakaoProvider, true, result -> {
            // 무조건 연동 성공
            if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                // A successful validation means Kakao is logged in and the server accepts the link
                // for this session, so no popup or login is needed; the result already carries
                // npsn, ids and token.
                onlyForSettingMetaInfoAfterSNSConnection.onResult(result);
                return;
            }

            // Continues after the connect popup. A cancel is copied into a connection result and
            // reported. Confirm, or a disabled popup (which reports SUCCESS directly), starts the
            // Kakao login with linkListener.
            NPListener viewResultListener = viewResult -> {
                if (viewResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    final NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.errorCode = viewResult.errorCode;
                    connectionResult.errorText = viewResult.errorText;
                    connectionResult.errorDetail = viewResult.errorDetail;
                    onlyForSettingMetaInfoAfterSNSConnection.onResult(connectionResult);
                    return;
                }

                kakaoProvider.login(activity, linkListener);
            };

            // Any validation failure leads here, including not being logged in and INVALID_NPSN
            // after its logout; the specific validation error is not reported to the caller.
            showConnectPopup(activity, viewResultListener);
        });
    }

    /**
     * Sends a Kakao invite after a forced validation. Every result carries the
     * SendKakaoInviteMessage tag. A successful send also writes the invite statistics log and
     * shows a toast.
     */
    public void sendInviteMessage(@NonNull Activity activity,
                                  @NonNull String guid,
                                  @NonNull Map<String,String> args,
                                  NPListener listener) {

        Context context = activity.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error), "",
                        NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error), "",
                        NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        // 세션 갱신으로 KAKAO 정보 가져오고 npsn validation 체크
        this.validateKakaoConnection(context, kakaoProvider, true, result -> {
            // A validation failure stops the invite before the provider is called; with a null
            // listener the flow simply ends.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener == null) {
                    return;
                }

                // 연결 오류 경우는 invite 오류로 변경
                if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                        result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                    // Not-connected and user-info failures are reported with the invite-failed
                    // text but keep their own error code, so callers can still tell the two cases
                    // apart.
                    listener.onResult(new NXToyResult(result.errorCode,
                            NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_send_invite_message_failed), "",
                            NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                } else {
                    // Other validation errors, such as server errors, reuse the validation result
                    // object with only its requestTag changed, so the server's text and detail
                    // reach the caller unchanged.
                    result.requestTag = NXToyRequestTag.SendKakaoInviteMessage.getValue();
                    listener.onResult(result);
                }
                return;
            }

            // guid and args go to the provider unchanged; the receiver's key used in the invite
            // log comes back in the result bundle under "uuid".
            kakaoProvider.sendInviteMessage(activity, guid, args, (errorCode, errorDetail, resultBundle) -> {
                if (errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    String memberKey = resultBundle.getString("uuid");
                    sendInviteLog(kakaoProvider, memberKey);
                    // The success toast is shown before the listener runs, and it is shown even
                    // when no listener was given.
                    NXPToastUtil.show(context, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_send_invite_message_success), 0);
                    if (listener != null) {
                        listener.onResult(new NXToyResult(errorCode, "", "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    }
                }
                else {
                    String errorText;
                    // Maps provider error codes to user texts. Daily and monthly usage limits
                    // share one message. Any code not listed here, including ones that convert to
                    // some other enum constant, gets the generic invite-failed text.
                    switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                        case KAKAO_MESSAGE_SETTING_DISABLE:
                            errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_message_setting_disable);
                            break;
                        case KAKAO_NOT_KAKAOTALK_USER:
                            errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_kakaotalk_user_error);
                            break;
                        case KAKAO_SEND_INVITE_MESSAGE_CANCELED:
                            errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_user_canceled);
                            break;
                        case KAKAO_EXCEED_DAILY_USAGE:
                        case KAKAO_EXCEED_MONTHLY_USAGE:
                            errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_exceed_invite_usage);
                            break;
                        default:
                            errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_send_invite_message_failed);
                            break;
                    }
                    if (listener != null) {
                        listener.onResult(new NXToyResult(errorCode, errorText, errorDetail, NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    }
                }
            });
        });
    }

    /**
     * Fetches the Kakao profile first, then checks the server link without a new refresh. The
     * profile is returned only if that check succeeds, with npsn taken from the session.
     */
    public void getUserInfo(@NonNull Activity activity, @NonNull NXPKakaoUserInfoListener listener) {
        Context context = activity.getApplicationContext();

        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // A profile failure reports npres_get_userinfo_fail with the provider's code and detail,
        // and validation is not attempted.
        kakaoProvider.getUserInfo(context, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                listener.onResult(new NXPKakaoUserInfoResult(
                        errorCode,
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail),
                        errorDetail)
                );
                return;
            }

            // 연결 정보 확인
            validateKakaoConnection(context, kakaoProvider, false, result -> {
                // Validation errors are copied field by field into the user info result, and the
                // fetched profile bundle is discarded.
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoUserInfoResult userInfoResult = new NXPKakaoUserInfoResult();
                    userInfoResult.errorCode = result.errorCode;
                    userInfoResult.errorText = result.errorText;
                    userInfoResult.errorDetail = result.errorDetail;
                    listener.onResult(userInfoResult);
                    return;
                }

                NXPKakaoUserInfoResult userInfoResult = new NXPKakaoUserInfoResult();
                // makeKakaoUserInfo fills guid and npsn from the session user id text. For example
                // "123" gives guid "123" and npsn 123, and an empty id gives npsn 0.
                userInfoResult.result = makeKakaoUserInfo(userInfoBundle, NXToySessionManager.getInstance().getSession().getUserId());
                listener.onResult(userInfoResult);
            });
        });
    }

    /**
     * Reports whether the current Kakao player is linked to the session. Not being logged in to
     * Kakao is a normal answer with isConnected false, not an error.
     */
    public void getConnectionStatus(@NonNull Context context, @NonNull NXPKakaoConnectionStatusListener listener) {
        Context applicationContext = context.getApplicationContext();
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // This refresh updates the provider's cached player, so the non-forced validation below
        // checks the just-refreshed id.
        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                // KAKAO_NOT_CONNECTED yields a default-constructed result. That is the same
                // starting value the switch below uses, so it reads as not connected, with no
                // error fields set.
                if (errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                    listener.onResult(new NXPKakaoConnectionStatusResult());
                }
                else {
                    listener.onResult(new NXPKakaoConnectionStatusResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail), errorDetail));
                }

                return;
            }

            // 연동 상태 조회
            validateKakaoConnection(applicationContext, kakaoProvider, false, result -> {
                NXPKakaoConnectionStatusResult statusResult = new NXPKakaoConnectionStatusResult();

                // SUCCESS sets isConnected. KAKAO_NOT_CONNECTED and INVALID_NPSN leave the default
                // unlinked result; for INVALID_NPSN, validateKakaoConnection has already logged
                // out. Any other code is copied into the result as an error.
                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                    case SUCCESS:
                        statusResult.result.isConnected = true;

                        break;
                    case KAKAO_NOT_CONNECTED:
                    case INVALID_NPSN:
                        break;
                    default:
                        statusResult.errorCode = result.errorCode;
                        statusResult.errorText = result.errorText;
                        statusResult.errorDetail = result.errorDetail;

                        break;
                }

                listener.onResult(statusResult);
            });
        });
    }

    /**
     * Disconnect flow: if the provider is not connected, it reports SUCCESS at once with no popup
     * and no server call. Otherwise it shows the confirmation popup, logs out of Kakao, and asks
     * the server to unlink the key from the session. It then shows a toast and reports, with every
     * result tagged DisconnectKakao.
     */
    public void disconnect(@NonNull Activity activity, NPListener listener) {
        Context context = activity.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error), "",
                        NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error), "",
                        NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // A cancel from the popup is forwarded as it is, since it already carries
        // KAKAO_LOGOUT_CANCELED, the localized text and the DisconnectKakao tag.
        NPListener viewResultListener = viewResult -> {
            if (viewResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(viewResult);
                }
                return;
            }

            // The member key is read before logout starts, so the unlink request uses the key of
            // the account being disconnected.
            String kakaoId = kakaoProvider.getCurrentMemberKey();

            // The unlink request is sent from the logout callback whatever error code the logout
            // returned, so the server is asked to unlink even after a failed logout.
            kakaoProvider.logout(context, (errorCode, text, detail) -> {
                int loginTypeKakao = NXToyLoginType.LoginTypeKakao.getValue();
                // 카카오톡 정보를 초기화 시킵니다.
                NXToyUnlinkMemIDtoNPSNRequest request = new NXToyUnlinkMemIDtoNPSNRequest(loginTypeKakao, kakaoId);
                NXToyRequestPostman.getInstance().postRequest(request, result -> {
                    // A server failure reports the server's code, text and detail under the
                    // DisconnectKakao tag; by then Kakao is already logged out.
                    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.DisconnectKakao.getValue()));
                        }
                        return;
                    }

                    // The success toast comes only after the server confirms the unlink, and it is
                    // shown even with no listener.
                    NXPToastUtil.show(context, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_disconnect_success), 0);
                    if (listener != null) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
                    }
                });
            });
        };

        // 팝업 표시
        showDisconnectPopup(activity, viewResultListener);
    }

    /**
     * Opens the KakaoTalk chatting tab. It needs a connected provider but makes no server link
     * check; when not connected it answers KAKAO_NOT_CONNECTED with the open-failed text.
     */
    public void openKakaoTalkChattingTab(@NonNull Activity activity,
                                         @Nullable NPListener listener) {
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_not_supported_error), "",
                        NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }

            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_not_supported_error), "",
                        NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }

            return;
        }

        if (!kakaoProvider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(),
                        NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_open_chatting_tab_failed), "",
                        NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }

            return;
        }

        // The provider's code and detail are copied into a new tagged result; only failures get
        // the open-failed text.
        kakaoProvider.openKakaoTalkChattingTab(activity, (errorCode, errorDetail, resultBundle) -> {
            if (listener == null) {
                return;
            }

            NXToyResult result = new NXToyResult();
            result.errorCode = errorCode;
            result.errorDetail = errorDetail;
            result.requestTag = NXToyRequestTag.OpenKakaoTalkChattingTab.getValue();

            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                result.errorText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_open_chatting_tab_failed);
                listener.onResult(result);
                return;
            }

            listener.onResult(result);
        });
    }

    /**
     * Validates with a forced refresh, then opens the provider's message settings screen and
     * returns whether messages are allowed, read from the result bundle.
     */
    public void showKakaoMessageSettings(@NonNull Activity activity,
                                         NXPKakaoMessageSettingsListener listener) {
        Context applicationContext = activity.getApplicationContext();

        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_supported_error)));
            }

            return;
        }

        validateKakaoConnection(applicationContext, kakaoProvider, true, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener == null) {
                    return;
                }

                // 연결 오류 경우는 메시지설정 오류로 변경
                String errorText = result.errorText;

                // As in the invite flow, connection and user-info failures keep their code but get
                // this feature's failure text, while other errors keep the server's text.
                if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                        result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                    errorText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_message_settings_failed);
                }

                NXPKakaoMessageSettingsResult messageSettingsResult = new NXPKakaoMessageSettingsResult();
                messageSettingsResult.errorCode = result.errorCode;
                messageSettingsResult.errorText = errorText;
                messageSettingsResult.errorDetail = result.errorDetail;
                listener.onResult(messageSettingsResult);
                return;
            }

            // The settings screen is opened even when no listener is given; only the result is
            // dropped.
            kakaoProvider.showKakaoMessageSettings(activity, (errorCode, errorDetail, settingsBundle) -> {
                if (listener == null) {
                    return;
                }

                // A non-KakaoTalk user gets its own text; every other provider failure gets the
                // message-settings-failed text.
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorText;
                    if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                        errorText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_kakaotalk_user_error);
                    }
                    else {
                        errorText = NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_message_settings_failed);
                    }

                    listener.onResult(new NXPKakaoMessageSettingsResult(errorCode, errorText, errorDetail));
                    return;
                }

                NXPKakaoMessageSettingsResult messageSettingsResult = new NXPKakaoMessageSettingsResult();
                // Bundle.getBoolean returns false when the key is absent, so a bundle without this
                // flag reads as messages not allowed.
                messageSettingsResult.result.isAllowedMessage = settingsBundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
                listener.onResult(messageSettingsResult);
            });
        });
    }

    /**
     * Initializes the provider, then runs a non-forced validation with no listener whatever the
     * initialization result. Its only lasting effect is the logout that happens on INVALID_NPSN,
     * which drops a Kakao login that the server does not accept for this session.
     */
    public void startKakao(@NonNull Activity activity) {
        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            return;
        }

        kakaoProvider.initialize(activity, (errorCode, errorDetail, resultBundle) -> validateKakaoConnection(activity.getApplicationContext(), kakaoProvider, false, null));
    }

    /**
     * Refreshes the Kakao player to get its id, asks for nickname consent, then posts the create
     * request with one consent retry allowed. Refresh failures report the create-failed text, and
     * consent cancels report the nickname-canceled text.
     */
    public void createGuildChat(@NonNull Activity activity,
                                @NonNull String guildKey,
                                @NonNull String guildName,
                                @NonNull String guildImageUrl,
                                @Nullable String actionType,
                                @Nullable String actionId,
                                @Nullable String exParam1,
                                @Nullable String exParam2,
                                @Nullable NXPCreateKakaoGuildChatListener listener) {

        Context applicationContext = activity.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_create_guild_chat_failed), errorDetail));
                }
                return;
            }

            // KEY_ID from the refreshed bundle is the acting user's Kakao id, used both for the
            // consent record and for the request.
            String kakaoId = userInfoBundle.getString("KEY_ID");
            showNicknameAgreementPopup(activity, kakaoProvider, kakaoId, (agreementErrorCode, agreementErrorDetail, agreementResultBundle) -> {
                if (agreementErrorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPCreateKakaoGuildChatResult(agreementErrorCode, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_nickname_agreement_canceled), agreementErrorDetail));
                    }
                    return;
                }

                // Passing true allows one pass through the guild chat agreement screen if the
                // server answers KAKAO_SERVER_NO_PERMISSION.
                createGuildChat(activity, kakaoProvider, guildKey, kakaoId, guildName, guildImageUrl, actionType, actionId, exParam1, exParam2, true, listener);
            });
        });
    }

    /**
     * Posts the create request. On KAKAO_SERVER_NO_PERMISSION with retry allowed, it shows the
     * provider's guild chat agreement and, if the user agrees, calls itself once with retry off. A
     * second refusal is then handled as an ordinary error; for example NO_PERMISSION, agree,
     * NO_PERMISSION again ends in the error alert.
     */
    private void createGuildChat(Activity activity,
                                 NXPKakao kakaoProvider,
                                 String guildKey,
                                 String kakaoId,
                                 String guildName,
                                 String guildImageUrl,
                                 String actionType,
                                 String actionId,
                                 String exParam1,
                                 String exParam2,
                                 boolean retryWhenSNServerNoPermission,
                                 NXPCreateKakaoGuildChatListener listener) {

        NXPCreateKakaoGuildChatRequest request = new NXPCreateKakaoGuildChatRequest(guildKey, guildName, kakaoId, guildImageUrl, actionType, actionId, exParam1, exParam2);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (retryWhenSNServerNoPermission && result.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                // An agreement cancel gets the agreement-canceled text and any other agreement
                // failure gets the create-failed text; neither case resends the request.
                kakaoProvider.showGuildChatAgreement(activity, (errorCode, detail, resultBundle) -> {
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener == null) {
                            return;
                        }

                        String errorText;
                        if (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                            errorText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        }
                        else {
                            errorText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_create_guild_chat_failed);
                        }

                        NXPCreateKakaoGuildChatResult errorResult = new NXPCreateKakaoGuildChatResult();
                        errorResult.errorCode = errorCode;
                        errorResult.errorText = errorText;
                        errorResult.errorDetail = detail;
                        listener.onResult(errorResult);
                        return;
                    }

                    createGuildChat(activity, kakaoProvider, guildKey, kakaoId, guildName, guildImageUrl, actionType, actionId, exParam1, exParam2, false, listener);
                });
                return;
            }

            // The cast relies on the postman returning an NXPCreateKakaoGuildChatResult for this
            // request; it comes after the retry branch, which only reads errorCode.
            NXPCreateKakaoGuildChatResult createResult = (NXPCreateKakaoGuildChatResult)result;

            // INVALID_NPSN is reported directly without an alert, unlike other server errors.
            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                if (listener != null) {
                    listener.onResult(createResult);
                }

                return;
            }

            // Other server errors show an alert with the server's errorText, and the listener
            // fires only after the user confirms that alert.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                showAlertDialog(activity, NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_common_error_popup_title), result.errorText, popupResult -> {
                    if (listener != null) {
                        listener.onResult(createResult);
                    }
                });
                return;
            }

            // On success, text and detail are set to empty strings before the result is handed to
            // the caller.
            if (listener != null) {
                createResult.errorText = "";
                createResult.errorDetail = "";
                listener.onResult(createResult);
            }
        });
    }

    /**
     * Same flow as createGuildChat (refresh, nickname consent, then a request with one consent
     * retry), using the join-failed texts.
     */
    public void joinGuildChat(@NonNull Activity activity,
                              @NonNull String guildKey,
                              @NonNull String chatUrl,
                              @Nullable String actionType,
                              @Nullable String serverId,
                              @Nullable NPListener listener) {

        Context applicationContext = activity.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPJoinKakaoGuildChatResult(errorCode, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_join_guild_chat_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            showNicknameAgreementPopup(activity, kakaoProvider, kakaoId, (agreementErrorCode, agreementErrorDetail, agreementResultBundle) -> {
                if (agreementErrorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPJoinKakaoGuildChatResult(agreementErrorCode, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_kakao_nickname_agreement_canceled), agreementErrorDetail));
                    }
                    return;
                }

                // Passing true allows one consent retry on KAKAO_SERVER_NO_PERMISSION.
                joinGuildChat(activity, kakaoProvider, guildKey, kakaoId, chatUrl, actionType, serverId, true, listener);
            });
        });
    }

    /**
     * Join counterpart of the private createGuildChat: same permission retry, INVALID_NPSN
     * pass-through, error alert and success clearing. It forwards the generic result without a
     * cast.
     */
    private void joinGuildChat(Activity activity,
                               NXPKakao kakaoProvider,
                               String guildKey,
                               String kakaoId,
                               String chatUrl,
                               String actionType,
                               String serverId,
                               boolean retryWhenSNServerNoPermission,
                               NPListener listener) {

        // This request takes kakaoId before guildKey, the reverse of the create request's argument
        // order.
        NXPJoinKakaoGuildChatRequest request = new NXPJoinKakaoGuildChatRequest(kakaoId, guildKey, chatUrl, actionType, serverId);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (retryWhenSNServerNoPermission && result.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
                kakaoProvider.showGuildChatAgreement(activity, (errorCode, detail, resultBundle) -> {
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener == null) {
                            return;
                        }

                        String errorText;
                        if (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                            errorText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        }
                        else {
                            errorText = NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_join_guild_chat_failed);
                        }

                        NXPJoinKakaoGuildChatResult errorResult = new NXPJoinKakaoGuildChatResult();
                        errorResult.errorCode = errorCode;
                        errorResult.errorText = errorText;
                        errorResult.errorDetail = detail;
                        listener.onResult(errorResult);
                        return;
                    }

                    // The retry runs with the flag off, so a second KAKAO_SERVER_NO_PERMISSION
                    // falls through to the error alert.
                    joinGuildChat(activity, kakaoProvider, guildKey, kakaoId, chatUrl, actionType, serverId, false, listener);
                });
                return;
            }

            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                if (listener != null) {
                    listener.onResult(result);
                }

                return;
            }

            // The alert shows the server's errorText, and the caller gets the unchanged result
            // after the user confirms.
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                showAlertDialog(activity, NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.npres_kakao_common_error_popup_title), result.errorText, popupResult -> {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                });
                return;
            }

            if (listener != null) {
                result.errorText = "";
                result.errorDetail = "";
                listener.onResult(result);
            }
        });
    }

    /**
     * Leave, remove-user, delete, profile update and both message sends share one shape. Each does
     * the provider checks, refreshes the player for its Kakao id, and posts one request. On
     * SUCCESS it blanks errorText and errorDetail before forwarding. None of them shows a dialog,
     * asks for consent or retries.
     */
    public void leaveGuildChat(@NonNull Context context,
                               @NonNull String guildKey,
                               @Nullable String actionType,
                               @Nullable NPListener listener) {

        Context applicationContext = context.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // A refresh failure reports this operation's failure text with the provider's code and
        // detail, and no request is posted.
        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPLeaveKakaoGuildChatResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_leave_guild_chat_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            NXPLeaveKakaoGuildChatRequest request = new NXPLeaveKakaoGuildChatRequest(kakaoId, guildKey, actionType);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    // Only successful results are blanked; errors reach the caller with the
                    // server's text and detail.
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * targetKaKaoChatId names the member to remove; the acting user's own Kakao id comes from the
     * refresh.
     */
    public void removeGuildChatUser(@NonNull Context context,
                                    @NonNull String guildKey,
                                    @NonNull String targetKaKaoChatId,
                                    @Nullable String actionType,
                                    @Nullable NPListener listener) {

        Context applicationContext = context.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPRemoveKakaoGuildChatUserResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_remove_guild_chat_user_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            NXPKickFromKakaoGuildChatRequest request = new NXPKickFromKakaoGuildChatRequest(kakaoId, guildKey, targetKaKaoChatId, actionType);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }
                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * memberKeys is a single nullable string passed to the delete request unchanged.
     */
    public void deleteGuildChat(@NonNull Context context,
                                @NonNull String guildKey,
                                @Nullable String memberKeys,
                                @Nullable NPListener listener) {

        Context applicationContext = context.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPDeleteKakaoGuildChatResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_delete_guild_chat_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            NXPDeleteKakaoGuildChatRequest request = new NXPDeleteKakaoGuildChatRequest(kakaoId, guildKey, memberKeys);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Sends the new name and an optional image URL together with the acting user's Kakao id;
     * nothing is checked on the client side.
     */
    public void updateGuildChatProfile(@NonNull Context context,
                                       @NonNull String guildKey,
                                       @NonNull String guildName,
                                       @Nullable String guildImageUrl,
                                       @Nullable String actionType,
                                       @Nullable NPListener listener) {

        Context applicationContext = context.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_update_guild_chat_profile_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            NXPUpdateKakaoGuildChatProfileRequest request = new NXPUpdateKakaoGuildChatProfileRequest(kakaoId, guildKey, guildName, guildImageUrl, actionType);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * pathInfo is required, while eventInfo and exParam may be null; all three are passed to the
     * request unchanged.
     */
    public void sendGuildChatFeedMessage(@NonNull Context context,
                                         @NonNull String guildKey,
                                         @NonNull String pathInfo,
                                         @Nullable String eventInfo,
                                         @Nullable String exParam,
                                         @Nullable NPListener listener) {

        Context applicationContext = context.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_send_guild_chat_message_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            NXPSendFeedMessageToKakaoGuildChatRequest request = new NXPSendFeedMessageToKakaoGuildChatRequest(kakaoId, guildKey, pathInfo, eventInfo, exParam);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * templateParams may be null and is passed to the request as it is, along with the template
     * key.
     */
    public void sendGuildChatTemplateMessage(@NonNull Context context,
                                             @NonNull String guildKey,
                                             @NonNull String templateKey,
                                             @Nullable Map<String, String> templateParams,
                                             @Nullable String exParam,
                                             @Nullable NPListener listener) {

        Context applicationContext = context.getApplicationContext();

        // check provider
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                        NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, (errorCode, errorDetail, userInfoBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_send_guild_chat_message_failed), errorDetail));
                }
                return;
            }

            String kakaoId = userInfoBundle.getString("KEY_ID");
            NXPSendTemplateMessageToKakaoGuildChatRequest request = new NXPSendTemplateMessageToKakaoGuildChatRequest(kakaoId, guildKey, templateKey, templateParams, exParam);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (listener != null) {
                    if (result.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                        result.errorText = "";
                        result.errorDetail = "";
                    }

                    listener.onResult(result);
                }
            });
        });
    }

    /**
     * Synchronous check that combines the null-provider test and the provider's support flag;
     * unlike the other entry points it returns a value instead of calling a listener.
     */
    public boolean isConnectionSupported() {
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        return kakaoProvider != null && kakaoProvider.isConnectionSupported();
    }

    /**
     * Loads the Kakao friend list, validates the caller's own link, then asks the server which
     * npsn is linked to each friend's Kakao id. processFriendsResult keeps only linked friends and
     * attaches their game meta info. Every result carries the GetKakaoFriends tag.
     */
    public void getFriends(@NonNull Context context, @NonNull NXPKakaoFriendsListener listener) {
        Context applicationContext = context.getApplicationContext();

        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(),
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error), "",
                    NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }
        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(),
                    NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_supported_error), "",
                    NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        // The friend list is fetched before validation; if validation fails, the list is
        // discarded.
        kakaoProvider.getFriends(applicationContext, (errorCode, errorDetail, resultBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                String errorText;

                if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                    errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_not_kakaotalk_user_error);
                }
                else {
                    errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_get_friend_failed);
                }

                listener.onResult(new NXPKakaoFriendsResult(errorCode, errorText, errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
                return;
            }

            // 연결 정보 확인
            validateKakaoConnection(applicationContext, kakaoProvider, false, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    NXPKakaoFriendsResult kakaoResult = new NXPKakaoFriendsResult();
                    kakaoResult.errorCode = result.errorCode;
                    kakaoResult.errorDetail = result.errorDetail;
                    kakaoResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                    // Only KAKAO_NOT_CONNECTED gets the friend-failed text; other validation
                    // errors, such as INVALID_NPSN, keep the server's text.
                    if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                        kakaoResult.errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_get_friend_failed);
                    }
                    else {
                        kakaoResult.errorText = result.errorText;
                    }
                    listener.onResult(kakaoResult);
                    return;
                }

                // A missing bundle, a missing list and an empty list all give a successful result
                // with an empty friends list, without any server call.
                ArrayList<Bundle> friendList = resultBundle != null ? resultBundle.getParcelableArrayList("KEY_FRIEND_LIST") : null;
                if (friendList == null || friendList.isEmpty()) {
                    final NXPKakaoFriendsResult kakaoResult = new NXPKakaoFriendsResult();
                    kakaoResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                    kakaoResult.result.friends = new ArrayList<>();
                    listener.onResult(kakaoResult);
                    return;
                }

                // Ids are collected in friend-list order, and processFriendsResult checks that the
                // server returns one npSNs entry per id sent.
                List<String> friendUUIDs = new ArrayList<>();
                for (Bundle bundle : friendList) {
                    friendUUIDs.add(bundle.getString("KEY_ID"));
                }

                // 친구 guid 리스트 조회
                NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(NXToyLoginType.LoginTypeKakao.getValue(), friendUUIDs);
                // A server failure reports its code, text and detail; on success the result is
                // cast to NXToyNPSNsResult for matching.
                NXToyRequestPostman.getInstance().postRequest(request, friendNPSNsResult -> {
                    if (friendNPSNsResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        listener.onResult(new NXPKakaoFriendsResult(friendNPSNsResult.errorCode, friendNPSNsResult.errorText, friendNPSNsResult.errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
                        return;
                    }

                    processFriendsResult(applicationContext, friendList, (NXToyNPSNsResult) friendNPSNsResult, listener);
                });
            });
        });
    }

    /**
     * Joins the friends with the server's map from Kakao id to npsn list. The npSNs list must have
     * exactly one entry per friend, or the call fails with KAKAO_GET_FRIENDS_FAILED. Friends
     * missing from the map, or mapped to an empty list, are dropped. For example 3 friends, 3
     * npSNs and 2 mapped ids yield 2 friends.
     */
    private void processFriendsResult(Context context, List<Bundle> kakaoFriends, NXToyNPSNsResult result, NXPKakaoFriendsListener listener) {
        Map<String, List<Long>> npSNsMap = result.result.linkWithSNS;
        List<Long> npSNs  = result.result.npSNs;

        final NXPKakaoFriendsResult kakaoResult = new NXPKakaoFriendsResult();
        kakaoResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();

        // npSNs is used only for this size check; each friend's npsn comes from the map.
        if (npSNsMap == null || npSNs == null || npSNs.size() != kakaoFriends.size()) {
            kakaoResult.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
            kakaoResult.errorText = NUILocaleManager.localizedContext(context).getString(R.string.npres_mismatch_friend_size);
            listener.onResult(kakaoResult);
            return;
        }

        List<NXPKakaoFriendInfo> kakaoFriendList = new ArrayList<>();
        List<String> npSNList = new ArrayList<>();

        for (Bundle bundle : kakaoFriends) {
            String memberKey = bundle.getString("KEY_ID");
            List<Long> npsnList = npSNsMap.get(memberKey);

            if (npsnList == null || npsnList.isEmpty()) {
                continue;
            }

            // Only the first linked npsn is used; as text, it becomes the friend's guid and its
            // entry in the meta lookup list.
            String npsnText = String.valueOf(npsnList.get(0));

            NXPKakaoFriendInfo kakaoFriendInfo = makeKakaoFriendInfo(bundle, npsnText);
            kakaoFriendList.add(kakaoFriendInfo);
            npSNList.add(npsnText);
        }

        // With no linked friends the result is success with an empty list, zero total and hasNext
        // false, and no meta request is made.
        if (kakaoFriendList.isEmpty()) {
            kakaoResult.result.friends = kakaoFriendList;
            kakaoResult.result.totalCount = 0;
            kakaoResult.result.hasNext = false;
            listener.onResult(kakaoResult);
            return;
        }

        // 친구 게임 메타 정보 get
        NXPGames.getInstance().getMetaInfoListByNpsns(context, npSNList, metaResult -> {
            if (metaResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                kakaoResult.errorCode = metaResult.errorCode;
                kakaoResult.errorText = metaResult.errorText;
                kakaoResult.errorDetail = metaResult.errorDetail;
                listener.onResult(kakaoResult);
                return;
            }

            kakaoResult.result.friends = kakaoFriendList;
            // totalCount is the number of linked friends and hasNext is false, because the whole
            // list is returned at once.
            kakaoResult.result.totalCount = kakaoFriendList.size();
            kakaoResult.result.hasNext = false;

            Map<String, List<NXPGameMetaInfo>> metaInfoMap = metaResult.result.contents;
            // Without a contents map the friends are returned with their metaList not assigned
            // here.
            if (metaInfoMap == null) {
                listener.onResult(kakaoResult);
                return;
            }

            for (NXPKakaoFriendInfo info : kakaoResult.result.friends) {
                // The lookup key is the friend's guid, which initKakaoUserInfo set to the npsn
                // text, so it matches the strings sent in the meta request; friends with no entry
                // get a null metaList.
                List<NXPGameMetaInfo> metaInfoList = metaInfoMap.get(String.valueOf(info.guid));
                info.metaList = metaInfoList;
            }

            listener.onResult(kakaoResult);
        });
    }

    /**
     * Last step of connect: asks the server to link the Kakao id and member key to the session. A
     * failure logs out of Kakao and reports the server's error. Success shows a toast and reports
     * npsn, guid, player id, member key and the access token from the login.
     */
    private void linkKakaoIDtoNPSN(@NonNull Activity activity,
                                   @NonNull NXPKakao kakaoProvider,
                                   String kakaoId,
                                   String memberKey,
                                   String accessToken,
                                   NXPKakaoConnectionListener listener) {

        NXToyLinkKakaoIDtoNPSNRequest request = new NXToyLinkKakaoIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), kakaoId, memberKey);
        NXToyRequestPostman.getInstance().postRequest(request, result -> {
            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                kakaoProvider.logout(activity, null);
                if (listener != null) {
                    final NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.errorCode = result.errorCode;
                    connectionResult.errorText = result.errorText;
                    connectionResult.errorDetail = result.errorDetail;
                    listener.onResult(connectionResult);
                }

                return;
            }

            Context context = activity.getApplicationContext();
            NXPToastUtil.show(context, NUILocaleManager.localizedContext(context).getString(R.string.npres_kakao_connect_success), 0);

            if (listener != null) {
                String npsnText = NXToySessionManager.getInstance().getSession().getUserId();
                final NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                // npsn is parsed from the session user id text; for example "1001" gives npsn 1001
                // and guid "1001", and a null or empty id gives npsn 0.
                connectionResult.result.npsn = NXPStringUtil.isNullOrEmpty(npsnText) ? 0L : Long.parseLong(npsnText);
                connectionResult.result.guid = npsnText;
                connectionResult.result.playerId = kakaoId;
                connectionResult.result.memberKey = memberKey;
                connectionResult.result.accessToken = accessToken;
                listener.onResult(connectionResult);
            }
        });
    }

    /**
     * Checks on the server that the current Kakao player is linked to the session. With
     * forcedNewGet it first refreshes the player through the provider. Without it, it reads the
     * cached player id and calls the shared callback directly: an empty id becomes
     * KAKAO_NOT_CONNECTED, and any other id goes on to the server check.
     */
    private void validateKakaoConnection(@NonNull Context context,
                                         @NonNull NXPKakao kakaoProvider,
                                         boolean forcedNewGet,
                                         NXPKakaoConnectionListener listener) {

        // Used by both paths; resultBundle is never read, so the non-forced path can pass null.
        NPAuthListener userInfoListener = (errorCode, detail, resultBundle) -> {
            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(new NXPKakaoConnectionResult(errorCode, NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail), detail));
                }
                return;
            }

            // The ids are read from the provider, not the bundle, so both paths validate the
            // provider's current player.
            String kakaoId = kakaoProvider.getCurrentPlayerId();
            String memberKey = kakaoProvider.getCurrentMemberKey();

            NXToyValidateNPSNtoLinkMemIDRequest request = new NXToyValidateNPSNtoLinkMemIDRequest(NXToyLoginType.LoginTypeKakao.getValue(), kakaoId);
            NXToyRequestPostman.getInstance().postRequest(request, result -> {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // Only INVALID_NPSN logs the provider out before reporting; other server
                    // errors leave the Kakao login in place.
                    if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                        kakaoProvider.logout(context, null);
                    }
                    if (listener != null) {
                        final NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                        connectionResult.errorCode = result.errorCode;
                        connectionResult.errorText = result.errorText;
                        connectionResult.errorDetail = result.errorDetail;
                        listener.onResult(connectionResult);
                    }

                    return;
                }

                // Success fills the same fields as linkKakaoIDtoNPSN, but the token comes from the
                // provider instead of a login bundle.
                if (listener != null) {
                    String npsnText = NXToySessionManager.getInstance().getSession().getUserId();
                    final NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.result.npsn = NXPStringUtil.isNullOrEmpty(npsnText) ? 0L : Long.parseLong(npsnText);
                    connectionResult.result.guid = npsnText;
                    connectionResult.result.playerId = kakaoId;
                    connectionResult.result.memberKey = memberKey;
                    connectionResult.result.accessToken = kakaoProvider.getAccessToken();
                    listener.onResult(connectionResult);
                }
            });
        };

        // Connect, invites and message settings force a refresh; status, user info, friends and
        // startup use the cached id.
        if (forcedNewGet) {
            kakaoProvider.refreshLocalPlayer(context, userInfoListener);
            return;
        }

        String kakaoId = kakaoProvider.getCurrentPlayerId();
        // Before any Kakao login the cached id is empty, so the result is KAKAO_NOT_CONNECTED with
        // the get-userinfo-failed text and no server request.
        if (NXPStringUtil.isNullOrEmpty(kakaoId)) {
            userInfoListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "", null);
        }
        else {
            userInfoListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
        }
    }

    /**
     * Shows a one-button alert on the UI thread. The listener runs only from the confirm button
     * and always receives SUCCESS, so callers use it just to wait for the user's acknowledgement.
     */
    private void showAlertDialog(@NonNull Activity activity,
                                 String title,
                                 String message,
                                 @NonNull NPListener listener) {

        activity.runOnUiThread(() -> {
            NUIClickListener confirmClickListener = new NUIClickListener() {
                @Override
                protected void onSwallowClick(@NonNull View v) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                }
            };

            NUIAlertDialog dialog = new NUIAlertDialog(activity);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setPositiveButton(NUILocaleManager.localizedContext(activity.getApplicationContext()).getString(R.string.confirm), confirmClickListener);
            dialog.show();
        });
    }

    /**
     * Friend entries are filled the same way as user info; npsn here is the friend's first linked
     * npsn text.
     */
    private NXPKakaoFriendInfo makeKakaoFriendInfo(@NonNull Bundle bundle, @Nullable String npsn) {
        NXPKakaoFriendInfo friendInfo = new NXPKakaoFriendInfo();
        initKakaoUserInfo(friendInfo, bundle, npsn);

        return friendInfo;
    }

    /**
     * Builds the caller's own user info; npsn is the session user id text.
     */
    private NXPKakaoUserInfo makeKakaoUserInfo(@NonNull Bundle bundle, String npsn) {
        NXPKakaoUserInfo userInfo = new NXPKakaoUserInfo();
        initKakaoUserInfo(userInfo, bundle, npsn);

        return userInfo;
    }

    /**
     * Copies bundle fields by fixed keys. As with Bundle getters, a missing string key gives null,
     * a missing boolean gives false and a missing int gives 0. guid passes npsn through
     * NXPStringUtil.getOrEmpty.
     */
    private void initKakaoUserInfo(NXPKakaoUserInfo userInfo, @NonNull Bundle bundle, @Nullable String npsn) {
        userInfo.guid = NXPStringUtil.getOrEmpty(npsn);
        // A null or empty npsn gives 0; any other text is parsed as a long, e.g. "42" gives 42.
        userInfo.npsn = NXPStringUtil.isNotEmpty(npsn) ? Long.parseLong(npsn) : 0L;
        userInfo.playerId = bundle.getString("KEY_ID");
        userInfo.memberKey = bundle.getString("KEY_MEMBER_KEY");
        userInfo.nickname = bundle.getString("KEY_PERSON_NAME");
        userInfo.profileImageUrl = bundle.getString("KEY_PROFILE_IMAGE_URL");
        userInfo.thumbnailImageUrl = bundle.getString("KEY_PICTURE_URL");
        userInfo.isAllowedMessage = bundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
        userInfo.remainingInviteCount = bundle.getInt("KEY_REMAINING_INVITE_COUNT");
        userInfo.remainingGroupMessageCount = bundle.getInt("KEY_REMAINING_GROUP_MESSAGE_COUNT");
        userInfo.accessToken = bundle.getString("KEY_ACCESSTOKEN");
    }
}
