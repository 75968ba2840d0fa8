/*
 * Exposes NPAccount operations as static methods that take only the account, an Activity,
 * primitives, strings and callbacks, for callers that cannot build the SDK's typed request
 * objects. Each method either forwards its arguments unchanged or first turns JSON or Base64 text
 * into the typed value the account expects, then calls the matching NPAccount method. Calls that
 * show UI are posted with Activity.runOnUiThread, so they may finish after the method returns and
 * report only through listeners. Methods that return a value, and the logging calls, run on the
 * calling thread. convertParamToMap is the shared JSON-to-map converter, and NXPWebInfoBridge is
 * the JSON shape showWeb reads.
 */
package kr.co.callalin.npaccount.jnisupport;

import android.app.Activity;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.callalin.core_ktx.core.android.NXPApplicationConfigInterface;
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager;
import com.callalin.core_ktx.localization.NXPLocale;
import com.callalin.core_ktx.core.utils.preference.NXPCommonPreferenceController;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;
import com.callalin.platform.ui.auth.util.NUIArenaUtil;
import com.callalin.platform.ui.localpush.NUINotification;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NPRequestPermissionInfo;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyRuntimePermissionResultExt;
import kr.co.callalin.npaccount.billing.NPDeliverOoapEntitlementInfo;
import kr.co.callalin.npaccount.billing.NPGetOoapEntitlementsInfo;
import kr.co.callalin.npaccount.billing.NXPBillingOutOfAppPurchasesObserver;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPPaymentInfoV2;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.cart.NPCartItem;
import kr.co.callalin.npaccount.coupon.NPRedeemCouponInfo;
import kr.co.callalin.npaccount.coupon.NPWebRedeemCouponInfo;
import kr.co.callalin.npaccount.jnisupport.listener.NXPDeviceNotificationStatusListenerForEngine;
import kr.co.callalin.npaccount.listener.NPAnalyticsListener;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NPDeleteCloudSaveListener;
import kr.co.callalin.npaccount.listener.NPDeliverOoapEntitlementListener;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.npaccount.listener.NPEventBuilderListener;
import kr.co.callalin.npaccount.listener.NPGCMListener;
import kr.co.callalin.npaccount.listener.NPGetCloudSaveListListener;
import kr.co.callalin.npaccount.listener.NPGetCloudSaveListener;
import kr.co.callalin.npaccount.listener.NPGetNexonOpenApiPolicyListener;
import kr.co.callalin.npaccount.listener.NPGetOoapEntitlementsListener;
import kr.co.callalin.npaccount.listener.NPInAppLoginListener;
import kr.co.callalin.npaccount.listener.NPInstantMessageListener;
import kr.co.callalin.npaccount.listener.NPNgsListener;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.listener.NPPutCloudSaveListener;
import kr.co.callalin.npaccount.listener.NPSignOutListener;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.npaccount.listener.NPVerifyParentalIdentityListener;
import kr.co.callalin.npaccount.listener.NXPAccountSettingsListener;
import kr.co.callalin.npaccount.listener.NXPBillingCheckPurchasableItemListener;
import kr.co.callalin.npaccount.listener.NXPCheckMaintenanceListener;
import kr.co.callalin.npaccount.listener.NXPCommunityAlarmInfoListener;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPGetAdMessagePolicyListener;
import kr.co.callalin.npaccount.listener.NXPGetCartProductCountListener;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.listener.NXPGetUrlCallSettingsListener;
import kr.co.callalin.npaccount.listener.NXPInitCartListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.listener.NXPPromotionDisplayListener;
import kr.co.callalin.npaccount.listener.NXPPushTokenListener;
import kr.co.callalin.npaccount.listener.NXPToyCreateMGTokenListener;
import kr.co.callalin.npaccount.listener.NXPToyIDFVListener;
import kr.co.callalin.npaccount.listener.NXPToyInitializeListener;
import kr.co.callalin.npaccount.listener.NXPToyRestoreGuestDataListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceSettingsListener;
import kr.co.callalin.npaccount.listener.NXPTrustedDeviceStatusListener;
import kr.co.callalin.npaccount.listener.NXPUserConsentStateListener;
import kr.co.callalin.npaccount.obd.listener.NPObdCheckBuildVersionResultListener;
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceProgressListener;
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceResultListener;
import kr.co.callalin.npaccount.obd.listener.NPObdCheckResourceVersionResultListener;
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceDownloadedListener;
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceProgressListener;
import kr.co.callalin.npaccount.obd.listener.NPObdDownloadResourceResultListener;
import kr.co.callalin.npaccount.obd.listener.NPObdGetExecutionInfoResultListener;
import kr.co.callalin.npaccount.obd.listener.NPObdValidateResourceProgressListener;
import kr.co.callalin.npaccount.promotion.model.NPEventBuilderInfo;
import kr.co.callalin.npaccount.promotion.model.NPQRCodeInfo;
import kr.co.callalin.npaccount.push.NPPushInitializeListener;
import kr.co.callalin.npaccount.push.NPPushPolicies;
import kr.co.callalin.npaccount.screenshot.NPMediaType;
import kr.co.callalin.npaccount.screenshot.NPUploadScreenshotInfo;
import com.callalin.platform.settings.NXPOptions;
import kr.co.callalin.npaccount.sns.NXPKakaoOptions;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Has no fields and keeps nothing between calls: every method works only on the NPAccount and
 * Activity passed to it, so the caller owns both and decides how long they live.
 */
@SuppressWarnings("unused")
public class NPAccountJNISupport {

    /**
     * Forwards the throwable and returns the account's boolean unchanged; this method and the
     * other crash-report and event-logging methods up to loggingNDKString run on the calling
     * thread, not the UI thread.
     */
    public static boolean recordCrashlyticsException(@NonNull NPAccount npAccount, Throwable e){
        return npAccount.recordCrashlyticsException(e);
    }

    public static boolean addCrashlyticsLog(@NonNull NPAccount npAccount, String log) {
        return npAccount.addCrashlyticsLog(log);
    }

