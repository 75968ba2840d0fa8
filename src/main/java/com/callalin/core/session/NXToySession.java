package com.callalin.core.session;

import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user: npsn (userId), token and login type, with the user's master key, its
 * member serial number (0 when unknown) and the user info of the NJ or Arena account it
 * signed in with, null when none.
 */
public class NXToySession {
    private String userId = "";
    private long npsn;
    private String nptoken = "";
    private int type;
    private String umKey;
    private long nexonSn;
    private NJUserInfo njUserInfo;
    private ArenaUserInfo arenaUserInfo;
    /** the user's NPA code, shown to other users (a QR code of it, for one) */
    private String npaCode = "";
    /** the account's name as the user sees it (the base plate's account screen shows it) */
    private String displayName = "";

    /**
     * The NJ account's member serial number.
     */
    public static class NJUserInfo {
        private long memberSN;

        public long getMemberSN() {
            return memberSN;
        }
    }

    /**
     * The Arena account's global user number.
     */
    public static class ArenaUserInfo {
        private long globalUserNo;

        public long getGlobalUserNo() {
            return globalUserNo;
        }
    }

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

    public String getUmKey() {
        return umKey;
    }

    public void setUmKey(String umKey) {
        this.umKey = umKey;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public void setNexonSn(long nexonSn) {
        this.nexonSn = nexonSn;
    }

    public String getNpaCode() {
        return npaCode;
    }

    public void setNpaCode(String npaCode) {
        this.npaCode = npaCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public NJUserInfo getNjUserInfo() {
        return njUserInfo;
    }

    public ArenaUserInfo getArenaUserInfo() {
        return arenaUserInfo;
    }

    /** the terms of the signed-in user, agreed or not */
    private List<NXToyTerm> loginTermsList = new ArrayList<>();

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    /** the email address of the signed-in account, when it has one */
    private String emailId;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    /**
     * The member type the server gave the user, its member id and the country it signed up in.
     */
    private int serverMemType;
    private String memId;
    private String signUpCountry;

    public int getServerMemType() {
        return serverMemType;
    }

    public String getMemId() {
        return memId;
    }

    public String getSignUpCountry() {
        return signUpCountry;
    }

    /** the id a platform signs the user in with again after an OTP check, when it has one */
    private String platformUserIdForAutoSignIn;

    public String getPlatformUserIdForAutoSignIn() {
        return platformUserIdForAutoSignIn;
    }

    /** the email id with all but its first two characters before the '@' hidden */
    public String getMaskedEmailId() {
        if (emailId == null || emailId.isEmpty()) {
            return emailId;
        }
        int at = emailId.indexOf('@');
        int end = at < 0 ? emailId.length() : at;
        StringBuilder masked = new StringBuilder(emailId.substring(0, Math.min(2, end)));
        for (int i = Math.min(2, end); i < end; i++) {
            masked.append('*');
        }
        return masked.append(emailId.substring(end)).toString();
    }

    /** the member serial number an OTP check looks the account up by, 0 when it has none */
    private long memberSNForAutoSignIn;

    public long getMemberSNForAutoSignIn() {
        return memberSNForAutoSignIn;
    }

    public void setMemberSNForAutoSignIn(long memberSNForAutoSignIn) {
        this.memberSNForAutoSignIn = memberSNForAutoSignIn;
    }

    /** the Nexon account's nickname, when the sign-in gave one */
    private String nexonNickName;

    public String getNexonNickName() {
        return nexonNickName;
    }

    public void setNexonNickName(String nexonNickName) {
        this.nexonNickName = nexonNickName;
    }

    /** this account's session with the token [npToken] */
    public NXToySession copyWith(String npToken) {
        NXToySession copy = com.callalin.core_ktx.core.utils.NXPJsonUtil.INSTANCE.getSerializeNullsGson()
                .fromJson(com.callalin.core_ktx.core.utils.NXPJsonUtil.INSTANCE.getSerializeNullsGson().toJson(this), NXToySession.class);
        copy.nptoken = npToken;
        return copy;
    }

    /** sessions of one account (userId) are equal */
    @Override
    public boolean equals(Object other) {
        return other instanceof NXToySession && java.util.Objects.equals(userId, ((NXToySession) other).userId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(userId);
    }
}
