/*
 * Wraps the LINE SDK behind the app's sign-in plugin contract: login, token lookup, profile
 * lookup, connection checks and logout. `login` registers a result callback, then starts the LINE
 * login activity; the returned intent is mapped to an error code and a Bundle of id, token and
 * email. Network-bound calls (`verifyToken`, `getUserInfo`, `logout`) each run on a fresh thread
 * and report through `dispatchAuthResult`, which posts to the main thread. The cached
 * `currentAccessToken` and the email stored in SharedPreferences are the shared state: login sets
 * both, and `clearUserInfo` resets both on any failure.
 */
package com.callalin.platform.auth.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineIdToken;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.api.a;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.linecorp.linesdk.f_2;
import com.linecorp.linesdk.g_2;
import com.linecorp.linesdk.p;
import com.callalin.core_ktx.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.log.constant.NXPIntegrationTestCode;
import com.callalin.core_ktx.core.utils.NXPActivityUtil;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.platform.auth.NXPOAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.core_ktx.core.android.NXPActivityResultManager;

import java.util.Arrays;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPLine extends NPAuthPlugin implements NXPSignIn, NXPOAuth {
	public static final String SERVICE_NAME = "line";
	/**
	 * The same value registers the result callback and starts the login activity, so the two must
	 * stay equal for the result to be routed back here.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 94000;

	private static final String LINE_OAUTH_PREF_NAME = "nxpLINEPreference";
	/**
	 * Email is only available from the ID token at login, so it is persisted here for
	 * `getUserInfo`, which fetches only a profile.
	 */
	private static final String EMAIL_PREF_KEY_NAME = "nxpLINESignInEmailKey";

	private final NXPActivityResultManager activityResultManager = NXPActivityResultManager.getInstance();
	private final String loginChannelId;

	@NonNull
	private final a lineApiClient;
	@NonNull
	private final SharedPreferences preferences;

	/**
	 * Set by successful login, `getAccessToken` and `getUserInfo`, and cleared by `clearUserInfo`;
	 * `isConnected` reads only this field.
	 */
	private String currentAccessToken;

	/**
	 * Throws when the configured channel id fails the isNull check, so a missing config fails at
	 * construction rather than at login.
	 */
	public NXPLine(Context context) {
		super(context);

		preferences = context.getSharedPreferences(LINE_OAUTH_PREF_NAME, Context.MODE_PRIVATE);
		loginChannelId = NXPApplicationConfigManager.getInstance().getLineLoginChannelId();
		if (NXPStringUtil.isNull(loginChannelId)) {
			throw new IllegalArgumentException("LINE Login ChannelId CHECK!");
		}
		ToyLog.it(NXPIntegrationTestCode.ActivateLine, "NXPLine(Context), LineLoginChannelId:"+ loginChannelId);

		lineApiClient = new LineApiClientBuilder(context, loginChannelId).build();
	}

	/**
	 * Verifies the token remotely first; only on success is the current token read and returned
	 * under KEY_ACCESSTOKEN.
	 */
	@Override
	public void getAccessToken(final Context context, final NPAuthListener listener) {
		if (listener == null) {
			ToyLog.d("listener parameter is null");
			return;
		}

		verifyToken(new VerifyTokenResponseCallback() {
			@Override
			public void onSuccess() {
				// Runs on the worker thread started by `verifyToken`, so this blocking call stays
				// off the main thread.
				f_2<LineAccessToken> tokenResponse = lineApiClient.getCurrentAccessToken();
				if( tokenResponse.isSuccess() ) {
					currentAccessToken = tokenResponse.getResponseData().getTokenString();

					Bundle bundle = new Bundle();
					bundle.putString("KEY_ACCESSTOKEN", currentAccessToken);
					dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, bundle);

				} else {
					// Clearing makes `isConnected` report false and drops the stored email until
					// the next login.
					clearUserInfo();

					String errorMessage = String.format(
							"Failed to get access token. code:%s, error:%s.",
							tokenResponse.getResponseCode(),
							tokenResponse.getErrorData());
					dispatchAuthResult(listener,
							NXToyErrorCode.LINE_GET_TOKEN_FAILED.getCode(),
							errorMessage,
							null);
				}
			}

			@Override
			public void onFailure(int errorCode, String errorDetail) {
				dispatchAuthResult(listener, errorCode, errorDetail, null);
			}
		});
	}

	/**
	 * Answers synchronously on the caller's thread with code 90200, not through the main-thread
	 * dispatch.
	 */
	@Override
	public void getFriends(Context context, boolean isTaggable, NPAuthFriendsListener listener) {
		if (listener != null) {
			listener.onResult(90200, "not supported", false, null);
		}
	}

	@Override
	public int getProviderCode() {
		return NXToyLoginType.LoginTypeLine.getValue();
	}

	/**
	 * Skips `verifyToken`; both responses are fetched before either is checked, and a token
	 * failure is reported ahead of a profile failure.
	 */
	@Override
	public void getUserInfo(Context context, final NPAuthListener listener) {
		if (listener == null) {
			ToyLog.d("listener parameter is null");
			return;
		}

		startApiWorkerThread(() -> {
			f_2<LineAccessToken> tokenResponse = lineApiClient.getCurrentAccessToken();
			f_2<LineProfile> profileResponse = lineApiClient.getProfile();
			if (tokenResponse.isSuccess()) {
				if (profileResponse.isSuccess()) {
					LineProfile profile = profileResponse.getResponseData();
					currentAccessToken = tokenResponse.getResponseData().getTokenString();

					Bundle bundle = new Bundle();
					bundle.putString("KEY_ID", profile.getUserId());
					// Null if no login has stored an email, or after `clearUserInfo` removed it.
					bundle.putString("KEY_EMAIL", getEmail());
					bundle.putString("KEY_PERSON_NAME", profile.getDisplayName());
					// An absent picture URL becomes an empty string rather than null.
					bundle.putString("KEY_PICTURE_URL", profile.getPictureUrl() != null
							? profile.getPictureUrl().toString() : "");
					bundle.putString("KEY_ACCESSTOKEN", currentAccessToken);

					dispatchAuthResult(listener,
							NXToyErrorCode.SUCCESS.getCode(),
							"",
							bundle);
				} else {
					clearUserInfo();

					String errorMessage = String.format(
							"Failed to get profile. code:%s, error:%s.",
							profileResponse.getResponseCode(),
							profileResponse.getErrorData());
					dispatchAuthResult(listener,
							NXToyErrorCode.LINE_GET_PROFILE_FAILED.getCode(),
							errorMessage,
							null);
				}
			} else {
				clearUserInfo();

				String errorMessage = String.format(
						"Failed to get access token. code:%s, error:%s.",
						tokenResponse.getResponseCode(),
						tokenResponse.getErrorData());
				dispatchAuthResult(listener,
						NXToyErrorCode.LINE_GET_TOKEN_FAILED.getCode(),
						errorMessage,
						null);
			}
		});
	}

	/**
	 * Unlike `isConnected`, this checks the token remotely through `verifyToken` and clears local
	 * state on failure.
	 */
	@Override
	public void isConnect(Context context, final NPAuthListener listener) {
		verifyToken(new VerifyTokenResponseCallback() {
			@Override
			public void onSuccess() {
				dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, null);
			}

			@Override
			public void onFailure(int errorCode, String errorDetail) {
				dispatchAuthResult(listener, errorCode, errorDetail, null);
			}
		});
	}

	/**
	 * A purely local check: it stays true after a token is revoked elsewhere until some remote
	 * call fails and clears it.
	 */
	@Override
	public boolean isConnected() {
		return NXPStringUtil.isNotBlank(currentAccessToken);
	}

	@Override
	public void login(Activity activity, final NPAuthListener listener) {
		// Registered before the activity starts so the result cannot arrive with no callback
		// waiting.
		activityResultManager.registerActivityResultCallback(REQUEST_CODE_SIGN_IN, (requestCode, responseCode, data) -> {
			if (requestCode != REQUEST_CODE_SIGN_IN) {
				return;
			}

			Bundle authData = null;
			NXToyResult result = new NXToyResult();
			// Any non-OK result, such as the user backing out of the activity, is reported as
			// 90202 without reading the intent.
			if (responseCode != Activity.RESULT_OK) {
				dispatchAuthResult(listener,
						90202,
						"Illegal response.",
						null);
				return;
			}

			LineLoginResult loginResult = com.linecorp.linesdk.auth.a.getLoginResultFromIntent(data);
			g_2 code = loginResult.getResponseCode();
			switch (code) {
				case SUCCESS:
					LineCredential credential = loginResult.getLineCredential();
					LineProfile profile = loginResult.getLineProfile();
					LineIdToken idToken = loginResult.getLineIdToken();

					// All three objects are needed to build the Bundle; if any is missing,
					// authData stays null and an unknown-error code is reported.
					if (credential == null || profile == null || idToken == null) {
						result.errorCode = NXToyErrorCode.LINE_UNKNOWN_ERROR.getCode();
						result.errorDetail = "LINE Login failed due to internal error in LINE SDK.";

						String errorMessage = String.format(
								"LINE Login Result UNKNOWN ERROR : code:%s, credential:%s, profile:%s, lineIdToken:%s",
								code, credential, profile, idToken);
						ToyLog.e(errorMessage);
						break;
					}

					currentAccessToken = credential.getAccessToken().getTokenString();

					// Stored even when null, which overwrites any earlier email.
					String email = idToken.getEmail();
					setEmail(email);

					authData = new Bundle();
					authData.putString("KEY_ID", profile.getUserId());
					authData.putString("KEY_ACCESSTOKEN", currentAccessToken);
					authData.putString("KEY_EMAIL", email);
					break;

				// CANCEL and AUTHENTICATION_AGENT_ERROR are both reported as a user cancellation.
				case CANCEL:
				case AUTHENTICATION_AGENT_ERROR:
					LineApiError authAgentError = loginResult.getErrorData();
					result.errorCode = NXToyErrorCode.LINE_LOGIN_USER_CANCELED.getCode();
					result.errorDetail = String.format("LINE Login canceled by user. code:%s, error:%s.", code, authAgentError);
					break;

				case NETWORK_ERROR:
					LineApiError networkError = loginResult.getErrorData();
					result.errorCode = NXToyErrorCode.LINE_NETWORK_ERROR.getCode();
					result.errorDetail = "LINE Login failed due to network error.";

					String errorMessage = String.format(
							"LINE Login Result NETWORK ERROR : code:%s, error:%s", code, networkError);
					ToyLog.e(errorMessage);
					break;

				default:
					LineApiError error = loginResult.getErrorData();
					result.errorCode = NXToyErrorCode.LINE_LOGIN_FAILED.getCode();
					result.errorDetail = String.format("LINE Login failed. code:%s, error:%s.", code, error);

					String message = String.format("LINE Login Result FAILED ERROR : code:%s, error:%s", code, error);
					ToyLog.e(message);
					break;
			}

			// On the SUCCESS path `errorCode` is left at the `NXToyResult`'s initial value, and
			// authData is non-null only on that path.
			dispatchAuthResult(listener, result.errorCode, result.errorDetail, authData);
		});

		// Uses the application context, so the intent does not hold the activity; the activity is
		// only used to start it.
		Intent intent = com.linecorp.linesdk.auth.a.getLoginIntent(
				activity.getApplicationContext(),
				loginChannelId,
				new LineAuthenticationParams.c_2()
						.scopes(Arrays.asList(p.OPENID_CONNECT, p.PROFILE, p.OC_EMAIL))
						.build()
		);
		activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
	}

	@Override
	public void logout(Context context, NPAuthListener listener) {
		// Results from the logout call are not examined; success is dispatched whenever the calls
		// return, and a null listener is skipped.
		startApiWorkerThread(() -> {
			lineApiClient.logout();
			clearUserInfo();

			if (listener != null) {
				dispatchAuthResult(listener, NXToyErrorCode.SUCCESS.getCode(), null, null);
			}
		});
	}

	/**
	 * Does not issue a new token: it verifies the current one and returns it, so the result equals
	 * what `getAccessToken` yields.
	 */
	@Override
	public void refreshAccessToken(@NonNull Context context, @NonNull final RefreshAccessTokenCallback callback) {
		getAccessToken(context, (resultCode, resultMessage, resultBundle) -> {
			if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
				callback.onFailure(resultCode, resultMessage, resultMessage);
				return;
			}
			// The Bundle is non-null here because `getAccessToken` attaches it on its success
			// path.
			callback.onSuccess(resultBundle.getString("KEY_ACCESSTOKEN", ""));
		});
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Adapts `login` to the provider listener, converting the token to a char array for
	 * `NXPProviderAuthenticationInfo`.
	 */
	@Override
	public void signIn(@NonNull Activity activity, @NonNull final NXPProviderAuthenticationListener listener) {
		login(activity, (resultCode, resultMessage, resultBundle) -> {
			if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
				listener.onFailure(new NXPAuthError(resultCode, resultMessage, resultMessage));
				return;
			}

			String id = resultBundle.getString("KEY_ID");
			String accessToken = resultBundle.getString("KEY_ACCESSTOKEN", "");
			String email = resultBundle.getString("KEY_EMAIL");

			// The email is masked and the token left out, so credentials do not reach the log.
			ToyLog.d("line id:" + id + " , pw:pw , email:" + NXPStringUtil.getMaskedEmail(email));
			listener.onSuccess(new NXPProviderAuthenticationInfo(
					NXToyLoginType.LoginTypeLine.getValue(), id, accessToken.toCharArray(), email));
		});
	}

	/**
	 * `apply` writes the removal asynchronously, but later `getEmail` calls on the same
	 * preferences object already see it.
	 */
	private void clearUserInfo() {
		currentAccessToken = null;
		preferences.edit().remove(EMAIL_PREF_KEY_NAME).apply();
	}

	/**
	 * Posting to the main handler delivers every listener call on the main thread, whichever
	 * worker thread produced the result.
	 */
	private void dispatchAuthResult(@Nullable final NPAuthListener listener,
									final int resultCode,
									@Nullable final String resultMessage,
									@Nullable final Bundle resultBundle) {
		Handler mainHandler = NXPActivityUtil.getMainHandler();
		mainHandler.post(() -> {
			if (listener != null) {
				listener.onResult(resultCode, resultMessage, resultBundle);
			}
		});
	}

	@Nullable
	private String getEmail() {
		return preferences.getString(EMAIL_PREF_KEY_NAME, null);
	}

	private void setEmail(@Nullable String email) {
		preferences.edit().putString(EMAIL_PREF_KEY_NAME, email).apply();
	}

	/**
	 * Starts a new unpooled thread per call, so concurrent calls run in parallel with no ordering
	 * between them.
	 */
	private void startApiWorkerThread(Runnable workerTask) {
		Thread thread = new Thread(workerTask);
		thread.start();
	}

	/**
	 * The callback runs on the worker thread, not the main thread; callers such as
	 * `getAccessToken` and `isConnect` route their results through `dispatchAuthResult`.
	 */
	public void verifyToken(@NonNull final VerifyTokenResponseCallback callback) {
		startApiWorkerThread(() -> {
			final f_2<LineCredential> verifyTokenResponse = lineApiClient.verifyToken();
			if ( verifyTokenResponse.isSuccess() ) {
				callback.onSuccess();
			} else {
				// Local state is cleared before the failure callback, so `isConnected` is already
				// false when the callback runs.
				clearUserInfo();

				String errorMessage = String.format(
						"Line is not connected. Failed to verify token. code:%s, error:%s.",
						verifyTokenResponse.getResponseCode(),
						verifyTokenResponse.getErrorData());
				callback.onFailure(NXToyErrorCode.LINE_NOT_CONNECTED.getCode(), errorMessage);
			}
		});
	}

	private interface VerifyTokenResponseCallback {
		void onSuccess();
		void onFailure(int errorCode, String errorDetail);
	}
}
