/*
 * Gives the app one shared entry point for account-bound game data: per-character metadata
 * requests and cloud save slots. The metadata methods first call validateAuthStatus, which answers
 * at once with either an auth failure or a Bundle holding the session user ID. On success they
 * post a request through NXToyRequestPostman and stamp the request tag on the result before
 * handing it to the caller's listener. The cloud save methods check for a valid session, delegate
 * to the core_ktx NXPGames singleton, and send its reply through a static handler that turns an
 * NXPError into an NUIError. On the shown paths, a missing or rejected login is always reported
 * with TOYSERVER_AUTH_NOT_VALID and a localized message.
 */
package kr.co.callalin.npaccount.games;

import kotlin.Unit;

import callback.ResultCallback;
import callback.ToastHelper;
import callback.CloudSaveCallback;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core_ktx.core.utils.NXPStringUtil;
import com.callalin.core_ktx.core.networking.NXPError;
import com.callalin.core_ktx.core.networking.rpcs.inface.sdkapi.NXPSdkApiErrorCode;
import com.callalin.platform.games.Games;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.model.NUIError;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.games.request.NXPCreateMetaInfoRequest;
import kr.co.callalin.npaccount.games.request.NXPDeleteMetaInfoRequest;
import kr.co.callalin.npaccount.games.request.NXPGetMetaInfoListByNpsnsRequest;
import kr.co.callalin.npaccount.games.request.NXPGetMetaInfoRequest;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoResult;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.toy.listener.NPListener;

public class NXPGames {

	/**
	 * Key under which validateAuthStatus stores the session user ID and from which setMetaInfo,
	 * getMetaInfo and deleteMetaInfo read it back, so both sides must use this same constant.
	 */
	private static final String KEY_GUID = "guid";

    /**
     * Holder class: instance is built when Singleton is first initialized, which happens on the
     * first getInstance call, and JVM class initialization guarantees it is built only once.
     */
    private static class Singleton {
        private static final NXPGames instance = new NXPGames();

        static NXPGames getInstance() {
            return instance;
        }
    }

    /**
     * Singleton 인스턴스 반환
     *
     * @return NXPGames 클래스의 싱글톤 인스턴스
     */
    public static NXPGames getInstance() {
        return Singleton.getInstance();
    }
    
    /**
     * Private so instances can come only from the holder.
     */
    private NXPGames() {
    	
    }
    
    /**
     * 게임 서버 코드를 설정하는 메서드입니다.
     *
     * @param strGameServerCode 설정할 게임 서버 코드
     */
    public void setGameServerCode(String strGameServerCode) {
    	// Only forwards the code to the Games singleton; this class keeps no copy of it.
    	Games.getInstance().setGameServerCode(strGameServerCode);
    }
    