    /**
     * First of six setCrashlyticsCustomKey overloads that differ only in the value's type
     * (boolean, float, double, int, long, String); a caller that resolves methods by signature, as
     * JNI does, must use the descriptor whose last parameter matches the value it holds.
     */
    public static boolean setCrashlyticsCustomKey(@NonNull NPAccount npAccount, String key, boolean value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(@NonNull NPAccount npAccount, String key, float value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(@NonNull NPAccount npAccount, String key, double value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(@NonNull NPAccount npAccount, String key, int value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(@NonNull NPAccount npAccount, String key, long value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    public static boolean setCrashlyticsCustomKey(@NonNull NPAccount npAccount, String key, String value) {
        return npAccount.setCrashlyticsCustomKey(key, value);
    }

    /**
     * The parameter named key is passed on as the user id; nothing here checks it for null or
     * empty.
     */
    public static boolean setCrashlyticsUserID(@NonNull NPAccount npAccount, String key) {
        return npAccount.setCrashlyticsUserID(key);
    }

    /**
     * Unlike the crash-report setters above, this returns nothing, so the caller gets no success
     * flag.
     */
    public static void setEventKeysUserID(@NonNull NPAccount npAccount, String key) {
        npAccount.setEventKeysUserID(key);
    }

    /**
     * The four fbLogEvent overloads cover name only, name with a parameters string, name with a
     * double sum, and all three; the parameters string is handed over as raw text, not parsed here
     * the way trackingEvent parses its JSON.
     */
    public static void fbLogEvent(@NonNull NPAccount npAccount, String eventName) {
        npAccount.fbLogEvent(eventName);
    }

    public static void fbLogEvent(@NonNull NPAccount npAccount, String eventName, String parameters){
        npAccount.fbLogEvent(eventName, parameters);
    }

    public static void fbLogEvent(@NonNull NPAccount npAccount, String eventName, double valueToSum){
        npAccount.fbLogEvent(eventName, valueToSum);
    }

    public static void fbLogEvent(@NonNull NPAccount npAccount, String eventName, double valueToSum, String parameters){
        npAccount.fbLogEvent(eventName, valueToSum, parameters);
    }

    /**
     * Amount, currency and parameters go through untouched; the currency string is not validated
     * in this method.
     */
    public static void fbLogPurchase(@NonNull NPAccount npAccount, double purchaseAmount, String currency, String parameters){
        npAccount.fbLogPurchase(purchaseAmount, currency, parameters);
    }

    public static void trackingEvent(@NonNull NPAccount npAccount, String eventName){
        npAccount.trackingEvent(eventName);
    }

    /**
     * paramsJson is converted by convertParamToMap before the call, so an object such as
     * {"level":3} becomes a one-entry map, while a null or empty string, or JSON that is neither
     * an object nor a two-element array, yields null, and that null is passed to trackingEvent as
     * the map.
     */
    public static void trackingEvent(@NonNull NPAccount npAccount, String eventName, String paramsJson){
        npAccount.trackingEvent(eventName, convertParamToMap(paramsJson));
    }

    public static void fbSetIsDebugEnabled(@NonNull NPAccount npAccount, boolean logEnabled){
        npAccount.fbSetIsDebugEnabled(logEnabled);
    }

    /**
     * Prefixes each message with "From NDK : " before debug logging so these lines can be told
     * apart in the log; nothing is sent to an account.
     */
    public static void loggingNDKString(String s){
        ToyLog.d("From NDK : " + s);
    }

    /**
     * 에러 로깅
     * @param errorCode    error code
     * @param errorMessage error message
     * @return true, false
     */
    public static boolean sendErrorLog(@NonNull NPAccount npAccount, int errorCode, String errorMessage) {
        // Returns the account's result directly; the overload that takes an NPAnalyticsListener
        // reports through the callback instead and returns nothing. The same pairing repeats for
        // most of the logging methods below.
        return npAccount.sendErrorLog(errorCode, errorMessage);
    }

    public static void sendErrorLog(@NonNull NPAccount npAccount, int errorCode, String errorMessage, NPAnalyticsListener listener) {
        npAccount.sendErrorLog(errorCode, errorMessage, listener);
    }

    /**
     * 사용자의 추가 정보를 설정한다.
     * @param key 키값
     * @param value 추가하려는 정보값
     * @return 정상동작 유무
     */
    public static boolean setNexonAnalyticsUserExtraInfo(@NonNull NPAccount npAccount, String key, String value) {
        // Synchronous variant: key and value are forwarded unchecked and the boolean is the
        // account's own result.
        return npAccount.setNexonAnalyticsUserExtraInfo(key, value);
    }

    public static void setNexonAnalyticsUserExtraInfo(@NonNull NPAccount npAccount, String key, String value, NPAnalyticsListener listener) {
        npAccount.setNexonAnalyticsUserExtraInfo(key, value, listener);
    }

    /**
     * AssignInfoUser 설정
     * @param key   키
     * @param value 키값에 해당하는 값
     * @return true, false
     */
    public static boolean sendAssignInfoUser(@NonNull NPAccount npAccount, String key, String value) {
        // Forwards the key/value pair unchanged; the listener overload that follows sends the same
        // pair but reports the outcome through NPAnalyticsListener.
        return npAccount.sendAssignInfoUser(key, value);
    }

    public static void sendAssignInfoUser(@NonNull NPAccount npAccount, String key, String value, NPAnalyticsListener listener) {
        npAccount.sendAssignInfoUser(key, value, listener);
    }

    /**
     * 스테이지 변화에 따른 로깅
     * @param stageType 세부 스테이지 값
     * @param stageName 스테이지 상세정보
     * @return 정상동작여부
     */
    public static boolean sendStageLog(@NonNull NPAccount npAccount, int stageType, @NonNull String stageName) {
        // stageType is forwarded as a raw int; this class defines no range for it, so any value
        // the caller sends reaches the account.
        return npAccount.sendStageLog(stageType, stageName);
    }

    public static void sendStageLog(@NonNull NPAccount npAccount, int stageType, @NonNull String stageName, NPAnalyticsListener listener) {
        npAccount.sendStageLog(stageType, stageName, listener);
    }

    /**
     * 내부 로그 보내기
     * @param type 로그 메시지 타입
     * @param msg  로그 내용
     * @return 정상동작 여부
     */
    public static boolean sendLog(@NonNull NPAccount npAccount, @NonNull String type, @NonNull String msg) {
        // Both type and msg are marked @NonNull but not checked here, so whatever the caller
        // passes goes straight to the account.
        return npAccount.sendLog(type, msg);
    }

    public static void sendLog(@NonNull NPAccount npAccount, @NonNull String type, @NonNull String msg, NPAnalyticsListener listener) {
        npAccount.sendLog(type, msg, listener);
    }

    /**
     * Boolean-only form; the listener form of sendNXLog takes the same type and message and is
     * declared later in the class.
     */
    public static boolean sendNXLog(@NonNull NPAccount npAccount, @NonNull String type, @NonNull String msg) {
        return npAccount.sendNXLog(type, msg);
    }

    /**
     * @param type 로그 메시지 타입
     * @param msg  로그 내용
     * @return 정상동작 여부
     */
    public static boolean sendOnlyOnceLog(@NonNull NPAccount npAccount, @NonNull String type, @NonNull String msg) {
        // Forwards type and msg; whether a repeated pair is suppressed is decided inside the
        // account, not in this method.
        return npAccount.sendOnlyOnceLog(type, msg);
    }

    public static void sendOnlyOnceLog(@NonNull NPAccount npAccount, @NonNull String type, @NonNull String msg, NPAnalyticsListener listener) {
        npAccount.sendOnlyOnceLog(type, msg, listener);
    }

    /**
     * 현재 클라이언트 디바이스 시스템 정보 전달 로그 보내기
     * @param msg  로그 내용
     * @return 정상동작 여부
     */
    public static boolean sendSystemInfoLog(@NonNull NPAccount npAccount, @NonNull String msg) {
        // The message text is forwarded as given; this method gathers no system information
        // itself.
        return npAccount.sendSystemInfoLog(msg);
    }

    public static void sendSystemInfoLog(@NonNull NPAccount npAccount, @NonNull String msg, NPAnalyticsListener listener) {
        npAccount.sendSystemInfoLog(msg, listener);
    }

    /**
     * The level is a raw int passed through unchanged; a listener form of this setter is declared
     * later in the class.
     */
    public static boolean setNexonAnalyticsDevLogLevel(@NonNull NPAccount npAccount, int logLevel){
        return npAccount.setNexonAnalyticsDevLogLevel(logLevel);
    }

    /**
     * logLevel and msg pass through as is; the listener overload below differs only in how the
     * result is reported.
     */
    public static boolean sendDevLog(@NonNull NPAccount npAccount, int logLevel, @NonNull String msg) {
        return npAccount.sendDevLog(logLevel, msg);
    }

    public static void sendDevLog(@NonNull NPAccount npAccount, int logLevel, @NonNull String msg, NPAnalyticsListener listener) {
        npAccount.sendDevLog(logLevel, msg, listener);
    }

    /**
     * Funnel Log를 전송하는 API
     * @param funnelName funnelName
     * @return 정상동작 여부
     */
    public static boolean sendFunnel(@NonNull NPAccount npAccount, @NonNull String funnelName) {
        // Funnel without metadata; the overloads with metaDataJson forward that JSON as raw text
        // rather than converting it with convertParamToMap.
        return npAccount.sendFunnel(funnelName);
    }

    /**
     * Funnel Log를 전송하는 API
     * @param funnelName funnelName
     * @param metaDataJson metaData Json
     * @return 정상동작 여부
     */
    public static boolean sendFunnel(@NonNull NPAccount npAccount, @NonNull String funnelName, String metaDataJson) {
        return npAccount.sendFunnel(funnelName, metaDataJson);
    }

    /**
     * Funnel Log를 전송하는 API (callback 버전)
     * @param funnelName funnelName
     * @param listener   NPAnalyticsListener - (callback Object)
     */
    public static void sendFunnel(@NonNull NPAccount npAccount, @NonNull String funnelName, String metaDataJson, @NonNull final NPAnalyticsListener listener) {
        // Forwards all three arguments directly; metaDataJson is not parsed here.
        npAccount.sendFunnel(funnelName, metaDataJson, listener);
    }

    /**
     * Funnel Log를 전송하는 API (callback 버전)
     * @param funnelName funnelName
     * @param listener   NPAnalyticsListener - (callback Object)
     */
    public static void sendFunnel(@NonNull NPAccount npAccount, @NonNull String funnelName, @NonNull final NPAnalyticsListener listener) {
        npAccount.sendFunnel(funnelName, listener);
    }

    /**
     * @param gameLogId 게임 로그 아이디
     */
    public static boolean setCurrentGameState(@NonNull NPAccount npAccount, @NonNull String gameLogId) {
        // Returns the account's flag for recording gameLogId; the listener overload reports the
        // same outcome through the callback.
        return npAccount.setCurrentGameState(gameLogId);
    }

    /**
     * (callback 버전)
     * @param gameLogId 게임 로그 아이디
     * @param listener  NPAnalyticsListener
     */
    public static void setCurrentGameState(@NonNull NPAccount npAccount, @NonNull String gameLogId, NPAnalyticsListener listener) {
        npAccount.setCurrentGameState(gameLogId, listener);
    }

    /**
     * 사용자 정의 로그 추가하는 API
     * @param key:값
     * @param value: 전달할 사용자의 정의 값
     */
    public static boolean setExtraCommonField(@NonNull NPAccount npAccount, @NonNull String key, @NonNull String value) {
        // Key and value are forwarded untouched; removeExtraCommonField with the same key is the
        // matching removal.
        return npAccount.setExtraCommonField(key, value);
    }

    public static void setExtraCommonField(@NonNull NPAccount npAccount, @NonNull String key, @NonNull String value, NPAnalyticsListener listener) {
        npAccount.setExtraCommonField(key, value, listener);
    }

    /**
     * 사용자 정의 로그 삭제하는 API
     * @param key :값
     */
    public static boolean removeExtraCommonField(@NonNull NPAccount npAccount, @NonNull String key) {
        return npAccount.removeExtraCommonField(key);
    }

    /**
     * 사용자 정의 로그 삭제하는 API (callback 버전)
     * @param key      :값
     * @param listener NPAnalyticsListener - (callback Object)
     */
    public static void removeExtraCommonField(@NonNull NPAccount npAccount, @NonNull String key, final NPAnalyticsListener listener) {
        npAccount.removeExtraCommonField(key, listener);
    }

    /**
     * Takes nothing besides the account and returns its flag; the listener form below reports
     * instead.
     */
    public static boolean removeInfoUserLogBody(@NonNull NPAccount npAccount) {
        return npAccount.removeInfoUserLogBody();
    }

    /**
     * (callback 버전)
     * @param listener NPAnalyticsListener - (callback Object)
     */
    public static void removeInfoUserLogBody(@NonNull NPAccount npAccount, final NPAnalyticsListener listener) {
        npAccount.removeInfoUserLogBody(listener);
    }

    /**
     * Posted with runOnUiThread: from the UI thread it runs before this method returns, from any
     * other thread it is queued and this method returns first, so the result arrives only through
     * the listener. Every posted method below behaves the same way, and activity must be non-null
     * because it is dereferenced on the calling thread.
     */
    public static void showAccountSettings(@NonNull NPAccount npAccount, final Activity activity, final NXPAccountSettingsListener npAccountSettingsListener) {
        activity.runOnUiThread(() -> npAccount.showAccountSettings(activity, npAccountSettingsListener));
    }

    /**
     * Store 평가하기
     */
    public static void requestStoreReview(@NonNull NPAccount npAccount, final Activity activity) {
        // Not posted to the UI thread; the review request starts on whichever thread calls this
        // method.
        npAccount.requestStoreReview(activity);
    }

    public static void getNexonSN(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        // Short form of getNexonSN that always passes loginFlag as false.
        activity.runOnUiThread(() -> npAccount.getNexonSN(activity, false, listener));
    }

    public static void getNexonSN(@NonNull NPAccount npAccount, final Activity activity, final boolean loginFlag, final NPListener listener) {
        // Same as the short form but lets the caller choose loginFlag.
        activity.runOnUiThread(() -> npAccount.getNexonSN(activity, loginFlag, listener));
    }

    /**
     * @param activity UI처리 되는 activity
     * @param id       넥슨아이디
     * @param password 패스워드
     * @param listener NPListener - (callback Object)
     */
    public static void getNexonSN(@NonNull NPAccount npAccount, final Activity activity, final String id, final String password, final boolean loginFlag, final NPListener listener) {
        // Forwards id and password as strings; unlike NXLogin, the password is not turned into a
        // char array here.
        activity.runOnUiThread(() -> npAccount.getNexonSN(activity, id, password, loginFlag, listener));
    }

    public static void getNexonSNByNaverChannel(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        // Posted with only the activity and listener; no credentials are involved.
        activity.runOnUiThread(() -> npAccount.getNexonSNByNaverChannel(activity, listener));
    }

    public static void showPromotion(@NonNull NPAccount npAccount, final Activity activity, final String outboundKey, final NPListener npActivityListener) {
        // Defaults displayType to true and delegates to the four-argument form.
        showPromotion(npAccount, activity, outboundKey, true, npActivityListener);
    }

    public static void showPromotion(@NonNull NPAccount npAccount, final Activity activity, final String outboundKey, final boolean displayType, final NPListener npActivityListener) {
        // Delegates with a null NXPPromotionDisplayListener, so no display-count callback is
        // supplied.
        showPromotion(npAccount, activity, outboundKey, displayType, null, npActivityListener);
    }

    /**
     * @param activity             UI처리 되는 activity
     * @param outboundKey          유입경로
     * @param npActivityListener   NPListener
     * @param npPromotionCountListener             NXPPromotionDisplayListener
     */
    public static void showPromotion(@NonNull NPAccount npAccount, final Activity activity, final String outboundKey,
            final boolean displayType,
            final NXPPromotionDisplayListener npPromotionCountListener,
            final NPListener npActivityListener) {
        // The two shorter overloads end here, and this is the only one that posts to the UI
        // thread, so all three reach the account on the same path.
        activity.runOnUiThread(() -> npAccount.showPromotion(activity, outboundKey, displayType, npPromotionCountListener, npActivityListener));
    }

    public static void getPromotion(@NonNull NPAccount npAccount, final Activity activity, final String outboundKey, final NPListener listener) {
        // Calls the account's three-argument getPromotion, which is distinct from the overload
        // that also takes resultData.
        activity.runOnUiThread(() -> npAccount.getPromotion(activity, outboundKey, listener));
    }

    /**
     * @param activity             UI처리 되는 activity
     * @param outboundKey          유입경로
     * @param listener             NPListener
     */
    public static void getPromotion(@NonNull NPAccount npAccount, final Activity activity, final String outboundKey, final boolean resultData, final NPListener listener) {
        // resultData is forwarded as given; its effect on what the listener receives is decided by
        // the account.
        activity.runOnUiThread(() -> npAccount.getPromotion(activity, outboundKey, resultData, listener));
    }

    /**
     * @param currentActivity UI처리 되는 activity
     * @param gcmListener     NPGCMListener
     */
    @Deprecated
    public static void pushInit(@NonNull NPAccount npAccount, final Activity currentActivity, final NPGCMListener gcmListener, final boolean useAc2dm, final String gcmPid) {
        // Forwards useAc2dm and gcmListener and supplies null in place of a push-token listener.
        currentActivity.runOnUiThread(() -> npAccount.pushInit(currentActivity, useAc2dm, null, gcmListener));
    }

    @Deprecated
    public static void pushInit(@NonNull NPAccount npAccount, final Activity currentActivity, final NXPPushTokenListener pushTokenListener, final NPGCMListener gcmListener, final boolean useAc2dm, final String gcmPid) {
        // Same as the deprecated form above but also forwards pushTokenListener.
        currentActivity.runOnUiThread(() -> npAccount.pushInit(currentActivity, useAc2dm, pushTokenListener, gcmListener));
    }

    public static void pushInit(@NonNull NPAccount npAccount, final Activity activity, final NPPushInitializeListener listener) {
        // Current push setup path: only the activity and an NPPushInitializeListener are passed.
        activity.runOnUiThread(() -> npAccount.pushInit(activity, listener));
    }

    @Deprecated
    public static void registerPush(@NonNull NPAccount npAccount, NPListener npRegPushListener) {
        // Runs on the calling thread; no activity is taken.
        npAccount.registerPush(npRegPushListener);
    }

    @Deprecated
    public static void unregisterPush(@NonNull NPAccount npAccount, NPListener npRegPushListener) {
        npAccount.unregisterPush(npRegPushListener);
    }

    public static void unregisterService(@NonNull NPAccount npAccount, NPListener listener) {
        // Runs on the calling thread and reports through listener.
        npAccount.unregisterService(listener);
    }

    public static void initialize(@NonNull NPAccount npAccount, final Activity activity, final NXPToyInitializeListener listener){
        // Posted to the UI thread; the listener receives the initialization outcome.
        activity.runOnUiThread(() -> npAccount.initialize(activity, listener));
    }

    /**
     * 로그인
     * @param activity  UI처리 되는 activity
     * @param npLoginFlag    로그인 타입
     * @param listener NPListener - (callback Object)
     */
    public static void login(@NonNull NPAccount npAccount, final Activity activity, final int npLoginFlag, final NPListener listener) {
        // npLoginFlag is an int forwarded unchanged; the overload without it leaves the choice of
        // login type to the account.
        activity.runOnUiThread(() -> npAccount.login(activity, npLoginFlag, listener));
    }

    public static void login(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.login(activity, listener));
    }

    public static void signOut(@NonNull NPAccount npAccount, final Activity activity, final NPSignOutListener listener) {
        activity.runOnUiThread(() -> npAccount.signOut(activity, listener));
    }

    public static void authenticateOtp(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.authenticateOtp(activity, listener));
    }

    public static void redeemCoupon(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String jsonData, @NonNull NPListener listener) {
        activity.runOnUiThread(() -> {
            // Starts as null so that a parse failure still reaches redeemCoupon, which then
            // receives null info; the exception only prints a stack trace.
            NPRedeemCouponInfo redeemCouponInfo = null;
            try {
                redeemCouponInfo = NXPJsonUtil.fromObject(jsonData, NPRedeemCouponInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the application context is handed to redeemCoupon; the activity serves to reach
            // the UI thread.
            npAccount.redeemCoupon(activity.getApplicationContext(), redeemCouponInfo, listener);
        });
    }

    /**
     * @param activity UI처리 되는 activity
     * @param id 계정 ID
     * @param password 패스워드
     * @param listener NPListener - (callback Object)
     */
    public static void NXLogin(@NonNull NPAccount npAccount, final Activity activity, final String id, final String password, final NPListener listener) {
        // The password String is converted to a char array on the UI thread before NXLogin;
        // password must be non-null, since toCharArray is called on it.
        activity.runOnUiThread(() -> npAccount.NXLogin(activity, id, password.toCharArray(), listener));
    }

    /**
     * 게스트 데이터 복구.
     * @param npToyRestoreGuestDataListener  NXPToyRestoreGuestDataListener
     */
    public static void restoreGuestData(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String json, final NXPToyRestoreGuestDataListener npToyRestoreGuestDataListener) {
        // json is passed as raw text; the activity is used only to reach the UI thread.
        activity.runOnUiThread(() -> npAccount.restoreGuestData(json, npToyRestoreGuestDataListener));
    }

    /**
     * 배치 공지 가져오기
     * @param activity UI처리 되는 activity
     * @param listener NPCloseListener - (callback Object)
     */
    public static void showBatchNotice(@NonNull NPAccount npAccount, final Activity activity, final NPCloseListener listener) {
        activity.runOnUiThread(() -> npAccount.showBatchNotice(activity, listener));
    }

    /**
     * 서비스 정보를 요청한다.
     * @param listener NPListener - (callback Object)
     */
    public static void getServiceInfo(@NonNull NPAccount npAccount, NPListener listener) {
        // Not posted; the service-info request starts on the calling thread.
        npAccount.getServiceInfo(listener);
    }

    public static void showPlayNowCode(@NonNull NPAccount npAccount, final Activity activity, final NPCloseListener listener) {
        activity.runOnUiThread(() -> npAccount.showPlayNowCode(activity, listener));
    }

    /**
     * @param activity UI처리 되는 activity
     */
    public static void showFAQ(@NonNull NPAccount npAccount, final Activity activity) {
        activity.runOnUiThread(() -> npAccount.showFAQ(activity));
    }

    /**
     * 웹뷰 종료
     * @param activity UI처리 되는 activity
     */
    public static void closeWeb(@NonNull NPAccount npAccount, final Activity activity) {
        // The method reference npAccount::closeWeb is bound when this line runs, so the posted
        // task closes the web view on the account given here.
        activity.runOnUiThread(npAccount::closeWeb);
    }

    /**
     * 광고 메시지 설정
     * @param activity     UI처리 되는 activity
     */
    public static void setAdMessagePolicy(@NonNull NPAccount account, final Activity activity, final boolean agree, @NonNull final NPListener npServerRequestListener) {
        // agree is forwarded as the new ad-message setting; the listener reports the response.
        activity.runOnUiThread(() -> account.setAdMessagePolicy(activity, agree, npServerRequestListener));
    }

    /**
     * 광고 메시지 설정여부 받기
     * @param activity UI처리 되는 activity
     */
    public static void getAdMessagePolicy(@NonNull NPAccount npAccount, final Activity activity, @NonNull final NXPGetAdMessagePolicyListener npSearchListener) {
        activity.runOnUiThread(() -> npAccount.getAdMessagePolicy(activity, npSearchListener));
    }

    /**
     * 이용약관 리스트
     * @param activity  UI처리 되는 activity
     */
    public static void showTermsList(@NonNull NPAccount npAccount, final Activity activity, final String userAgree) {
        // userAgree is passed as a raw string; this method does not interpret it.
        activity.runOnUiThread(() -> npAccount.showTermsList(activity, userAgree));
    }

    /**
     * 커스텀 웹 설정
     * @param activity            UI처리 되는 activity 이다.
     * @param margin              Rect.flattenToString() 형식의 마진
     */
    public static void showCustomWeb(@NonNull NPAccount npAccount, final Activity activity, final String margin, final NPListener npServerRequestListener) {
        activity.runOnUiThread(() -> {
            // Logs the raw margin before parsing so a malformed value can be seen in the debug
            // log.
            ToyLog.dd("marginParam :" + margin);
            // Rect.unflattenFromString expects the Rect.flattenToString format of four
            // space-separated integers, left top right bottom; for example "10 20 10 20" gives
            // left 10, top 20, right 10, bottom 20.
            Rect marginRect = Rect.unflattenFromString(margin);
            // A string that does not match yields null, which is replaced by an all-zero Rect, so
            // showCustomWeb receives a non-null margin either way.
            npAccount.showCustomWeb(activity, marginRect == null ? new Rect(0, 0, 0, 0) : marginRect, npServerRequestListener);
        });
    }

    public static void goCustomWebUrl(@NonNull NPAccount npAccount, final Activity activity, final String url, final String postData, final NPListener listener) {
        // The activity is only used to reach the UI thread; url and postData go to the custom web
        // view as given.
        activity.runOnUiThread(() -> npAccount.goCustomWebUrl(url, postData, listener));
    }

    public static void closeCustomWeb(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.closeCustomWeb(listener));
    }


    /**
     * 프로모션 종료
     * @param activity     UI처리 되는 activity
     */
    public static void closePromotion(@NonNull NPAccount npAccount, final Activity activity) {
        activity.runOnUiThread(() -> npAccount.closePromotion(activity));
    }

    /**
     * 결제 관련 (V2)
     * @param activity         UI처리 되는 activity
     */
    public static void billingPaymentV2(@NonNull NPAccount npAccount, @NonNull final Activity activity, final String info, final NPListener npBillingListener) {
        // Parsing and payment sit inside one try block, so if either throws the error is only
        // debug-logged and npBillingListener receives nothing from this method.
        activity.runOnUiThread(() -> {
            try {
                // info must be JSON for NXPPaymentInfoV2; billingPayment below reads the same kind
                // of string into NXPPaymentInfo instead.
                NXPPaymentInfoV2 npPaymentInfoV2 = NXPJsonUtil.fromObject(info, NXPPaymentInfoV2.class);
                npAccount.billingPaymentV2(npPaymentInfoV2, activity, npBillingListener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
        });
    }

    /**
     * 결제 관련
     * @param activity         UI처리 되는 activity
     */
    public static void billingPayment(@NonNull NPAccount npAccount, @NonNull final Activity activity, final String info, final NPListener npBillingListener) {
        // Same pattern as billingPaymentV2 but with the NXPPaymentInfo model; a throw from parsing
        // or from billingPayment is logged and swallowed.
        activity.runOnUiThread(() -> {
            try {
                NXPPaymentInfo npPaymentInfo = NXPJsonUtil.fromObject(info, NXPPaymentInfo.class);
                npAccount.billingPayment(npPaymentInfo, activity, npBillingListener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
        });
    }

    public static void billingRestore(@NonNull NPAccount npAccount, @NonNull final Activity activity, final String restoreInfo, final boolean isAuto, final NPListener npBillingListener) {
        activity.runOnUiThread(() -> {
            try {
                // restoreInfo is parsed into NXPRestoreInfo, and isAuto is forwarded unchanged
                // alongside it; a throw here is logged like the payment calls.
                NXPRestoreInfo npRestoreInfo = NXPJsonUtil.fromObject(restoreInfo, NXPRestoreInfo.class);
                npAccount.billingRestore(npRestoreInfo, isAuto, activity, npBillingListener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
        });
    }

    /**
     * @param activity         UI에서 실행될 activity
     */
    public static void loginForKakao(@NonNull NPAccount npAccount, final Activity activity, final String issuseSsid, final String guideURL, final NPListener npBillingListener) {
        // Forwards issuseSsid and guideURL as given; npBillingListener is simply the callback
        // passed to loginForKakao.
        activity.runOnUiThread(() -> npAccount.loginForKakao(activity, issuseSsid, guideURL, npBillingListener));
    }


    /**
     * 사용자 유저 정보를 요청한다.
     * @param listener NPListener - (callback Object)
     */
    public static void getUserInfo(@NonNull NPAccount npAccount, final NPListener listener) {
        // Runs on the calling thread; the overload that takes an activity is not posted either and
        // hands the activity to the account.
        npAccount.getUserInfo(listener);
    }

    /**
     * 사용자 유저 정보를 요청한다.
     * @param activity UI에 실행되는 activity
     * @param listener NPListener - (callback Object)
     */
    public static void getUserInfo(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        npAccount.getUserInfo(activity, listener);
    }

    /**
     * Friends 정보를 요청한다.
     * @param nextCount 다음 카운트
     * @param nextKey   다음 키값
     * @param listener  NPListener - (callback Object)
     */
    public static void getFriends(@NonNull NPAccount npAccount, final int nextCount, final String nextKey, final NPListener listener) {
        // Paging inputs nextCount and nextKey are forwarded unchanged; the overload with page adds
        // a page number in front of them.
        npAccount.getFriends(nextCount, nextKey, listener);
    }

    /**
     * Friends 정보를 요청한다.
     * @param listener  NPListener - (callback Object)
     */
    public static void getFriends(@NonNull NPAccount npAccount, final int page, final int nextCount, final String nextKey, final NPListener listener) {
        npAccount.getFriends(page, nextCount, nextKey, listener);
    }

    /**
     * 로그아웃
     * @param listener NPListener - (callback Object)
     */
    public static void logout(@NonNull NPAccount npAccount, final NPListener listener) {
        // Not posted; logout starts on the calling thread.
        npAccount.logout(listener);
    }

    /**
     * Store 타입을 반환한다.
     * @return type String
     */

    public static String getStoreType(@NonNull NPAccount npAccount) {
        // Returns the account's store type string directly on the calling thread; the three
        // getters that follow do the same for UUID, service id and service key.
        return npAccount.getStoreType();
    }

    public static String getUUID(@NonNull NPAccount npAccount) {
        return npAccount.getUUID();
    }

    public static String getServiceId(@NonNull NPAccount npAccount) {
        return npAccount.getServiceId();
    }

    public static String getServiceKey(@NonNull NPAccount npAccount) {
        return npAccount.getServiceKey();
    }

    /**
     * @param activity UI에 실행되는 activity
     * @param listener NXPToyCreateMGTokenListener - (callback Object)
     */

    public static void getGuestBackupCode(@NonNull NPAccount npAccount, final Activity activity, final NXPToyCreateMGTokenListener listener) {
        // The activity only selects the UI thread; getGuestBackupCode itself receives just the
        // listener.
        activity.runOnUiThread(() -> npAccount.getGuestBackupCode(listener));
    }

    /**
     * @param listener NPListener - (callback Object)
     */

    public static void validateGuestBackupCode(@NonNull NPAccount npAccount, final Activity activity, final String validationCode, final NPListener listener) {
        // validationCode passes through unchanged.
        activity.runOnUiThread(() -> npAccount.validateGuestBackupCode(validationCode, listener));
    }

    /**
     * @param activity        UI에 실행되는 activity
     * @param billingListener NPListener - (callback Object)
     */

    public static void billingFinishForServerless(@NonNull NPAccount npAccount, final Activity activity, final String sec, final NPListener billingListener) {
        // sec is forwarded as given to billingFinishForServerless; no parsing happens here.
        activity.runOnUiThread(() -> npAccount.billingFinishForServerless(sec, billingListener));
    }

    /**
     * 결제 상품을 요청한다.
     * @param json      상품 ID 리스트 json
     * @param listener          NPListener - (callback Object)
     */
    public static void billingRequestProducts(@NonNull NPAccount npAccount, String json, final NPListener listener) {
        // Starts with an empty list so that, if fromObject throws, billingRequestProducts still
        // runs with no product ids.
        List<String> itemProductIdList = new ArrayList<>();
        // A parameterized List<String> type tells the JSON reader each element's type; for example
        // ["gem_100","gem_500"] becomes a two-element list of strings.
        Type targetType = TypeToken.getParameterized(List.class, String.class).getType();
        try {
            itemProductIdList = NXPJsonUtil.fromObject(json, targetType);
        } catch (Exception e) {
            ToyLog.dd(e.toString());
        }
        npAccount.billingRequestProducts(itemProductIdList, listener);
    }

    /**
     * 결제 상품을 요청한다.
     * @param activity UI에 실행되는 activity
     * @param listener NPListener - (callback Object)
     */
    public static void billingRequestProducts(@NonNull NPAccount npAccount, Activity activity, String json, final NPListener listener) {
        // Posts the activity-less overload to the UI thread, so parsing and the request both
        // happen there.
        activity.runOnUiThread(() -> billingRequestProducts(npAccount, json, listener));
    }

    /**
     * @param activity UI에 실행되는 activity
     * @param listener NPListener - (callback Object)
     */

    public static void connectGamePlatform(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.connectGamePlatform(activity, listener));
    }

    public static void disconnectGamePlatform(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.disconnectGamePlatform(activity, listener));
    }

    /**
     * 플랫폼 사용여부를 확인한다.
     */

    public static boolean isEnableGamePlatform(@NonNull NPAccount npAccount) {
        return npAccount.isEnableGamePlatform();
    }

    /**
     * 플랫폼에서 로그아웃 처리를 한다.
     * @param listener NPListener - (callback Object)
     */

    public static void logoutGamePlatform(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        // Posted, though only the listener reaches logoutGamePlatform.
        activity.runOnUiThread(() -> npAccount.logoutGamePlatform(listener));
    }

    /**
     * @param activity            UI에 실행되는 activity
     * @param listener            NPListener - (callback Object)
     */

    public static void loadAchievementData(@NonNull NPAccount npAccount, final Activity activity, final boolean socialAuthorization, final NPListener listener) {
        // socialAuthorization is forwarded as given.
        activity.runOnUiThread(() -> npAccount.loadAchievementData(activity, socialAuthorization, listener));
    }

    /**
     * 업적을 단계별 달성시킨다.
     * @param activity UI에 실행되는 activity
     * @param achvId   업적 아이디값
     */

    public static void incrementAchievement(@NonNull NPAccount npAccount, final Activity activity, final String achvId, final int steps) {
        // The plain achievement calls (increment, unlock, set steps) take no listener; their
        // Immediate counterparts add an NPListener, which is the only way this class reports their
        // outcome.
        activity.runOnUiThread(() -> npAccount.incrementAchievement(activity, achvId, steps));
    }

    /**
     * 업적을 즉시 단계별 달성시킨다.
     * @param activity UI에 실행되는 activity
     * @param achvId   업적 아이디값
     */

    public static void incrementAchievementImmediate(@NonNull NPAccount npAccount, final Activity activity, final String achvId, final int steps, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.incrementAchievementImmediate(activity, achvId, steps, listener));
    }

    /**
     * 업적을 달성시킨다.
     * @param activity UI에 실행되는 activity
     * @param achvId   업적 아이디값
     */

    public static void unlockAchievement(@NonNull NPAccount npAccount, final Activity activity, final String achvId) {
        activity.runOnUiThread(() -> npAccount.unlockAchievement(activity, achvId));
    }

    /**
     * 업적을 즉시 달성시킨다.
     * @param activity UI에 실행되는 activity
     * @param achvId   업적 아이디값
     */

    public static void unlockAchievementImmediate(@NonNull NPAccount npAccount, final Activity activity, final String achvId, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.unlockAchievementImmediate(activity, achvId, listener));
    }

    /**
     * 업적을 단계별로 설정한다.
     * @param activity UI에 실행되는 activity
     * @param achvId   업적 아이디값
     */

    public static void setStepsAchievement(@NonNull NPAccount npAccount, final Activity activity, final String achvId, final int steps) {
        activity.runOnUiThread(() -> npAccount.setStepsAchievement(activity, achvId, steps));
    }

    /**
     * 업적을 단계별로 즉시 설정한다.
     * @param activity UI에 실행되는 activity
     * @param achvId   업적 아이디값
     */

    public static void setStepsAchievementImmediate(@NonNull NPAccount npAccount, final Activity activity, final String achvId, final int steps, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.setStepsAchievementImmediate(activity, achvId, steps, listener));
    }

    /**
     * 업적 view 를 보여준다.
     * @param activity UI에 실행되는 activity
     */

    public static void showAchievement(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showAchievement(activity, listener));
    }

    /**
     * @param activity UI에 실행되는 activity
     * @param listener NPListener - (callback Object)
     */

    public static void showAccountMenu(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showAccountMenu(activity, listener));
    }

    /**
     * @param activity    UI에 실행되는 activity
     * @param leaderBoard id
     * @param score       점수
     */

    public static void submitScoreImmediate(@NonNull NPAccount npAccount, final Activity activity, final String leaderBoard, final long score, final NPListener listener) {
        // score is a long, so values above the int range reach the account unchanged.
        activity.runOnUiThread(() -> npAccount.submitScoreImmediate(activity, leaderBoard, score, listener));
    }

    /**
     * @param activity    UI에 실행되는 activity
     * @param leaderBoard id
     * @param score       점수
     */

    public static void submitScore(@NonNull NPAccount npAccount, final Activity activity, final String leaderBoard, final long score) {
        activity.runOnUiThread(() -> npAccount.submitScore(activity, leaderBoard, score));
    }

    /**
     * @param activity    UI에 실행되는 activity
     * @param leaderBoard id
     * @param listener    NPListener - (callback Object)
     */

    public static void loadCurrentPlayerLeaderboardScore(@NonNull NPAccount npAccount, final Activity activity, final String leaderBoard, final int timeSpan, final int collection, final NPListener listener) {
        // timeSpan and collection are raw ints forwarded unchanged; this class defines no mapping
        // for them.
        activity.runOnUiThread(() -> npAccount.loadCurrentPlayerLeaderboardScore(activity, leaderBoard, timeSpan, collection, listener));
    }

    /**
     * 리더보드를 보여준다.
     * @param activity    UI에 실행되는 activity
     * @param leaderBoard id
     * @param listener    NPListener - (callback Object)
     */

    public static void showLeaderBoard(@NonNull NPAccount npAccount, final Activity activity, final String leaderBoard, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showLeaderBoard(activity, leaderBoard, listener));
    }

    /**
     * 모든 리더보드를 보여준다.
     * @param activity UI에 실행되는 activity
     * @param listener NPListener - (callback Object)
     */

    public static void showAllLeaderBoard(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showAllLeaderBoard(activity, listener));
    }

    /**
     * @param activity UI에 실행되는 activity
     * @param listener NPListener - (callback Object)
     */
    public static void resolveAlreadyLoginedUser(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.resolveAlreadyLoginedUser(activity, listener));
    }

