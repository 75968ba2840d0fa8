package com.callalin.core.requestpostman.request;

/**
 * The account a request is made for: its guid (the npsn) and its token.
 */
public class NXPAuthRequestCredential {
    private final String guid;
    private final String npToken;

    public NXPAuthRequestCredential(String guid, String npToken) {
        this.guid = guid;
        this.npToken = npToken;
    }

    public String getGuid() {
        return guid;
    }

    public String getNpToken() {
        return npToken;
    }

    /**
     * The guid as a number, 0 when it is none.
     */
    public long getNpsn() {
        try {
            return guid == null ? 0L : Long.parseLong(guid);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public NXPAuthRequestCredential copyWith(String npToken) {
        return new NXPAuthRequestCredential(guid, npToken);
    }
}
