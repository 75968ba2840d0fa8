package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * The answer of a provider's friends call: a result code, its message, whether more pages follow,
 * and the friends, if any.
 */
public interface NPAuthFriendsListener {
    void onResult(int errorCode, String errorMessage, boolean hasNext, Bundle friends);
}
