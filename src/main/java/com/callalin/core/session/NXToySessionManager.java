package com.callalin.core.session;

import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.core_ktx.core.android.NXPApplicationManager;
import com.callalin.core_ktx.core.utils.NXPJsonUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the signed-in user's session, keeps it in the application's preferences so that it
 * outlives a restart, and tells the observers of each change.
 */
public class NXToySessionManager {
    private static final String PREF_NAME = "NXToySession";
    private static final String KEY_SESSION = "session";

    private static NXToySessionManager instance;

    private final List<NXPToySessionObserver> observers = new CopyOnWriteArrayList<>();
    private NXToySession session;

    public static synchronized NXToySessionManager getInstance() {
        if (instance == null) {
            instance = new NXToySessionManager();
        }
        return instance;
    }

    private NXToySessionManager() {
        String saved = preferences() == null ? null : preferences().getString(KEY_SESSION, null);
        NXToySession restored = saved == null ? null : NXPJsonUtil.INSTANCE.fromObject(saved, NXToySession.class);
        session = restored == null ? new NXToySession() : restored;
    }

    private SharedPreferences preferences() {
        Context context = NXPApplicationManager.INSTANCE.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private void save() {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString(KEY_SESSION, NXPJsonUtil.INSTANCE.toJsonString(session)).apply();
        }
    }

    /**
     * The session, empty when no user is signed in.
     */
    public NXToySession getSession() {
        return session;
    }

    /**
     * The session of a signed-in user, or null.
     */
    public NXToySession getValidSession() {
        String userId = session.getUserId();
        boolean signedIn = userId != null && !userId.isEmpty() && !"0".equals(userId)
                && session.getNptoken() != null && !session.getNptoken().isEmpty();
        return signedIn ? session : null;
    }

    public NXPAuthRequestCredential getAuthRequestCredential() {
        return otherCredential != null ? otherCredential : new NXPAuthRequestCredential(session.getUserId(), session.getNptoken());
    }

    /** another account's credential that requests go with until it is discarded, such as a cached account's */
    private NXPAuthRequestCredential otherCredential;

    public void addToySessionObserver(NXPToySessionObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeToySessionObserver(NXPToySessionObserver observer) {
        observers.remove(observer);
    }

    /**
     * Signs in [user], or signs out with null; an NXPUpdatedUser changes only the signed-in user's
     * token or terms that it holds.
     */
    public void onUpdateUser(NXToySession user) {
        if (user instanceof NXPUpdatedUser) {
            if (user.getNptoken() != null) {
                session.setNptoken(user.getNptoken());
            }
            if (user.getLoginTermsList() != null) {
                session.setLoginTermsList(user.getLoginTermsList());
            }
            save();
            for (NXPToySessionObserver observer : observers) {
                observer.onUpdate(session);
            }
            return;
        }
        session = user == null ? new NXToySession() : user;
        save();
        NXToySession changed = getValidSession();
        for (NXPToySessionObserver observer : observers) {
            observer.onChange(changed);
        }
    }

    /**
     * The account of [credential] got a new token; another account's is used until it is discarded.
     */
    public void onUpdateCredential(NXPAuthRequestCredential credential) {
        if (credential == null || !String.valueOf(credential.getGuid()).equals(session.getUserId())) {
            otherCredential = credential;
            return;
        }
        session.setNptoken(credential.getNpToken());
        save();
        for (NXPToySessionObserver observer : observers) {
            observer.onUpdate(session);
        }
    }

    /**
     * Another account's credential is dropped; else the token of the signed-in user is no longer
     * valid: the user is signed out.
     */
    public void onDiscardCredential() {
        if (otherCredential != null) {
            otherCredential = null;
            return;
        }
        onUpdateUser(null);
    }

    private NXToySession otpUserSession = new NXToySession();
    private NXPPendingAuthenticationInfo pendingAuthenticationInfo;

    /** the login type of the provider the user signed in with */
    public int getAuthProviderCode() {
        return session.getType();
    }

    /** the user waiting on an OTP check to finish signing in, empty when none */
    public NXToySession getOtpUserSession() {
        return otpUserSession;
    }

    /** the sign-in that waits for the user, such as an Arena account's password reset */
    public NXPPendingAuthenticationInfo getPendingAuthenticationInfo() {
        return pendingAuthenticationInfo;
    }

    public void setPendingAuthenticationInfo(NXPPendingAuthenticationInfo pendingAuthenticationInfo) {
        this.pendingAuthenticationInfo = pendingAuthenticationInfo;
    }
}
