/*
 * Runs a second-factor OTP check in a web dialog and reports one outcome to a callback.
 * authenticateWithOtp stores the callback and activity, registers a process lifecycle observer,
 * then shows a dialog whose web info maps URL prefixes to handlers. Each handler, and the dialog's
 * close listener, ends in dispatchCompletionResult or dispatchFailureResult, which then call
 * dismissDialog to unregister the observer and drop the dialog and activity. While the dialog is
 * held, process pause and resume are forwarded to the page as JavaScript calls.
 */
package com.callalin.platform.ui.auth.provider.kr.deletion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core_ktx.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core_ktx.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core_ktx.core.log.ToyLog;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebDialogBase;
import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.Map;

public class NXPNexonOtp
{

	public interface OtpCallback
	{
		/**
		 * Returned when the page opens the success scheme and all three query values are present.
		 */
		void onComplete(@NonNull NXPNexonOtpAuthenticationResult result);

		/**
		 * OTP 웹페이지를 통해 2차 인증 프로세스를 완료하지 못하고 실패하는 경우에 리턴됩니다.
		 * @param errorCode 2차 인증 에러 코드 입니다. @see {@link NXToyErrorCode}
		 */
		void onFailure(int errorCode);
	}

	private static final String TAG = NXPNexonOtp.class.getSimpleName();
	/**
	 * Set by authenticateWithOtp and cleared by the first dispatch, so null means the outcome was
	 * already delivered.
	 */
	private OtpCallback callback;
	/**
	 * Held only between authenticateWithOtp and dismissDialog.
	 */
	private NUIWebDialog otpWebDialog;
	private Activity activity;

	/**
	 * Registers three prefix handlers on the page: success, failure, and the serial-code-change
	 * page.
	 */
	private NUIWebInfo createWebInfo(@NonNull final String otpUrlString)
	{
		NUIWebInfo webInfo = new NUIWebInfo(otpUrlString);

		final String nexonotpSuccessPrefix = "nexonotp://success";
		webInfo.addSchemeAction(nexonotpSuccessPrefix, (url, schmeData) ->
		{
			Map<String, String> queryParams = NXPStringUtil.parseQueryString(schmeData);
			String nexonTokenId = queryParams.get("token");
			String gameTokenId = queryParams.get("reqType");
			String gameUserId = queryParams.get("callBack");
			// A missing or empty value turns success into a parsing failure rather than a partial
			// result.
			if (NXPStringUtil.isNullOrEmpty(nexonTokenId) || NXPStringUtil.isNullOrEmpty(gameTokenId) || NXPStringUtil.isNullOrEmpty(gameUserId))
			{
				ToyLog.e("failed to Vendor OTP authentication. schemeData:" + schmeData);
				dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode());
				return;
			}
			dispatchCompletionResult(new NXPNexonOtpAuthenticationResult(nexonTokenId, gameTokenId, gameUserId));
		});

		final String nexonotpFailPrefix = "nexonotp://failure";
		webInfo.addSchemeAction(nexonotpFailPrefix, (url, schmeData) ->
		{
			Map<String, String> queryParams = NXPStringUtil.parseQueryString(schmeData);
			String errorCodeString = queryParams.get("code");
			// A missing code is reported as a parsing failure instead of being guessed.
			if (NXPStringUtil.isNullOrEmpty(errorCodeString))
			{
				ToyLog.e("failed to Vendor OTP authentication. schemeData :" + schmeData);
				dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode());
				return;
			}
			try
			{
				// The page's code is passed through unchanged: code=12 dispatches 12, while
				// code=abc throws and becomes the parsing-failure code.
				dispatchFailureResult(Integer.parseInt(errorCodeString));
			}
			catch (NumberFormatException e)
			{
				ToyLog.e("failed to Vendor OTP authentication. NumberFormatException:" + e);
				dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode());
			}
		});

		final String nexonOtpSerialCodeChangePrefix = "https://security.vendor.example/vendorotp/serialcodechange.aspx";
		webInfo.addSchemeAction(nexonOtpSerialCodeChangePrefix, (url, schmeData) ->
		{
			// Opens the page outside the dialog in a new task, then ends the flow with a
			// serial-code-changed failure, which also closes the dialog.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode());
		});

		return webInfo;
	}

	private void dismissDialog()
	{
		// Later process pause or resume events no longer reach this instance.
		NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
		// Fields are cleared before dismissing, so a repeated call finds null and returns early.
		final NUIDialogBase dialog = otpWebDialog;
		otpWebDialog = null;
		activity = null;
		if (dialog == null)
			return;
		dialog.dismiss();
	}

	private void dispatchFailureResult(int errorCode)
	{
		// Clearing before calling means any second outcome for the same request finds null and
		// calls nothing.
		final OtpCallback callback = this.callback;
		this.callback = null;
		if (callback != null)
			callback.onFailure(errorCode);
		dismissDialog();
	}

	private void dispatchCompletionResult(@NonNull NXPNexonOtpAuthenticationResult result)
	{
		final OtpCallback callback = this.callback;
		this.callback = null;
		if (callback != null)
			callback.onComplete(result);
		dismissDialog();
	}

	/**
	 * Forwards process pause and resume to the page, skipped once dismissDialog has cleared the
	 * dialog.
	 */
	private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver()
	{
		@Override
		public void onPause()
		{
			final NUIWebDialogBase otpWebDialog = getOtpWebDialog(NXPNexonOtp.this);
			if (otpWebDialog != null)
				otpWebDialog.evaluateJavascript("javascript:pause()");
		}

		@Override
		public void onResume()
		{
			final NUIWebDialogBase otpWebDialog = getOtpWebDialog(NXPNexonOtp.this);
			if (otpWebDialog != null)
				otpWebDialog.evaluateJavascript("javascript:resume()");
		}
	};

	public void authenticateWithOtp(@NonNull Activity activity, @NonNull final String otpUrlString, OtpCallback callback)
	{
		ToyLog.d("otpUrlString:" + otpUrlString);

		this.callback = callback;
		this.activity = activity;

		// Paired with the removal in dismissDialog.
		NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);

		NUIWebDialog webDialog = NUIWebDialog.newInstance(activity, createWebInfo(otpUrlString), true);
		otpWebDialog = webDialog;
		// Closing the dialog reports a user-canceled failure unless an outcome was already
		// dispatched.
		webDialog.setCloseListener((dialog, bundle) ->
		{
			dispatchFailureResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode());
			return null;
		});
		webDialog.showDialog(activity, "NXPNexonOtp");
	}

	/**
	 * Lets the observer read the current dialog, or null after dismissDialog.
	 */
	static NUIWebDialog getOtpWebDialog(NXPNexonOtp hidden) {
		return hidden.otpWebDialog;
	}
}