    /**
     * 넥슨 Open Api Policy 여부
     * @param activity UI에 실행되는 activity
     */
    public static void getNexonOpenApiPolicy(@NonNull NPAccount npAccount, final Activity activity, final NPGetNexonOpenApiPolicyListener listener) {
        // Unlike the setter below, this query is not posted; it runs on the calling thread with
        // the activity passed along.
        npAccount.getNexonOpenApiPolicy(activity, listener);
    }

    /**
     * 넥슨 Open Api Policy 설정
     * @param activity UI에 실행되는 activity
     */
    public static void setNexonOpenApiPolicy(@NonNull NPAccount npAccount, final Activity activity, final boolean openApi, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.setNexonOpenApiPolicy(activity, openApi, listener));
    }

    /**
     * @param activity UI에 실행되는 activity
     */
    public static void loginByLastNexonSN(@NonNull NPAccount npAccount, final Activity activity, final NPListener listener) {
        activity.runOnUiThread(() -> npAccount.loginByLastNexonSN(activity, listener));
    }


    /**
     * @param activity         UI에 실행되는 activity
     * @param title            제목
     * @param content          내용
     */
    public static void share(@NonNull NPAccount npAccount, final Activity activity, final int shareType, final String title, final String content, final String gameCustomUrl, final NPListener listener) {
        // Forwards to commonShare with the share type first; the five-value share overload further
        // down takes a different argument set and calls a different commonShare form.
        activity.runOnUiThread(() -> npAccount.commonShare(activity, shareType, title, content, gameCustomUrl, listener));
    }

    /**
     * 게임정보 저장 API
     * @param activity UI에 실행되는 activity
     */
    public static void setGameMetaInfo(@NonNull NPAccount npAccount, final Activity activity, final String key, final String value, final String options, final NXPGameMetaInfoListener npGameMetaInfoListener) {
        activity.runOnUiThread(() -> {
            // opt stays null when options is empty or fails to parse, and null is what
            // setGameMetaInfo receives in both cases.
            Map<String, String> opt = null;
            // A Map<String,String> type makes each JSON member a string entry, for example
            // {"slot":"2"} becomes the single entry slot to "2".
            Type targetType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
            if (NXPStringUtil.isNotEmpty(options)) {
                try {
                    opt = NXPJsonUtil.fromObject(options, targetType);
                } catch (Exception e) {
                    ToyLog.dd(e.toString());
                }
            }
            npAccount.setGameMetaInfo(activity, key, value, opt, npGameMetaInfoListener);
        });
    }

    /**
     * 게임정보 조회 API
     * @param activity UI에 실행되는 activity
     */
    public static void getGameMetaInfo(@NonNull NPAccount npAccount, final Activity activity, final String key, final String options, final NXPGameMetaInfoListener npGameMetaInfoListener) {
        // Here options is forwarded as the raw JSON string, while setGameMetaInfo parses its
        // options into a map first.
        activity.runOnUiThread(() -> npAccount.getGameMetaInfo(activity, key, options, npGameMetaInfoListener));
    }

    /**
     * 게임정보 삭제 API
     * @param activity UI에 실행되는 activity
     */
    public static void deleteGameMetaInfo(@NonNull NPAccount npAccount, final Activity activity, final String key, final String options, final NPListener npListener) {
        activity.runOnUiThread(() -> npAccount.deleteGameMetaInfo(activity, key, options, npListener));
    }

    /**
     * 도움말 API 호출
     * @param activity UI에 실행되는 activity
     */

    public static void showHelpCenter(@NonNull NPAccount npAccount, final Activity activity, String paramJsonString) {
        // Delegates with a null close listener.
        showHelpCenter(npAccount, activity, paramJsonString, null);
    }

    /**
     * 도움말 API 호출
     * @param activity UI에 실행되는 activity
     */

    public static void showHelpCenter(@NonNull NPAccount npAccount, final Activity activity, String paramJsonString, NPCloseListener closeListener) {
        // The conversion runs on the calling thread before posting, and the resulting map,
        // possibly null, is captured by the posted task.
        Map toptabArgs;
        toptabArgs = convertParamToMap(paramJsonString);
        activity.runOnUiThread(() -> npAccount.showHelpCenter(activity, toptabArgs, closeListener));
    }

    public static void deleteAccount(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull NPListener listener) {
        activity.runOnUiThread(() -> npAccount.deleteAccount(activity, listener));
    }

    public static boolean signUp(@NonNull NPAccount npAccount, @NonNull Activity activity, @Nullable NPCloseListener listener) {
        // Runs on the calling thread and returns the account's boolean, so no UI-thread hop
        // occurs; resetPassword and findAccountID behave the same.
        return npAccount.signUp(activity, listener);
    }

    public static boolean resetPassword(@NonNull NPAccount npAccount, @NonNull Activity activity, @Nullable NPCloseListener listener) {
        return npAccount.resetPassword(activity, listener);
    }

    public static boolean findAccountID(@NonNull NPAccount npAccount, @NonNull Activity activity, @Nullable NPCloseListener listener) {
        return npAccount.findAccountID(activity, listener);
    }

    @Deprecated
    public static void showWeb(@NonNull NPAccount npAccount, @NonNull Activity activity, String url, String urlPost) {
        // Deprecated form: url and urlPost go straight to the account on the UI thread.
        activity.runOnUiThread(() -> npAccount.showWeb(activity, url, urlPost));
    }

    @Deprecated
    public static void showWeb(@NonNull NPAccount npAccount, @NonNull Activity activity, String url, String urlPost, String title) {
        activity.runOnUiThread(() -> npAccount.showWeb(activity, url, urlPost, title));
    }

    public static void showWeb(@NonNull NPAccount npAccount, @NonNull Activity activity, String npWebInfo, NXPWebSchemeActionListener listener, final NPCloseListener npCloseListener) {
        activity.runOnUiThread(() -> {
            // webInfo is built only inside the try; any failure in parsing, conversion or showWeb
            // is debug-logged and npCloseListener is not called from here.
            NXPWebInfo webInfo = null;
            try {
                // The JSON is read into the private NXPWebInfoBridge, whose field names define the
                // accepted keys, then copied into an NXPWebInfo.
                NXPWebInfoBridge webInfoBridge = NXPJsonUtil.fromObject(npWebInfo, NXPWebInfoBridge.class);
                webInfo = webInfoBridge.convertWebInfoBridgeToWebInfo();

                // Each scheme action from the JSON gets the same NXPWebSchemeActionListener; with
                // no actions or no listener, the actions are used as parsed.
                if (webInfo.getSchemeActions() != null && listener != null) {
                    for (NXPSchemeAction schemeAction : webInfo.getSchemeActions()) {
                        schemeAction.setSchemeActionListener(listener);
                    }
                }
                npAccount.showWeb(activity, webInfo, npCloseListener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }

        });
    }

    /**
     * 배너 보여주기
     * @param activity      UI에 실행되는 activity
     */

    public static void showBanner(@NonNull NPAccount npAccount, @NonNull Activity activity, int bannerType, NPBannerListener closeListener) {
        // bannerType is a raw int; the close callback is typed NPBannerListener.
        activity.runOnUiThread(() -> npAccount.showBanner(activity, bannerType, closeListener));
    }

    public static void getBanners(@NonNull NPAccount npAccount, int bannerType, NPListener listener) {
        // Not posted; fetching banner data starts on the calling thread.
        npAccount.getBanners(bannerType, listener);
    }

    /**
     * 엔딩 배너 보여주기
     * @param activity      UI에 실행되는 activity
     */

    public static void showEndingBanner(@NonNull NPAccount npAccount, @NonNull Activity activity, NPEndingBannerListener closeListener) {
        activity.runOnUiThread(() -> npAccount.showEndingBanner(activity, closeListener));
    }

    /**
     * 투데이 보여주기
     * @param activity      UI에 실행되는 activity
     * @param tabNum        tab인덱스
     */

    public static void showToday(@NonNull NPAccount npAccount, @NonNull Activity activity, int tabNum) {
        // Short form passes only tabNum; the five-argument form adds showOnce and a listener.
        activity.runOnUiThread(() -> npAccount.showToday(activity, tabNum));
    }

    public static void showToday(@NonNull NPAccount npAccount, @NonNull Activity activity, int tabNum, boolean showOnce, NPTodayListener listener) {
        activity.runOnUiThread(() -> npAccount.showToday(activity, tabNum, showOnce, listener));
    }

    /**
     * 고객센터 호출
     * @param activity      UI에 실행되는 activity
     */

    public static void showNexonCustomerCenter(@NonNull NPAccount npAccount, final Activity activity, String paramJsonString) {
        // Delegates with a null close listener.
        showNexonCustomerCenter(npAccount, activity, paramJsonString, null);
    }

    /**
     * 고객센터 호출
     * @param activity      UI에 실행되는 activity
     * @param closeListener NPCloseListener( 취소 or 완료 )
     */

    public static void showNexonCustomerCenter(@NonNull NPAccount npAccount, final Activity activity, String paramJsonString, NPCloseListener closeListener) {
        // As in showHelpCenter, the JSON is converted on the calling thread and the map, possibly
        // null, is handed to the posted task.
        Map toptabArgs;
        toptabArgs = convertParamToMap(paramJsonString);
        activity.runOnUiThread(() -> npAccount.showNexonCustomerCenter(activity, toptabArgs, closeListener));
    }

    /**
     * @param activity      UI에 실행되는 activity
     */

    public static void showSettlementFund(@NonNull NPAccount npAccount, final Activity activity, final String fundCode, final String gpBillingTmid, final NPListener closeListener) {
        activity.runOnUiThread(() -> npAccount.showSettlementFund(activity, fundCode, gpBillingTmid, closeListener));
    }

    public static void showSettlementFund(@NonNull NPAccount npAccount, final Activity activity, final String fundCode, final String gpBillingTmid, final String extra, final NPListener closeListener) {
        // extra is forwarded as a raw string.
        activity.runOnUiThread(() -> npAccount.showSettlementFund(activity, fundCode, gpBillingTmid, extra, closeListener));
    }

    /**
     * @param activity      UI에 실행되는 activity
     */

    public static void showSettlementFundMP(@NonNull NPAccount npAccount, final Activity activity, final String amtCdForMP, final String rmkSchCdMPJson, final String gpBillingTmidMP, final NPListener closeListener) {
        activity.runOnUiThread(() -> {
            // rmkSchCdList stays null if the JSON cannot be parsed, and then null is what
            // showSettlementFund receives.
            List<String> rmkSchCdList = null;
            Type targetType = TypeToken.getParameterized(List.class, String.class).getType();
            try {
                rmkSchCdList = NXPJsonUtil.fromObject(rmkSchCdMPJson, targetType);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
            // Calls the list-taking showSettlementFund overload, distinct from the forms the two
            // wrappers above reach.
            npAccount.showSettlementFund(activity, amtCdForMP, rmkSchCdList, gpBillingTmidMP, closeListener);
        });
    }

    /**
     * @param activity      UI에 실행되는 activity
     */

    public static void showCouponRedemptionWeb(@NonNull NPAccount npAccount, @NonNull Activity activity, @Nullable String webInfo, @NonNull NPCloseListener listener) {
        activity.runOnUiThread(() -> {
            // Left null on a parse failure, so showCouponRedemptionWeb is still called, with null
            // info.
            NPWebRedeemCouponInfo nxToyWebRedeemCouponInfo = null;
            try {
                nxToyWebRedeemCouponInfo = NXPJsonUtil.fromObject(webInfo, NPWebRedeemCouponInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            npAccount.showCouponRedemptionWeb(activity, nxToyWebRedeemCouponInfo, listener);
        });
    }

    public static void showEventBuilder(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String json, @NonNull NPEventBuilderListener listener) {
        // Parsing runs inside the posted task, so the JSON is read on the UI thread.
        activity.runOnUiThread(() -> {
            NPEventBuilderInfo eventBuilderInfo = null;
            try {
                // Parsed with the Kotlin NXPJsonUtil rather than NXPJsonUtil. A failure still calls
                // showEventBuilder, with null info.
                eventBuilderInfo = NXPJsonUtil.INSTANCE.fromObject(json, NPEventBuilderInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            npAccount.showEventBuilder(activity, eventBuilderInfo, listener);
        });
    }

    /**
     * 빌드 버전을 체크한다.
     * @param activity     UI에 실행되는 activity
     * @param listener     NPObdCheckBuildVersionResultListener - (callback Object)
     */
    public static void checkBuildVersion(@NonNull NPAccount npAccount, @NonNull final Activity activity, @NonNull final NPObdCheckBuildVersionResultListener listener) {
        // Uses the application context rather than the activity, which only picks the UI thread;
        // the resource methods that follow, down to initializeObd, pass the application context
        // the same way.
        activity.runOnUiThread(() -> npAccount.checkBuildVersion(activity.getApplicationContext(), listener));
    }

    /**
     * 특정 리소스 버전들의 최신 버전 여부를 체크한다.
     * @param JsonNames    리소스 명 json 배열
     */
    public static void checkResourceVersion(@NonNull NPAccount npAccount, @NonNull Activity activity, final String JsonNames, final NPObdCheckResourceVersionResultListener listener) {
        activity.runOnUiThread(() -> {
            // Defaults to an empty array, so a null JsonNames or a parse failure sends an empty
            // name list to checkResourceVersion.
            String[] names = new String[0];
            if (JsonNames != null) {
                try {
                    // Read with the raw List type, so element types are whatever the JSON reader
                    // chooses; an element that is not a String makes toArray throw
                    // ArrayStoreException, which the catch turns into the empty default.
                    List<String> nameList = NXPJsonUtil.fromObject(JsonNames, List.class);
                    // Sized with nameList.size(), so a list like ["a","b"] becomes a two-element
                    // array in the same order.
                    names = nameList.toArray(new String[nameList.size()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            npAccount.checkResourceVersion(activity.getApplicationContext(), names, listener);
        });

    }

    /**
     * 특정 리소스 또는 전체 리소스들을 체크한다.
     * @param JsonNames             리소스 명 json 배열
     * @param progressListener 리소스 체크 진행 상황 콜백
     * @param resultListener   리소스 체크 결과 콜백
     */
    public static void checkResource(@NonNull NPAccount npAccount, @NonNull Activity activity, final String JsonNames, final NPObdCheckResourceProgressListener progressListener, final NPObdCheckResourceResultListener resultListener) {
        activity.runOnUiThread(() -> {
            // Same defaulting as checkResourceVersion: null input or a parse failure yields an
            // empty names array.
            String[] names = new String[0];
            if (JsonNames != null) {
                try {
                    List<String> nameList = NXPJsonUtil.fromObject(JsonNames, List.class);
                    names = nameList.toArray(new String[nameList.size()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            npAccount.checkResource(activity.getApplicationContext(), names, progressListener, resultListener);
        });
    }

    /**
     * 리소스들을 다운로드 한다.
     * @param progressListener 리소스 다운로드 진행 상황 콜백
     * @param resultListener   완료 콜백
     */
    public static void downloadResource(@NonNull NPAccount npAccount, @NonNull Activity activity, @Nullable NPObdDownloadResourceProgressListener progressListener, @Nullable NPObdDownloadResourceDownloadedListener downloadedListener, @NonNull NPObdDownloadResourceResultListener resultListener) {
        // The progress and downloaded listeners may be null; only resultListener is required by
        // the annotations.
        activity.runOnUiThread(() -> npAccount.downloadResource(activity.getApplicationContext(), progressListener, downloadedListener, resultListener));
    }

    /**
     * 특정 리소스 또는 전체 리소스들을 검증한다.
     * @param JsonNames             리소스 명 json 배열
     * @param progressListener 리소스 검증 진행 상황 콜백
     * @param resultListener   리소스 검증 결과 콜백
     */
    public static void validateResource(@NonNull NPAccount npAccount, @NonNull Activity activity, final String JsonNames, final NPObdValidateResourceProgressListener progressListener, final NPListener resultListener) {
        activity.runOnUiThread(() -> {
            // Same defaulting again: validateResource receives an empty array when JsonNames is
            // null or unreadable.
            String[] names = new String[0];
            if (JsonNames != null) {
                try {
                    List<String> nameList = NXPJsonUtil.fromObject(JsonNames, List.class);
                    names = nameList.toArray(new String[nameList.size()]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            npAccount.validateResource(activity.getApplicationContext(), names, progressListener, resultListener);
        });
    }

    /**
     * Resources를 로컬 디바이스로 부터 삭제한다
     * @return boolean 리소스 삭제 성공여부
     */
    public static boolean removeAllResource(@NonNull NPAccount npAccount, @NonNull Activity activity) {
        // Runs synchronously on the calling thread and returns the account's result.
        return npAccount.removeAllResource(activity.getApplicationContext());
    }

    public static String getResourcePath(NPAccount npAccount, Activity activity, String resourceName) {
        // Synchronous; returns whatever path string the account reports for resourceName.
        return npAccount.getResourcePath(activity.getApplicationContext(), resourceName);
    }

    public static void getExecutionInfo(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull NPObdGetExecutionInfoResultListener listener) {
        activity.runOnUiThread(() -> npAccount.getExecutionInfo(activity.getApplicationContext(), listener));
    }

    /**
     * OBD 초기화 작업.
     * @param config 설정 값 등록에 필요한 json 문자열
     */
    public static void initializeObd(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String config, @NonNull NPListener listener) {
        // config is passed as the raw JSON string.
        activity.runOnUiThread(() -> npAccount.initializeObd(activity.getApplicationContext(), config, listener));
    }

    /**
     * GPG 에뮬레이터 판별을 한다.
     * @return 에뮬레이터 판별 여부
     */
    public static boolean isGPGEmulator(@NonNull NPAccount npAccount, @NonNull Activity activity) {
        // Synchronous check; the activity itself, not its application context, is passed.
        return npAccount.isGPGEmulator(activity);
    }

    /**
     * 공지확인
     * @param activity      UI에 실행되는 activity
     */

    public static void showNotice(@NonNull NPAccount npAccount, @NonNull Activity activity) {
        activity.runOnUiThread(() -> npAccount.showNotice(activity));
    }

    /**
     * 공지확인
     * @param activity      UI에 실행되는 activity
     * @param closeListener NPCloseListener( 취소 or 완료 )
     */

    public static void showNotice(@NonNull NPAccount npAccount, @NonNull Activity activity, NPCloseListener closeListener) {
        activity.runOnUiThread(() -> npAccount.showNotice(activity, closeListener));
    }

    /**
     * 공유함.
     * @param activity 액티비티
     */

    public static void share(@NonNull NPAccount npAccount, @NonNull Activity activity, int max, final String images, final String message, final String shareApp) {
        // Second share overload: max, images, message and shareApp go to the five-argument
        // commonShare, with images as a raw string.
        activity.runOnUiThread(() -> npAccount.commonShare(activity, max, images, message, shareApp));
    }

    /**
     * 아이템 확률 공개 호출
     * @param activity UI에 실행되는 activity
     */

    public static void showItemProbability(@NonNull NPAccount npAccount, @NonNull Activity activity) {
        activity.runOnUiThread(() -> npAccount.showItemProbability(activity));
    }

    /**
     * @param activity
     * @param url
     */
    public static void showEventWeb(@NonNull NPAccount npAccount, @NonNull Activity activity, String url) {
        activity.runOnUiThread(() -> npAccount.showEventWeb(activity, url));
    }

    public static void showPlate(@NonNull NPAccount npAccount, @NonNull Activity activity, int plateType, String paramJsonString, NPListener listener) {
        // The JSON is converted before posting; plateParams may be null.
        Map plateParams = convertParamToMap(paramJsonString);
        // listener::onResult adapts the NPListener to the callback type this showPlate overload
        // takes; listener must be non-null because the method reference is evaluated when the
        // posted task runs.
        activity.runOnUiThread(() -> npAccount.showPlate(activity, plateType, plateParams, listener::onResult));
    }

    public static void showPlate(@NonNull NPAccount npAccount, @NonNull Activity activity, int plateType, String paramJsonString, NPCloseListener closeListener,
            NPListener listener1, NPListener listener2, NPListener listener3, NPPlateListener plateListener) {
        Map plateParams = convertParamToMap(paramJsonString);
        // Full form: the close listener, three NPListeners and an NPPlateListener are passed in
        // order without adaptation.
        activity.runOnUiThread(() -> npAccount.showPlate(activity, plateType, plateParams, closeListener, listener1, listener2, listener3, plateListener));
    }

    public static void showDataBackup(@NonNull NPAccount npAccount, @NonNull Activity activity, NPListener listener) {
        // The data backup and restore wrappers each come with and without a json string, which is
        // forwarded raw.
        activity.runOnUiThread(() -> npAccount.showDataBackup(activity, listener));
    }

    public static void showDataBackup(@NonNull NPAccount npAccount, @NonNull Activity activity, String json, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showDataBackup(activity, json, listener));
    }

    public static void showDataRestore(@NonNull NPAccount npAccount, @NonNull Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showDataRestore(activity, listener));
    }

    public static void showDataRestore(@NonNull NPAccount npAccount, @NonNull Activity activity, String json, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showDataRestore(activity, json, listener));
    }

    public static void fbActivateApp(@NonNull NPAccount npAccount, @NonNull Activity activity) {
        // Passes the Application taken from the activity, on the calling thread.
        npAccount.fbActivateApp(activity.getApplication());
    }


    /**
     * FB 권한 추가
     * @param activity UI에 실행되는 activity
     * @param jsonString 권한 목록 jsonString
     */

    public static void fbAddPermission(@NonNull NPAccount npAccount, @NonNull Activity activity, final String jsonString, int requestCode, NPListener listener) {
        activity.runOnUiThread(() -> {

            // Stays null when jsonString cannot be parsed, and fbAddPermission then receives null.
            List<String> permissionList = null;
            Type targetType = TypeToken.getParameterized(List.class, String.class).getType();
            try {
                permissionList = NXPJsonUtil.fromObject(jsonString, targetType);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
            // requestCode is forwarded unchanged with the parsed permission list.
            npAccount.fbAddPermission(activity, permissionList, requestCode, listener);
        });

    }

    /**
     * @param activity UI에 실행되는 activity
     */

    public static void fbFetchDeferredAppLink(@NonNull NPAccount npAccount, @NonNull Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.fbFetchDeferredAppLink(activity, listener));
    }

    public static void fbGetFriends(@NonNull NPAccount npAccount, int limit, NPListener listener) {
        // Runs on the calling thread; limit is a raw int.
        npAccount.fbGetFriends(limit, listener);
    }

    /**
     * FB 공유하기
     * @param caption
     * @param description
     * @param link
     * @param picture
     * @param listener
     */

    public static void fbShare(@NonNull NPAccount npAccount, @NonNull Activity activity, String caption, String description, String link, String picture, NPListener listener) {
        // Not posted, even though it takes an activity; all four text arguments pass through raw.
        npAccount.fbShare(activity, caption, description, link, picture, listener);
    }

    /**
     * @param listener NPListener
     */

    public static void getPushPolicy(@NonNull NPAccount npAccount, NPListener listener) {
        npAccount.getPushPolicy(listener);
    }

    /**
     * @param pushPolicyList NPPushPolicies json
     * @param listener         NPListener
     */

    public static void setPushPolicy(@NonNull NPAccount npAccount, final String pushPolicyList, NPListener listener) {
        // Parsing happens outside any try block, so a throw from fromObject propagates to the
        // caller instead of being logged.
        npAccount.setPushPolicy(NXPJsonUtil.fromObject(pushPolicyList, NPPushPolicies.class), listener);
    }

    public static int getLocale(@NonNull NPAccount npAccount) {
        // Returns the locale as its numeric code so the caller only handles an int; setLocale maps
        // the number back through NXPLocale.getLocaleFromCodeNumber.
        return npAccount.getLocale().getLocaleCodeNumber();
    }

    public static void setLocale(@NonNull NPAccount npAccount, int value) {
        // Which NXPLocale a given number maps to is decided by getLocaleFromCodeNumber, not here.
        npAccount.setLocale(NXPLocale.getLocaleFromCodeNumber(value));
    }

    /**
     * 플레이어 스텟정보 가져오기
     * @param listener
     */

    public static void getPlayerStats(@NonNull NPAccount npAccount, boolean orFetchIfNull, NPListener listener) {
        // orFetchIfNull is forwarded as given.
        npAccount.getPlayerStats(orFetchIfNull, listener);
    }

    /**
     * When NXPStringUtil.isNull accepts the key, null is returned without reaching the account.
     */
    public static String getCommonField(@NonNull NPAccount npAccount, @NonNull String key) {
        if(NXPStringUtil.isNull(key))
        {
            return null;
        }
        return npAccount.getCommonField(key);
    }

    public static int getCountry(@NonNull NPAccount npAccount) {
        // Country is exchanged as a numeric code too; setCountry converts back with
        // NXPLocale.getCountryFromCodeNumber.
        return npAccount.getCountry().getCountryCodeNumber();
    }

    public static void setCountry(@NonNull NPAccount npAccount, final int index) {
        npAccount.setCountry(NXPLocale.getCountryFromCodeNumber(index));
    }

    public static void getSnsTokenList(@NonNull NPAccount npAccount, Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.getSnsTokenList(activity, listener));
    }

    public static void setDisableLoginTypes(@NonNull NPAccount npAccount, int[] types) {
    }

    public static void getSnsConnectionStatus(@NonNull NPAccount npAccount, Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.getSnsConnectionStatus(activity, listener));
    }

    public static void getSnsUserInfo(@NonNull NPAccount npAccount, Activity activity, int snsType, NPListener listener) {
        // snsType comes before the activity in this account call, unlike snsConnect and
        // snsDisconnect below.
        activity.runOnUiThread(() -> npAccount.getSnsUserInfo(snsType, activity, listener));
    }

    public static void snsConnect(@NonNull NPAccount npAccount, Activity activity, int snsType, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.snsConnect(activity, snsType, listener));
    }

    public static void snsDisconnect(@NonNull NPAccount npAccount, Activity activity, int snsType, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.snsDisconnect(activity, snsType, listener));
    }

    public static void initCart(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String userSn, @NonNull NXPInitCartListener nxpInitCartListener) {
        // Runs on the calling thread; userSn is forwarded unchanged.
        npAccount.initCart(activity, userSn, nxpInitCartListener);
    }

    public static void addCartItem(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String userSn, @NonNull String listOfCartItemJson, @NonNull NPListener listener) {
        // Starts as an empty list so a parse failure still calls addCartItem, with no items.
        List<NPCartItem> listOfCartItem = new ArrayList<>();
        // An anonymous TypeToken subclass captures List<NPCartItem>, so each JSON element is read
        // as an NPCartItem.
        Type targetType = new TypeToken<List<NPCartItem>>() {
        }.getType();
        try {
            listOfCartItem = NXPJsonUtil.fromObject(listOfCartItemJson, targetType);
        } catch (Exception e) {
            ToyLog.dd(e.toString());
        }
        npAccount.addCartItem(activity, userSn, listOfCartItem, listener);
    }

    public static void getCartProductCount(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String userSn, @NonNull NXPGetCartProductCountListener nxpGetCartProductCountListener) {
        npAccount.getCartProductCount(activity, userSn, nxpGetCartProductCountListener);
    }

    public static void showCart(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String userSn, @Nullable NPCloseListener npCloseListener) {
        activity.runOnUiThread(() -> npAccount.showCart(activity, userSn, npCloseListener));
    }

    public static void showPLCC(@NonNull NPAccount npAccount, @NonNull Activity activity, String json, @Nullable NPListener npListener) {
        // json is forwarded raw to showPLCC.
        activity.runOnUiThread(() -> npAccount.showPLCC(activity, json, npListener));
    }

    public static void getPLCCInfo(@NonNull NPAccount npAccount, @NonNull Activity activity, String jsonOfUlrCalls, @NonNull NXPGetUrlCallSettingsListener npPLCCListener) {
        activity.runOnUiThread(() -> {
            // callList stays null on a parse failure; the call below swaps null for an empty list,
            // so getPLCCInfo receives a list in every case.
            List<String> callList = null;
            Type targetType = TypeToken.getParameterized(List.class, String.class).getType();
            try {
                callList = NXPJsonUtil.fromObject(jsonOfUlrCalls, targetType);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
            npAccount.getPLCCInfo(activity, callList == null ? new ArrayList<>() : callList, npPLCCListener);
        });
    }

    public static void checkMaintenance(@NonNull NPAccount npAccount, @NonNull Activity activity, String json, @NonNull NXPCheckMaintenanceListener listener) {
        // json is forwarded raw; the activity only selects the UI thread.
        activity.runOnUiThread(() -> npAccount.checkMaintenance(json, listener));
    }

    /**
     * @param activity UI에 실행되는 activity
     * @param listener NPListener
     */
    public static void verifyHuman(@NonNull NPAccount npAccount, @NonNull Activity activity, @Nullable NPListener listener) {
        activity.runOnUiThread(() -> npAccount.verifyHuman(activity, listener));
    }

    public static boolean canDeleteAccount(@NonNull NPAccount npAccount){
        // Synchronous boolean from the account.
        return npAccount.canDeleteAccount();
    }

    /**
     * Local Push Notification 예약 발송
     * @param activity UI에 실행되는 activity
     */
    public static void dispatchLocalPush(@NonNull NPAccount npAccount, @NonNull Activity activity, String notificationJson) {
        // Builds a new NUINotification per call; this posted form passes true as the third
        // dispatch argument, while the Base64 form calls the two-argument dispatch.
        activity.runOnUiThread(() -> (new NUINotification()).dispatch(activity, notificationJson, true));

    }

    /**
     * Base64로 인코딩된 Local Push Notification 예약 발송
     * @param activity UI에 실행되는 activity
     */

    public static void dispatchLocalPushWithEncodedFullBase64(@NonNull NPAccount npAccount, @NonNull Activity activity, String notificationJson) {
        // Decodes the Base64 text on the calling thread and dispatches there too, without
        // runOnUiThread.
        notificationJson = NXPStringUtil.base64DecodeStr(notificationJson);
        (new NUINotification()).dispatch(activity, notificationJson);

    }

    /**
     * Local Push Notification 예약 발송
     * @param activity UI에 실행되는 activity
     */
    public static void dispatchLocalPushList(@NonNull NPAccount npAccount, @NonNull Activity activity, String notificationListJson) {
        // List form of dispatchLocalPush, also posted and also passing true.
        activity.runOnUiThread(() -> (new NUINotification()).dispatchList(activity, notificationListJson, true));

    }

    /**
     * Base64로 인코딩된 Local Push Notification 예약 발송
     * @param activity UI에 실행되는 activity
     */

    public static void dispatchLocalPushListWithEncodedFullBase64(@NonNull NPAccount npAccount, @NonNull Activity activity, String notificationListJson) {

        // Decodes and dispatches on the calling thread with the two-argument dispatchList.
        notificationListJson = NXPStringUtil.base64DecodeStr(notificationListJson);
        (new NUINotification()).dispatchList(activity, notificationListJson);

    }

    /**
     * Local Push Notification 예약 취소
     * @param activity UI에 실행되는 activity
     */
    public static void cancelLocalPush(@NonNull NPAccount npAccount, @NonNull Activity activity, int pid) {
        // pid identifies one scheduled notification to cancel.
        activity.runOnUiThread(() -> (new NUINotification()).cancel(activity, pid));

    }

    /**
     * Local Push Notification 예약 취소
     * @param activity UI에 실행되는 activity
     */

    public static void cancelLocalPushList(@NonNull NPAccount npAccount, @NonNull Activity activity, String notificationIDsList) {
        activity.runOnUiThread(() -> {
            // Logs the raw id list before parsing.
            ToyLog.d("notificationIDs : " + notificationIDsList);
            // Parsed as ArrayList<Integer>; for example "[3,7]" gives a list holding 3 and 7.
            List<Integer> numbers = NXPJsonUtil.fromObject(notificationIDsList, new TypeToken<ArrayList<Integer>>() {
            }.getType());
            ToyLog.d("notificationIDs : " + numbers.toString());
            // Copied into an int array because this cancel call takes int[]; each Integer is
            // unboxed in order, so [3,7] becomes {3, 7}.
            int[] intArray = new int[numbers.size()];
            for (int i = 0; i < numbers.size(); ++i) {
                intArray[i] = numbers.get(i);
            }
            (new NUINotification()).cancel(activity, intArray);
        });
    }

    /**
     * Local Push Notification 모든 예약 취소
     * @param activity UI에 실행되는 activity
     */
    public static void cancelAllLocalPush(@NonNull NPAccount npAccount, @NonNull Activity activity) {
        activity.runOnUiThread(() -> (new NUINotification()).cancelAll(activity));

    }

    public static String getCountryLetterCode(@NonNull NPAccount account) {
        // Synchronous getter; getLocaleLetterCode below works the same way for the locale.
        return account.getCountryLetterCode();
    }

    public static void loadLocatedCountry(@NonNull NPAccount account, NPListener listener) {
        account.loadLocatedCountry(listener);
    }

    public static void getPublicIP(@NonNull NPAccount account, Activity activity, NPListener listener) {
        // Posted, though only the listener reaches getPublicIP.
        activity.runOnUiThread(() -> account.getPublicIP(listener));
    }

    public static String getLocaleLetterCode(@NonNull NPAccount account) {
        return account.getLocaleLetterCode();
    }

    public static int getLoginType(@NonNull NPAccount account) {
        // Returns the login type as an int directly.
        return account.getLoginType();
    }

    public static void getAdvertisingId(@NonNull NPAccount account, NPListener listener) {
        account.getAdvertisingId(listener);
    }

    public static void getAppSetId(@NonNull NPAccount account, NXPToyIDFVListener listener) {
        account.getAppSetID(listener);
    }

    public static void getDeviceNotificationStatus(@NonNull NPAccount account, Activity activity, NXPDeviceNotificationStatusListenerForEngine listener) {
        activity.runOnUiThread(() -> {
            // Adapts the account's status object to the engine listener by passing only
            // status.getCode(), so the caller sees an int.
            account.getDeviceNotificationStatus(activity, status -> listener.onResult(status.getCode()));
        });
    }

    public static void openDeviceNotificationSettings(@NonNull NPAccount account, Activity activity, NXPDeviceNotificationStatusListenerForEngine listener) {
        activity.runOnUiThread(() -> {
            // Same int adaptation for the result of opening the settings screen.
            account.openDeviceNotificationSettings(activity, status -> listener.onResult(status.getCode()));
        });
    }

    public static void verifyParentalIdentity(@NonNull NPAccount account, Activity activity, NPVerifyParentalIdentityListener listener) {
        // Not posted; the activity is passed on the calling thread.
        account.verifyParentalIdentity(activity, listener);
    }

    public static void setNgsDetect(@NonNull NPAccount account, @NonNull NPNgsListener listener) {
        account.setNgsDetect(listener);
    }

    public static void connectKakao(@NonNull NPAccount account, final Activity activity, final NXPKakaoConnectionListener listener) {
        // Delegates to the seven-argument connectKakao with null cacheKey, connectType, options
        // and game-meta listener; the null options string leaves opt null there.
        connectKakao(account, activity, null, null, null, null, listener);
    }

    public static void createKakaoGuildChat(@NonNull NPAccount account, final Activity activity, final String guildId, final String encodedGuildName, final String encodedDescription, final String imageUrl, final String memberLimit, final String encodedNickname, final String profileUrl, final NXPCreateKakaoGuildChatListener listener) {
        // Guild name, description and nickname arrive Base64-encoded and are decoded here;
        // guildId, imageUrl, memberLimit and profileUrl are forwarded as given.
        activity.runOnUiThread(() -> account.createKakaoGuildChat(activity, guildId, NXPStringUtil.base64DecodeStr(encodedGuildName), NXPStringUtil.base64DecodeStr(encodedDescription), imageUrl, memberLimit, NXPStringUtil.base64DecodeStr(encodedNickname), profileUrl, listener));
    }

    public static void joinKakaoGuildChat(@NonNull NPAccount account, final Activity activity, final String guildId, final String nickname, final String clientInfo, final String message, final NPListener listener) {
        // Only nickname is Base64-decoded; clientInfo and message are forwarded as given.
        activity.runOnUiThread(() -> account.joinKakaoGuildChat(activity, guildId, NXPStringUtil.base64DecodeStr(nickname), clientInfo, message, listener));
    }

    public static void updateKakaoGuildChatProfile(@NonNull NPAccount account, final Activity activity, final String guildId, final String chatId, final String nickname, final String profileUrl, final NPListener listener) {
        // Only chatId is Base64-decoded; nickname and profileUrl pass through unchanged.
        activity.runOnUiThread(
                () -> account.updateKakaoGuildChatProfile(activity, guildId, NXPStringUtil.base64DecodeStr(chatId), nickname, profileUrl, listener)
        );
    }

    public static void sendKakaoGuildChatTemplateMessage(@NonNull NPAccount account, final Activity activity, final String guildId, final String userId, final String templateArgsEncodedFullBase64, final String templateJson, final NPListener listener) {
        activity.runOnUiThread(() -> {
            // Stays null when the argument is empty or fails to decode and parse, and null is then
            // forwarded.
            Map<String, String> templateArgs = null;
            Type targetType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
            if (NXPStringUtil.isNotEmpty(templateArgsEncodedFullBase64)) {
                try {
                    // The argument is decoded from Base64 first, then parsed as a
                    // Map<String,String>.
                    templateArgs = NXPJsonUtil.fromObject(NXPStringUtil.base64DecodeStr(templateArgsEncodedFullBase64), targetType);
                } catch (Exception e) {
                    ToyLog.dd(e.toString());
                }
            }
            account.sendKakaoGuildChatTemplateMessage(activity, guildId, userId, templateArgs, templateJson, listener);
        });
    }

    public static void sendKakaoGuildChatFeedMessage(@NonNull NPAccount account, final Activity activity, final String guildId, final String userId, final String successTemplateJson, final String failTemplateJson, final NPListener listener) {
        // Only userId is Base64-decoded; both template JSON strings pass through raw.
        activity.runOnUiThread(() -> account.sendKakaoGuildChatFeedMessage(activity, guildId, NXPStringUtil.base64DecodeStr(userId), successTemplateJson, failTemplateJson, listener));
    }

    public static void deleteKakaoGuildChat(@NonNull NPAccount account, final Activity activity, final String genre, final String kind, final NPListener npListener) {
        // genre and kind are forwarded unchanged; leaveKakaoGuildChat and removeKakaoGuildChatUser
        // take the same pair.
        activity.runOnUiThread(() -> account.deleteKakaoGuildChat(activity, genre, kind, npListener));
    }

    public static void leaveKakaoGuildChat(@NonNull NPAccount account, final Activity activity, final String genre, final String kind, final NPListener npListener) {
        activity.runOnUiThread(() -> account.leaveKakaoGuildChat(activity, genre, kind, npListener));
    }

    public static void removeKakaoGuildChatUser(@NonNull NPAccount account, final Activity activity, final String genre, final String kind, final String targetInvitee, final NPListener npListener) {
        activity.runOnUiThread(() -> account.removeKakaoGuildChatUser(activity, genre, kind, targetInvitee, npListener));
    }

    public static boolean setServiceKey(@NonNull NPAccount account, String serviceKey) {
        // Returns the account's boolean for the new service key directly.
        return account.setServiceKey(serviceKey);
    }

    public static void getKakaoUserInfo(@NonNull NPAccount account, Activity activity, NXPKakaoUserInfoListener listener) {
        activity.runOnUiThread(() -> account.getKakaoUserInfo(activity, listener));
    }

    public static void getKakaoConnectionStatus(@NonNull NPAccount account, Activity activity, NXPKakaoConnectionStatusListener listener) {
        activity.runOnUiThread(() -> account.getKakaoConnectionStatus(activity, listener));
    }

    public static void showKakaoMessageSettings(@NonNull NPAccount account, Activity activity, NXPKakaoMessageSettingsListener listener) {
        activity.runOnUiThread(() -> account.showKakaoMessageSettings(activity, listener));
    }

    public static void sendKakaoInviteMessage(@NonNull NPAccount account, Activity activity, final String inviteJson, final String templateArgsEncodedFullBase64, final NPListener listener) {
        activity.runOnUiThread(() -> {
            // Starts as an empty map here, unlike the template-message call which starts with
            // null, so an empty argument or a parse failure gives an empty map rather than null.
            Map<String, String> templateArgs = new HashMap<>();
            Type targetType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
            if (NXPStringUtil.isNotEmpty(templateArgsEncodedFullBase64)) {
                try {
                    templateArgs = NXPJsonUtil.fromObject(NXPStringUtil.base64DecodeStr(templateArgsEncodedFullBase64), targetType);
                } catch (Exception e) {
                    ToyLog.dd(e.toString());
                }
            }
            account.sendKakaoInviteMessage(activity, inviteJson, templateArgs, listener);
        });
    }

    public static String getKakaoOptions(@NonNull NPAccount account) {
        NXPKakaoOptions options = account.getKakaoOptions();
        // Defaults to an empty string, so a serialization failure returns "" instead of throwing.
        String json = "";
        try{
            json = NXPJsonUtil.toJsonString(options);
        }catch (Exception e){
            ToyLog.dd(e.toString());
        }
        return json;
    }

    public static void setKakaoOptions(@NonNull NPAccount account, final String json) {
        NXPKakaoOptions options = null;
        try {
            // A thrown exception is logged and options stays null.
            options = NXPJsonUtil.fromObject(json, NXPKakaoOptions.class);
        } catch (Exception e) {
            ToyLog.dd(e.toString());
        }
        // A null result leaves the current options untouched, since setKakaoOptions is called only
        // with a parsed value.
        if (options != null) {
            account.setKakaoOptions(options);
        }
    }

    public static void disconnectKakao(@NonNull NPAccount account, final Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> account.disconnectKakao(activity, listener));
    }

    public static boolean isKakaoConnectionSupported(@NonNull NPAccount account) {
        return account.isKakaoConnectionSupported();
    }

    public static void openKakaoTalkChattingTab(@NonNull NPAccount account, Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> account.openKakaoTalkChattingTab(activity, listener));
    }

    public static void openStore(@NonNull NPAccount account, @NonNull Activity activity) {
        // Runs on the calling thread with the application context.
        account.openStore(activity.getApplicationContext());
    }

    public static void openPaymentMethodsManagement(@NonNull NPAccount account, Activity activity) {
        activity.runOnUiThread(() -> account.openPaymentMethodsManagement(activity));
    }

    public static void openSubscriptionManagement(@NonNull NPAccount account, Activity activity, String productId) {
        // productId is forwarded as given.
        activity.runOnUiThread(() -> account.openSubscriptionManagement(activity, productId));
    }

    public static void getOoapEntitlements(@NonNull NPAccount account, @NonNull Activity activity, String request, NPGetOoapEntitlementsListener listener) {
        activity.runOnUiThread(() -> {
            try {
                NPGetOoapEntitlementsInfo ooapEntitlementsInfo = NXPJsonUtil.fromObject(request, NPGetOoapEntitlementsInfo.class);
                // A null parse result is replaced by a default NPGetOoapEntitlementsInfo; a thrown
                // exception is only logged and the listener is not called.
                account.getOoapEntitlements(ooapEntitlementsInfo == null ? new NPGetOoapEntitlementsInfo() : ooapEntitlementsInfo, listener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
        });
    }

    public static void deliverOoapEntitlement(@NonNull NPAccount account, @NonNull Activity activity, String request, NPDeliverOoapEntitlementListener listener) {
        activity.runOnUiThread(() -> {
            try {
                NPDeliverOoapEntitlementInfo ooapEntitlementInfo = NXPJsonUtil.fromObject(request, NPDeliverOoapEntitlementInfo.class);
                // Same pattern: null becomes a default NPDeliverOoapEntitlementInfo, and
                // exceptions are logged.
                account.deliverOoapEntitlement(ooapEntitlementInfo == null ? new NPDeliverOoapEntitlementInfo() : ooapEntitlementInfo, listener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
        });
    }

    public static boolean isAuthCrashError(@NonNull NPAccount account, int statusCode) {
        // Passes the int status code to the account and returns its verdict directly.
        return account.isAuthCrashError(statusCode);
    }

    public static void getNgsmToken(@NonNull NPAccount npAccount, @NonNull NXPGetNgsmTokenListener listener) {
        npAccount.getNgsmToken(listener);
    }


    public static void showTrustedDeviceSettings(@NonNull NPAccount account, @NonNull Activity activity, @NonNull NXPTrustedDeviceSettingsListener listener) {
        activity.runOnUiThread(() -> account.showTrustedDeviceSettings(activity, listener));
    }

    public static void getTrustedDeviceStatus(@NonNull NPAccount account, @NonNull NXPTrustedDeviceStatusListener listener) {
        account.getTrustedDeviceStatus(listener);
    }

    public static int getAuthenticationEnvironment(@NonNull NPAccount account) {
        // Returns the environment as its int value for the caller.
        return account.getAuthenticationEnvironment().getValue();
    }


    public static void showInAppAccountDialog(@NonNull NPAccount npAccount, @NonNull Activity activity, NPInAppLoginListener listener) {
        activity.runOnUiThread(() -> npAccount.showInAppAccountDialog(activity, listener));
    }

    public static void getKakaoFriends(@NonNull NPAccount npAccount, @NonNull Activity activity, NXPKakaoFriendsListener listener) {
        // Posted, though only the listener reaches getKakaoFriends.
        activity.runOnUiThread(() -> npAccount.getKakaoFriends(listener));
    }

    public static boolean setInAppAccountDisplayName(@NonNull NPAccount npAccount, String displayName) {
        return npAccount.setInAppAccountDisplayName(displayName);
    }


    public static void setOutOfAppPurchasesObserver(@NonNull NPAccount npAccount, @NonNull Activity activity, NXPBillingOutOfAppPurchasesObserver observer) {
        // Registration is posted to the UI thread; the observer is forwarded as given.
        activity.runOnUiThread(() -> npAccount.setOutOfAppPurchasesObserver(observer));
    }

    public static void setNexonAnalyticsDevLogLevel(@NonNull NPAccount npAccount, int logLevel, NPAnalyticsListener listener) {
        npAccount.setNexonAnalyticsDevLogLevel(logLevel, listener);
    }

    public static void setOptions(@NonNull NPAccount npAccount, String json) {
        try {
            NXPOptions options = NXPJsonUtil.fromObject(json, NXPOptions.class);
            // Any parse result, null included, is passed to setOptions; only a thrown exception
            // skips the call.
            npAccount.setOptions(options);
        } catch (Exception e) {
            ToyLog.dd(e.toString());
        }
    }

    public static String getOptions(@NonNull NPAccount npAccount) {
        NXPOptions options = npAccount.getOptions();
        // Serializes the current options to JSON on the calling thread; unlike getKakaoOptions, no
        // try block wraps it.
        return NXPJsonUtil.toJsonString(options);
    }

    public static void showUserConsentPopup(@NonNull NPAccount npAccount, @NonNull Activity activity, String json, NXPUserConsentStateListener listener) {
        // Not posted; json is forwarded raw.
        npAccount.showUserConsentPopup(activity, json, listener);
    }

    public static void recoverUser(@NonNull NPAccount npAccount, @NonNull Activity activity, NPListener npListener) {
        activity.runOnUiThread(() -> npAccount.recoverUser(activity, npListener));
    }

    public static void verifyRealNameForNexonMembership(@NonNull NPAccount npAccount, @NonNull Activity activity, NPListener npListener) {
        activity.runOnUiThread(() -> npAccount.verifyRealNameForNexonMembership(activity, npListener));
    }

    public static void unregisterNexonMembership(@NonNull NPAccount npAccount, @NonNull Activity activity, NPListener npListener) {
        activity.runOnUiThread(() -> npAccount.unregisterNexonMembership(activity, npListener));
    }

    public static void sendNXLog(@NonNull NPAccount npAccount, String type, String message, NPAnalyticsListener listener){
        npAccount.sendNXLog(type, message, listener);
    }

    public static void setNexonAnalyticsUserInfo(@NonNull NPAccount npAccount, String key, String value){
        npAccount.setNexonAnalyticsUserInfo(key, value);
    }

    public static void checkPurchasableItem(@NonNull NPAccount npAccount, @NonNull Activity activity, String params, NXPBillingCheckPurchasableItemListener listener){
        // params is a raw string; the activity only selects the UI thread.
        activity.runOnUiThread(() -> npAccount.checkPurchasableItem(params, listener));
    }

    public static void getCommunityAlarmInfo(@NonNull NPAccount npAccount, NXPCommunityAlarmInfoListener listener) {
        npAccount.getCommunityAlarmInfo(listener);
    }

    public static void connectKakao(@NonNull NPAccount npAccount, final Activity activity, String cacheKey, String connectType, String options, NXPGameMetaInfoListener listener, final NXPKakaoConnectionListener npKakaoConnectionListener) {
        activity.runOnUiThread(() -> {
            // opt stays null when options is empty or unparseable.
            Map<String, String> opt = null;
            Type targetType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
            if (NXPStringUtil.isNotEmpty(options)) {
                try {
                    opt = NXPJsonUtil.fromObject(options, targetType);
                } catch (Exception e) {
                    ToyLog.dd(e.toString());
                }
            }
            // The NXPGameMetaInfoListener and the connection listener are both handed to the
            // account.
            npAccount.connectKakao(activity, cacheKey, connectType, opt, listener, npKakaoConnectionListener);
        });
    }

    public static void showQRCode(@NonNull NPAccount npAccount, @NonNull Activity activity, String npQRCodeInfo, NPListener npListener) {
        activity.runOnUiThread(() -> {
            JsonObject jsonObject;
            NPQRCodeInfo QrCodeInfo = null;
            NPQRCodeInfo.NPQRCodeType qrCodeType;
            try {
                // fromJsonString yields a JsonObject; if it returns null, QrCodeInfo stays null
                // and showQRCode is still called with null.
                jsonObject = NXPJsonUtil.fromJsonString(npQRCodeInfo);
                if (jsonObject != null) {
                    // qrCodeType 2 selects the NPACode label; any other value, or a missing key
                    // (default -1), selects URLWithNPACode. For example {"qrCodeType":1} gives
                    // URLWithNPACode.
                    String NPQRCodeTypeString = NXPJsonUtil.getIntOrElse(jsonObject, "qrCodeType", -1) == 2 ? "NPQRCodeType.NPACode" : "NPQRCodeType.URLWithNPACode";
                    // The label string is compared again to choose the matching singleton
                    // INSTANCE.
                    if (NPQRCodeTypeString.equals("NPQRCodeType.URLWithNPACode")) {
                        qrCodeType = NPQRCodeInfo.NPQRCodeType.URLWithNPACode.INSTANCE;
                    } else {
                        qrCodeType = NPQRCodeInfo.NPQRCodeType.NPACode.INSTANCE;
                    }
                    String linkUrl = NXPJsonUtil.getStringFromJsonObject(jsonObject, "linkUrl");
                    String title = NXPJsonUtil.getStringFromJsonObject(jsonObject, "title");
                    String iconUrl = NXPJsonUtil.getStringFromJsonObject(jsonObject, "iconUrl");
                    // Empty title and iconUrl become null; linkUrl is kept even when empty.
                    if (title.isEmpty()) {
                        title = null;
                    }
                    if (iconUrl.isEmpty()) {
                        iconUrl = null;
                    }
                    QrCodeInfo = new NPQRCodeInfo(qrCodeType, linkUrl, title, iconUrl);
                }
                // Inside the try, so a throw from parsing or from showQRCode is debug-logged.
                npAccount.showQRCode(activity, QrCodeInfo, npListener);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
        });
    }

    public static void showCommunity(@NonNull NPAccount npAccount, @NonNull Activity activity, NPBannerClickListener npBannerClickListener, NPCloseListener npCloseListener, final NPListener npRequestListener) {
        activity.runOnUiThread(() -> {
            npAccount.showCommunity(activity, npBannerClickListener, npCloseListener, npRequestListener);
        });
    }

    public static void showCommunity(@NonNull NPAccount npAccount, @NonNull Activity activity, String json, NPBannerClickListener npBannerClickListener, NPCloseListener npCloseListener, final NPListener npRequestListener) {
        activity.runOnUiThread(() -> {
            // Starts as an empty map so a parse failure still opens the community, with no
            // options.
            Map<String, String> options = new HashMap();
            Type targetType = TypeToken.getParameterized(Map.class, String.class, String.class).getType();
            try {
                options = NXPJsonUtil.fromObject(json, targetType);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
            npAccount.showCommunity(activity, options, npBannerClickListener, npCloseListener, npRequestListener);
        });

    }

    public static void getSmsEnabled(@NonNull NPAccount npAccount, Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> {
            npAccount.getSmsEnabled(activity, listener);
        });

    }

    public static void showPushMenu(@NonNull NPAccount npAccount, Activity activity, NPListener listener) {
        activity.runOnUiThread(() -> npAccount.showPushMenu(activity, listener));
    }

    public static void requestPermissions(@NonNull NPAccount npAccount, @NonNull Activity activity, String permissionsJson, int requestCode, String explanation, NPRuntimePermissionListenerJNISupport listener) {
        activity.runOnUiThread(() -> {
            // Stays an empty array when permissionsJson fails to parse or toArray throws.
            String[] permissions = new String[0];
            Type targetType = TypeToken.getParameterized(List.class, String.class).getType();
            try {
                List<String> permissionList = NXPJsonUtil.fromObject(permissionsJson, targetType);
                permissions = permissionList.toArray(new String[0]);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
            // The account's three-value callback is repackaged into one
            // NXToyRuntimePermissionResultExt, filling its ResultSet with the grant results,
            // permissions and request code before calling listener.onResult.
            npAccount.requestPermissions(activity, permissions, requestCode, explanation, (resultRequestCode, resultPermissions, grantResults) -> {
                NXToyRuntimePermissionResultExt resultExt = new NXToyRuntimePermissionResultExt();
                NXToyRuntimePermissionResultExt.ResultSet result = resultExt.result;
                result.grantResults = grantResults;
                result.permissions = resultPermissions;
                result.requestCode = resultRequestCode;
                listener.onResult(resultExt);
            });
        });
    }

    public static void requestPermissions(@NonNull NPAccount npAccount, @NonNull Activity activity, String permissionInfoJson, int requestCode, NPRuntimePermissionListenerJNISupport listener) {
        activity.runOnUiThread(() -> {
            // Starts with a default NPRequestPermissionInfo; if fromObject throws, that default is
            // what gets sent.
            NPRequestPermissionInfo permissionInfo = new NPRequestPermissionInfo();
            try {
                permissionInfo = NXPJsonUtil.fromObject(permissionInfoJson, NPRequestPermissionInfo.class);
            } catch (Exception e) {
                ToyLog.dd(e.toString());
            }
            // Same repackaging as the other requestPermissions overload.
            npAccount.requestPermissions(activity, permissionInfo, requestCode, (resultRequestCode, resultPermissions, grantResults) -> {
                NXToyRuntimePermissionResultExt resultExt = new NXToyRuntimePermissionResultExt();
                NXToyRuntimePermissionResultExt.ResultSet result = resultExt.result;
                result.grantResults = grantResults;
                result.permissions = resultPermissions;
                result.requestCode = resultRequestCode;
                listener.onResult(resultExt);
            });
        });
    }

    public static void getCloudSave(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String key, @NonNull NPGetCloudSaveListener listener) {
        // The cloud-save calls hand the application context to the account and post to the UI
        // thread.
        activity.runOnUiThread(() -> npAccount.getCloudSave(activity.getApplicationContext(), key, listener));
    }

    public static void getCloudSaveList(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull NPGetCloudSaveListListener listener) {
        activity.runOnUiThread(() -> npAccount.getCloudSaveList(activity.getApplicationContext(), listener));
    }

    public static void putCloudSave(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String key, @NonNull String encodedData, @Nullable NPPutCloudSaveListener listener) {
        // encodedData is Base64-decoded on the calling thread before posting, so the account
        // receives the decoded text.
        String data = NXPStringUtil.base64DecodeStr(encodedData);
        activity.runOnUiThread(() -> npAccount.putCloudSave(activity.getApplicationContext(), key, data, listener));
    }

    public static void deleteCloudSave(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String key, @Nullable NPDeleteCloudSaveListener listener) {
        activity.runOnUiThread(() -> npAccount.deleteCloudSave(activity.getApplicationContext(), key, listener));
    }

    public static void registerForWiFiConnectedNotification(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull String json, long delay) {
        // Not posted; json and delay (a long) pass through.
        npAccount.registerForWiFiConnectedNotification(activity.getApplicationContext(), json, delay);
    }

    public static void registerInstantMessage(@NonNull NPAccount npAccount, @NonNull String json, @Nullable NPInstantMessageListener listener) {
        // Runs on the calling thread; json is forwarded raw.
        npAccount.registerInstantMessage(json, listener);
    }

    public static void subscribeInstantMessage(@NonNull NPAccount npAccount, @NonNull String topicsJson) {
        try {
            // Topics arrive as a JSON string array, for example ["news","event"] becomes a
            // two-element list; a parse exception is logged and no subscription is made.
            List<String> topics = NXPJsonUtil.fromObject(topicsJson, TypeToken.getParameterized(List.class, String.class).getType());
            npAccount.subscribeInstantMessage(topics);
        } catch (Exception e) {
            ToyLog.dd(e.toString());
        }
    }

    public static void unsubscribeInstantMessage(@NonNull NPAccount npAccount, @NonNull String topicsJson) {
        try {
            // Mirror of subscribeInstantMessage for removal, with the same logging on failure.
            List<String> topics = NXPJsonUtil.fromObject(topicsJson, TypeToken.getParameterized(List.class, String.class).getType());
            npAccount.unsubscribeInstantMessage(topics);
        } catch (Exception e) {
            ToyLog.dd(e.toString());
        }
    }

    public static void uploadScreenshot(@NonNull NPAccount npAccount, @NonNull Activity activity, @NonNull byte[] imageData, @Nullable String json, @NonNull NPListener listener) {
        activity.runOnUiThread(() -> {
            try {
                // json is read as a raw Map, so each field is cast to String; a non-string value
                // throws ClassCastException and the upload is not started.
                Map<?, ?> screenshotParams = NXPJsonUtil.fromObject(json, Map.class);
                // mediaType is a MIME type string mapped through NPMediaType.fromMimeType.
                NPMediaType mediaType = NPMediaType.fromMimeType((String) screenshotParams.get("mediaType"));
                String id = (String) screenshotParams.get("id");
                String title = (String) screenshotParams.get("title");
                String situation = (String) screenshotParams.get("situation");
                String location = (String) screenshotParams.get("location");
                // imageData and mediaType go to the Builder constructor; id, title, situation and
                // location are set through builder steps.
                NPUploadScreenshotInfo screenshotInfo = new NPUploadScreenshotInfo.Builder(imageData, mediaType).id(id).title(title).situation(situation)
                        .location(location).build();
                npAccount.uploadScreenshot(activity.getApplicationContext(), screenshotInfo, listener);
            } catch (Exception e) {
                // Any failure here only prints a stack trace; the listener is not called from this
                // method.
                e.printStackTrace();
            }
        });
    }

    public static String getToySampleArenaSignUpUrl() {
        // Takes no account; the value comes from NUIArenaUtil.
        return NUIArenaUtil.getSignUpURL();
    }

    @NonNull
    public static String getToySampleServerUrl() {
        // Reads the server URL for ServerType.GameStamp from the application config singleton.
        return NXPApplicationConfigManager.getInstance()
                .getServerURL(NXPApplicationConfigInterface.ServerType.GameStamp);
    }

    public static String getToySampleUUID2() {
        // Reads uuid2 from the common preference singleton.
        return NXPCommonPreferenceController.getInstance().getUuid2();
    }

    public static String getToySampleUserArenaRegion() {
        // String.valueOf turns the stored region into text for the caller.
        return String.valueOf(NXPCommonPreferenceController.getInstance().getUserArenaRegion());
    }

    /**
     * json 파라미터를 Map으로 변환한다.
     * 객체 형식 또는 [[키 목록], [값 목록]] 형식의 배열을 지원한다.
     */
    public static Map<String, Object> convertParamToMap(String paramJson) {
        // Null or empty input returns null rather than an empty map, and callers pass that null
        // straight to the account.
        if (NXPStringUtil.isNullOrEmpty(paramJson)) {
            return null;
        }
        // Parsed as a generic JsonElement first so the array and object shapes can be told apart.
        JsonElement element = NXPJsonUtil.fromObject(paramJson, JsonElement.class);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Array shape: element 0 is the key list and element 1 the value list, matched by index.
        if (element.isJsonArray()) {
            JsonArray pair = element.getAsJsonArray();
            // Anything but exactly two inner elements is rejected, so [["a"]] or [["a"],[1],[2]]
            // return null.
            if (pair.size() != 2) {
                return null;
            }
            JsonArray keys = NXPJsonUtil.INSTANCE.asJsonArray(pair.get(0));
            JsonArray values = NXPJsonUtil.INSTANCE.asJsonArray(pair.get(1));
            // A key list that asJsonArray reports as null, or an empty one, returns null; a null
            // value list is allowed and gives valueCount 0.
            if (keys == null || keys.isEmpty()) {
                return null;
            }
            // LinkedHashMap keeps the key order of the input.
            Map<String, Object> params = new LinkedHashMap<>();
            int keyCount = keys.size();
            int valueCount = values == null ? 0 : values.size();
            // Trace for [["a","b","c"],[1,"x"]]: keyCount 3 and valueCount 2, so a gets the parsed
            // 1, b gets "x" and c gets "".
            for (int i = 0; i < keyCount; i++) {
                JsonElement key = keys.get(i);
                // Keys that isStringPrimitive rejects are skipped, but i still advances, so later
                // keys stay paired with the value at their own position.
                if (NXPJsonUtil.INSTANCE.isStringPrimitive(key)) {
                    // 값이 부족한 키는 빈 문자열로 채운다.
                    params.put(key.getAsString(), i < valueCount ? NXPJsonUtil.fromObject(values.get(i), Object.class) : "");
                }
            }
            // If every key was skipped the result is null, not an empty map.
            return params.isEmpty() ? null : params;
        }
        if (element.isJsonObject()) {
            // Object shape: parsed into a LinkedHashMap<String,Object>, keeping member order.
            return (Map<String, Object>) NXPJsonUtil.fromObject(element, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        }
        // Any other JSON value, such as a bare number or string, returns null.
        return null;
    }

    /**
     * Mirror of the JSON accepted by showWeb: field names are the keys, except inSignSSO, which is
     * read from "insignSSO".
     */
    private static class NXPWebInfoBridge{
        private String url;
        private boolean titleBar;
        private String title;
        private String postData;
        private boolean eventWeb;
        private Map<String,String> headers;
        /**
         * Final and set in the constructor, so a bridge starts with an empty action list.
         */
        private final List<NXPSchemeAction> schemeActions;
        @SerializedName("insignSSO")
        private boolean inSignSSO;
        private String completionUrl;


        private NXPWebInfoBridge(){
            schemeActions = new ArrayList<>();
        }

        /**
         * Builds an NXPWebInfo from url and sets each remaining bridge field on it, so showWeb
         * sees the JSON's values.
         */
        protected NXPWebInfo convertWebInfoBridgeToWebInfo(){
            NXPWebInfo webInfo  = new NXPWebInfo(url);
            webInfo.setTitleBar(titleBar);
            webInfo.setTitle(title);
            webInfo.setPostData(postData);
            webInfo.setEventWeb(eventWeb);
            webInfo.setHeaders(headers);
            webInfo.setSchemeActions(schemeActions);
            webInfo.setCompletionUrl(completionUrl);
            webInfo.setInSignSSO(inSignSSO);
            return webInfo;
        }
    }

}
