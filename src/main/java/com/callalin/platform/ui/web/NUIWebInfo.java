package com.callalin.platform.ui.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a web dialog shows: the page, its title bar, the headers or POST body it is loaded with,
 * the scheme actions the page may trigger, and the completion URL on which the dialog closes.
 * With inSignSSO the page is loaded with the signed-in user's session headers.
 */
public class NUIWebInfo {
    @NonNull
    private String url;
    private boolean hasTitleBar;
    @Nullable
    private String title;
    @Nullable
    private String postData;
    @NonNull
    private Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Prefix of a URL to the listener told when the page opens it; the first matching prefix in
     * insertion order wins.
     */
    @NonNull
    private final Map<String, NUIWebSchemeActionListener> schemeActionListeners = new LinkedHashMap<>();
    @Nullable
    private String completionUrl;
    private boolean inSignSSO;
    private boolean backButtonHidden;

    public NUIWebInfo(@NonNull String url) {
        this(url, true);
    }

    public NUIWebInfo(@NonNull String url, boolean hasTitleBar) {
        this.url = url;
        this.hasTitleBar = hasTitleBar;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean getHasTitleBar() {
        return hasTitleBar;
    }

    public void setHasTitleBar(boolean hasTitleBar) {
        this.hasTitleBar = hasTitleBar;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public String getPostData() {
        return postData;
    }

    public void setPostData(@Nullable String postData) {
        this.postData = postData;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null leaves no headers.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new LinkedHashMap<>() : new LinkedHashMap<>(headers);
    }

    @NonNull
    public Map<String, NUIWebSchemeActionListener> getSchemeActionListeners() {
        return schemeActionListeners;
    }

    public void addSchemeAction(@NonNull String scheme, @NonNull NUIWebSchemeActionListener listener) {
        schemeActionListeners.put(scheme, listener);
    }

    @Nullable
    public String getCompletionUrl() {
        return completionUrl;
    }

    public void setCompletionUrl(@Nullable String completionUrl) {
        this.completionUrl = completionUrl;
    }

    public boolean getInSignSSO() {
        return inSignSSO;
    }

    public void setInSignSSO(boolean inSignSSO) {
        this.inSignSSO = inSignSSO;
    }

    public boolean getBackButtonHidden() {
        return backButtonHidden;
    }

    public void setBackButtonHidden(boolean backButtonHidden) {
        this.backButtonHidden = backButtonHidden;
    }
}
