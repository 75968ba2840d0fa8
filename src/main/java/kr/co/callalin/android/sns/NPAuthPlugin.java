/*
 * Base of a sign-in provider: subclasses implement the provider calls, each answering through a
 * listener, and all share one private preferences file opened once in the constructor.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * A sign-in provider: what each provider answers, and the preferences where it keeps its
 * connection state.
 */
public abstract class NPAuthPlugin {
    /**
     * Every subclass opens this same file name, so their keys share one namespace.
     */
    private static final String PREF_NAME = "npsns";

    private final SharedPreferences pref;

    public NPAuthPlugin(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getPref() {
        return pref;
    }

    public SharedPreferences.Editor getEditor() {
        // Each call returns a new Editor; its changes take effect only once it is committed or
        // applied.
        return pref.edit();
    }

    public abstract int getProviderCode();

    public abstract String getServiceName();

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean nextPage, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    /**
     * Answers at once, unlike isConnect, which replies through its listener.
     */
    public abstract boolean isConnected();
}
