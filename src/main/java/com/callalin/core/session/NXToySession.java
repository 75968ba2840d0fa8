package com.callalin.core.session;

/**
 * The signed-in user: npsn (userId), token and login type.
 */
public class NXToySession {
    private String userId = "";
    private long npsn;
    private String nptoken = "";
    private int type;

    public NXToySession() {
    }

    public NXToySession(String userId, String nptoken, int type) {
        this.userId = userId;
        this.nptoken = nptoken;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    public void setNptoken(String nptoken) {
        this.nptoken = nptoken;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
