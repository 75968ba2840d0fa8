package kr.co.callalin.android.sns;

import android.os.Bundle;

/**
 * The answer of a provider's call: a result code (0 on success), its message, and the values the
 * provider handed back, if any.
 */
public interface NPAuthListener {
    void onResult(int errorCode, String errorMessage, Bundle bundle);
}