    /**
     * POSTMAN REQUEST - 메타정보 생성/수정
     * 
     * @param context
     * @param worldId
     * @param characterId
     * @param meta
     * @param listener
     */
    public void setMetaInfo(Context context ,String worldId, String characterId, Map<String, String> meta, NXPGameMetaInfoListener listener) {
    	// validateAuthStatus invokes this listener before it returns, so the request is built and
    	// posted during the setMetaInfo call itself.
    	validateAuthStatus(context, new NPAuthListener() {
			@Override
			public void onResult(int resultCode, @NonNull String resultMessage, Bundle loginInfo) {
				if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					if (listener != null) {
						// Auth failure: no request is sent, the message fills both text fields of
						// the result, and the SetGameMetaInfo tag lets a shared listener tell
						// which call failed.
						listener.onResult(new NXPGameMetaInfoResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.SetGameMetaInfo.getValue()));
					}
					return;
				}

				// loginInfo is non-null here because validateAuthStatus passes null only together
				// with a failure code.
				final String guid = loginInfo.getString(KEY_GUID);
				final NXPCreateMetaInfoRequest request = new NXPCreateMetaInfoRequest(guid, worldId, characterId, meta);
				
				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						if (listener != null) {
							// The cast expects the postman to produce an NXPGameMetaInfoResult for
							// this request; any other result class would throw ClassCastException.
							// It is only reached when a listener exists.
							NXPGameMetaInfoResult metaInfoResult = (NXPGameMetaInfoResult) result;
							// Overwrites whatever tag the result carried, so the listener always
							// sees SetGameMetaInfo.
							metaInfoResult.requestTag = NXToyRequestTag.SetGameMetaInfo.getValue();
							listener.onResult(metaInfoResult);
						}
					}
				});
			}
		});
	}
    
    /**
     * POSTMAN REQUEST - 메타정보 조회
     * 
     * @param context
     * @param worldId
     * @param characterId
     * @param listener
     */
    public void getMetaInfo(Context context, String worldId, String characterId, NXPGameMetaInfoListener listener) {
    	// Same flow as setMetaInfo, with no meta payload and the GetGameMetaInfo tag on both the
    	// failure and the success results.
    	validateAuthStatus(context, new NPAuthListener() {
			@Override
			public void onResult(int resultCode, @NonNull String resultMessage, Bundle loginInfo) {
				if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					if (listener != null) {
						listener.onResult(new NXPGameMetaInfoResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.GetGameMetaInfo.getValue()));
					}
					return;
				}

				final String guid = loginInfo.getString(KEY_GUID);
				final NXPGetMetaInfoRequest request = new NXPGetMetaInfoRequest(guid, worldId, characterId);
				
				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						if (listener != null) {
							NXPGameMetaInfoResult metaInfoResult = (NXPGameMetaInfoResult) result;
							metaInfoResult.requestTag = NXToyRequestTag.GetGameMetaInfo.getValue();
							listener.onResult(metaInfoResult);
						}
					}
				});
			}
		});
	}
    
    /**
     * POSTMAN REQUEST - 메타정보 삭제
     * 
     * @param context
     * @param worldId
     * @param characterId
     * @param listener
     */
    public void deleteMetaInfo(Context context, String worldId, String characterId, NPListener listener) {
    	// Same flow again, but the listener is an NPListener, so results stay plain NXToyResult
    	// objects and no cast is needed.
    	validateAuthStatus(context, new NPAuthListener() {
			@Override
			public void onResult(int resultCode, @NonNull String resultMessage, Bundle loginInfo) {
				if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					if (listener != null) {
						listener.onResult(new NXToyResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.DeleteGameMetaInfo.getValue()));
					}
					return;
				}

				final String guid = loginInfo.getString(KEY_GUID);
				final NXPDeleteMetaInfoRequest request = new NXPDeleteMetaInfoRequest(guid, worldId, characterId);
				
				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						if (listener != null) {
							// The tag is set on the postman's result object itself before it is
							// passed on.
							result.requestTag = NXToyRequestTag.DeleteGameMetaInfo.getValue();
							listener.onResult(result);
						}
					}
				});
			}
		});
	}
    
    /**
     * POSTMAN REQUEST - 다건 메타정보 조회
     *
     * @param context
     * @param npsns
     * @param listener
     */
    public void getMetaInfoListByNpsns(Context context, List<String> npsns, NXPGameMetaInfoListListener listener) {
    	validateAuthStatus(context, new NPAuthListener() {
			@Override
			public void onResult(int resultCode, @NonNull String resultMessage, Bundle loginInfo) {
				if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
					if (listener != null) {
						listener.onResult(new NXPGameMetaInfoListResult(resultCode, resultMessage, resultMessage, NXToyRequestTag.GetGameMetaInfoListByNpsns.getValue()));
					}
					return;
				}
				
				// The user ID is not read from loginInfo here, so the auth check only decides
				// whether the request is sent; npsns goes to the request unchanged, even if empty.
				final NXPGetMetaInfoListByNpsnsRequest request = new NXPGetMetaInfoListByNpsnsRequest(npsns);
				
				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					@Override
					public void onComplete(NXToyResult result) {
						if (listener != null) {
							NXPGameMetaInfoListResult metaInfoListResult = (NXPGameMetaInfoListResult) result;
							metaInfoListResult.requestTag = NXToyRequestTag.GetGameMetaInfoListByNpsns.getValue();
							listener.onResult(metaInfoListResult);
						}
					}
				});
			}
		});
	}
    
    // 세션의 사용자 ID가 있으면 guid로 담아 성공을, 없으면 인증 오류를 전달
    private void validateAuthStatus(Context context, NPAuthListener listener){
		
		// The user ID of the current session is the only input; a null or empty value counts as
		// not logged in.
		NXToySession session = NXToySessionManager.getInstance().getSession();
		String auth = session.getUserId();		
		if(NXPStringUtil.isNullOrEmpty(auth)){
			// Failure path hands null instead of a Bundle, so callers must check the code before
			// reading loginInfo.
			listener.onResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail), null);
			return;
		}
		Bundle loginInfo = new Bundle();
		loginInfo.putString(KEY_GUID, auth);
		// Success carries an empty message; the Bundle holds only the guid entry.
		listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", loginInfo);
	}

	public void putCloudSave(@NonNull Context context, @NonNull String key, @NonNull String value, @NonNull ToastHelper callback) {
		// Unlike the metadata methods, this relies on getValidSession; a null session reports the
		// auth error right away and the core service is never called.
		NXToySession session = NXToySessionManager.getInstance().getValidSession();
		if (session == null) {
			callback.invoke(null, key, null, null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
			return;
		}
		// The lambda captures callback, key, context and session so the static handler can still
		// build the error shape and localized message when the service replies later.
		com.callalin.core_ktx.service.games.NXPGames.INSTANCE.putCloudSave(key, value, (userId, version, saveKey, saveData, error) -> onPutCloudSaveResult(callback, key, context, session, userId, version, saveKey, saveData, error));
	}

	/**
	 * Maps the service reply onto ToastHelper. With no error, the service values pass through with
	 * SUCCESS and empty text and detail. An UnauthorizedAuthToken code gets the same shape as a
	 * missing session. Any other code gives the session user ID and service version, null key and
	 * data, and the service's code, text and detail, with null text or detail turned into "".
	 * Returns Unit.INSTANCE because the service expects a Kotlin function result.
	 */
	private static Unit onPutCloudSaveResult(ToastHelper callback, String key, Context context, NXToySession session, String userId, String version, String saveKey, String saveData, NXPError error) {
		if (error == null) {
			callback.invoke(userId, version, saveKey, saveData, new NUIError(NXToyErrorCode.SUCCESS.getCode(), "", ""));
			return Unit.INSTANCE;
		}

		int errorCode = error.getErrorCode();
		String errorText = error.getErrorText() != null ? error.getErrorText() : "";
		String errorDetail = error.getErrorDetail() != null ? error.getErrorDetail() : "";

		if (errorCode == NXPSdkApiErrorCode.UnauthorizedAuthToken.getCode()) {
			callback.invoke(null, key, null, null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
		} else {
			// The user ID comes from the session captured when putCloudSave was called, not from
			// the userId the service returned.
			callback.invoke(session.getUserId(), version, null, null, new NUIError(errorCode, errorText, errorDetail));
		}

		return Unit.INSTANCE;
	}

	/**
	 * Public static entry to the same mapping, taking the exact arguments the lambda in
	 * putCloudSave passes.
	 */
	public static Unit putCloudSaveCallback(ToastHelper callback, String key, Context context, NXToySession session, String userId, String version, String saveKey, String saveData, NXPError error) {
		return onPutCloudSaveResult(callback, key, context, session, userId, version, saveKey, saveData, error);
	}

	/**
	 * Same session check and delegation as putCloudSave, without a value to send.
	 */
	public void deleteCloudSave(@NonNull Context context, @NonNull String key, @NonNull ToastHelper callback) {
		NXToySession session = NXToySessionManager.getInstance().getValidSession();
		if (session == null) {
			callback.invoke(null, key, null, null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
			return;
		}
		com.callalin.core_ktx.service.games.NXPGames.INSTANCE.deleteCloudSave(key, (userId, version, saveKey, saveData, error) -> onDeleteCloudSaveResult(callback, key, context, session, userId, version, saveKey, saveData, error));
	}

	/**
	 * Identical mapping to onPutCloudSaveResult, applied to delete replies.
	 */
	private static Unit onDeleteCloudSaveResult(ToastHelper callback, String key, Context context, NXToySession session, String userId, String version, String saveKey, String saveData, NXPError error) {
		if (error == null) {
			callback.invoke(userId, version, saveKey, saveData, new NUIError(NXToyErrorCode.SUCCESS.getCode(), "", ""));
			return Unit.INSTANCE;
		}

		int errorCode = error.getErrorCode();
		String errorText = error.getErrorText() != null ? error.getErrorText() : "";
		String errorDetail = error.getErrorDetail() != null ? error.getErrorDetail() : "";

		if (errorCode == NXPSdkApiErrorCode.UnauthorizedAuthToken.getCode()) {
			callback.invoke(null, key, null, null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
		} else {
			callback.invoke(session.getUserId(), version, null, null, new NUIError(errorCode, errorText, errorDetail));
		}

		return Unit.INSTANCE;
	}

	/**
	 * Public static entry to the delete mapping with the lambda's argument order.
	 */
	public static Unit deleteCloudSaveCallback(ToastHelper callback, String key, Context context, NXToySession session, String userId, String version, String saveKey, String saveData, NXPError error) {
		return onDeleteCloudSaveResult(callback, key, context, session, userId, version, saveKey, saveData, error);
	}

	/**
	 * Differs from put and delete in two ways: its callback also receives lastUpdateNexonNetId,
	 * and auth failures pass "0" as the first argument instead of null.
	 */
	public void getCloudSave(@NonNull Context context, @NonNull String key, @NonNull CloudSaveCallback callback) {
		NXToySession session = NXToySessionManager.getInstance().getValidSession();
		if (session == null) {
			callback.invoke("0", key, null, null, null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
			return;
		}
		// The service reply has one more field than put and delete replies, and it is captured and
		// forwarded to the handler.
		com.callalin.core_ktx.service.games.NXPGames.INSTANCE.getCloudSave(key, (userId, version, saveKey, saveData, lastUpdateNexonNetId, error) -> onGetCloudSaveResult(callback, key, context, session, userId, version, saveKey, saveData, lastUpdateNexonNetId, error));
	}

	private static Unit onGetCloudSaveResult(CloudSaveCallback callback, String key, Context context, NXToySession session, String userId, String version, String saveKey, String saveData, String lastUpdateNexonNetId, NXPError error) {
		if (error == null) {
			callback.invoke(userId, version, saveKey, saveData, lastUpdateNexonNetId, new NUIError(NXToyErrorCode.SUCCESS.getCode(), "", ""));
			return Unit.INSTANCE;
		}

		int errorCode = error.getErrorCode();
		String errorText = error.getErrorText() != null ? error.getErrorText() : "";
		String errorDetail = error.getErrorDetail() != null ? error.getErrorDetail() : "";

		if (errorCode == NXPSdkApiErrorCode.UnauthorizedAuthToken.getCode()) {
			callback.invoke("0", key, null, null, null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
		} else {
			// Unlike put and delete, a non-auth error still forwards the service's saveKey,
			// saveData and lastUpdateNexonNetId along with the error.
			callback.invoke(session.getUserId(), version, saveKey, saveData, lastUpdateNexonNetId, new NUIError(errorCode, errorText, errorDetail));
		}

		return Unit.INSTANCE;
	}

	/**
	 * Public static entry to the get mapping with the lambda's argument order.
	 */
	public static Unit getCloudSaveCallback(CloudSaveCallback callback, String key, Context context, NXToySession session, String userId, String version, String saveKey, String saveData, String lastUpdateNexonNetId, NXPError error) {
		return onGetCloudSaveResult(callback, key, context, session, userId, version, saveKey, saveData, lastUpdateNexonNetId, error);
	}

	public void getCloudSaveList(@NonNull Context context, ResultCallback callback) {
		NXToySession session = NXToySessionManager.getInstance().getValidSession();
		if (session == null) {
			callback.invoke(null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
			return;
		}
		com.callalin.core_ktx.service.games.NXPGames.INSTANCE.getCloudSaveList((saveList, error) -> onGetCloudSaveListResult(callback, context, saveList, error));
	}

	/**
	 * saveList is a raw List passed through unchanged on success; this handler has no session and
	 * reads no user ID.
	 */
	private static Unit onGetCloudSaveListResult(ResultCallback callback, Context context, List saveList, NXPError error) {
		if (error == null) {
			callback.invoke(saveList, new NUIError(NXToyErrorCode.SUCCESS.getCode(), "", ""));
			return Unit.INSTANCE;
		}

		int errorCode = error.getErrorCode();
		String errorText = error.getErrorText() != null ? error.getErrorText() : "";
		String errorDetail = error.getErrorDetail() != null ? error.getErrorDetail() : "";

		if (errorCode == NXPSdkApiErrorCode.UnauthorizedAuthToken.getCode()) {
			callback.invoke(null, new NUIError(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), NUILocaleManager.localizedContext(context).getString(R.string.npres_get_userinfo_fail)));
		} else {
			// Non-auth failures give an empty list while auth failures give null, so a caller can
			// tell the two apart by the list alone. For example, an UnauthorizedAuthToken reply
			// yields null with TOYSERVER_AUTH_NOT_VALID, and any other code yields an empty list
			// with that code.
			callback.invoke(Collections.emptyList(), new NUIError(errorCode, errorText, errorDetail));
		}

		return Unit.INSTANCE;
	}

	/**
	 * Public static entry to the list mapping, in the same argument order as the lambda in
	 * getCloudSaveList.
	 */
	public static Unit getCloudSaveListCallback(ResultCallback callback, Context context, List saveList, NXPError error) {
		return onGetCloudSaveListResult(callback, context, saveList, error);
	}
}
