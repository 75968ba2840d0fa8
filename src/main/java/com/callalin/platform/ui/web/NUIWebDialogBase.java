package com.callalin.platform.ui.web;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.ui.base.NUIDialogBase;
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;
import com.callalin.platform.ui.web.jsinterface.NUIWebJavascriptInterface;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Base of the dialogs that show a web page ({@link NUIWebInfo}) in an {@link NUIWebView}.
 * A URL registered as a scheme action is handed to its listener instead of being loaded; the
 * completion URL closes the dialog. On close, the close listener gets the URL that ended the page
 * (a scheme action or the completion URL), or the screen name when the user closed it, and close
 * code 0.
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("deprecation")
public abstract class NUIWebDialogBase extends NUIDialogBase {

    @Nullable
    private NUIWebInfo webInfo;
    @Nullable
    private NUIWebView currentWebView;
    @Nullable
    private ViewGroup webViewContainer;
    @Nullable
    private View backButton;
    @Nullable
    private View closeButton;
    @Nullable
    private Function2<? super String, ? super Integer, Unit> closeListener;
    @Nullable
    private String executedUrl;

    @NonNull
    public String getScreenName() {
        return "NUIWebDialog";
    }

    @Nullable
    public NUIWebInfo getWebInfo() {
        return webInfo;
    }

    public void setWebInfo(@Nullable NUIWebInfo webInfo) {
        this.webInfo = webInfo;
    }

    /**
     * Made on first use when the subclass did not set one.
     */
    @NonNull
    public NUIWebView getCurrentWebView() {
        if (currentWebView == null) {
            setCurrentWebView(new NUIWebView(getActivity()));
        }
        return currentWebView;
    }

    public void setCurrentWebView(@NonNull NUIWebView webView) {
        currentWebView = webView;
        webView.setUrlHandler(this::handleUrl);
        for (NUIWebJavascriptInterface jsInterface : pendingJavascriptInterfaces) {
            webView.addJavascriptInterface(jsInterface);
        }
        pendingJavascriptInterfaces.clear();
    }

    @Nullable
    public ViewGroup getWebViewContainer() {
        return webViewContainer;
    }

    public void setWebViewContainer(@Nullable ViewGroup webViewContainer) {
        this.webViewContainer = webViewContainer;
    }

    @Nullable
    public View getBackButton() {
        return backButton;
    }

    public void setBackButton(@Nullable View backButton) {
        this.backButton = backButton;
    }

    @Nullable
    public View getCloseButton() {
        return closeButton;
    }

    public void setCloseButton(@Nullable View closeButton) {
        this.closeButton = closeButton;
    }

    /**
     * Called once, when the dialog closes.
     */
    public void setCloseListener(@Nullable Function2<? super String, ? super Integer, Unit> closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The client set on the web view in {@link #initContent}.
     */
    @NonNull
    public NUIWebViewClient getWebViewClient() {
        return new NUIWebViewClient(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        initContent(dialog);
        return dialog;
    }

    /**
     * Sets up the web view and the buttons a subclass put in the dialog, and loads the page of the
     * web info. A dialog without web info yet (one that builds its view in createView) loads later
     * through {@link #loadURL}.
     */
    protected void initContent(@NonNull Dialog dialog) {
        if (webInfo == null) {
            return;
        }
        NUIWebView webView = getCurrentWebView();
        webView.setWebViewClient(getWebViewClient());
        if (backButton != null) {
            backButton.setOnClickListener(v -> goBack());
            if (webInfo.getBackButtonHidden()) {
                backButton.setVisibility(View.GONE);
            }
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> dismissAllowingStateLoss());
        }
        loadURL(webInfo.getUrl());
    }

    /**
     * Loads the URL with the web info's headers; the web info's own URL with POST data is posted.
     */
    public void loadURL(@NonNull String url) {
        WebView webView = getCurrentWebView().getWebView();
        String postData = webInfo == null ? null : webInfo.getPostData();
        if (postData != null && !postData.isEmpty() && url.equals(webInfo.getUrl())) {
            webView.postUrl(url, postData.getBytes(StandardCharsets.UTF_8));
        } else {
            webView.loadUrl(url, requestHeaders());
        }
    }

    /**
     * Runs the script in the page on the main thread.
     */
    public void evaluateJavascript(@NonNull String script) {
        WebView webView = getCurrentWebView().getWebView();
        webView.post(() -> webView.evaluateJavascript(script, null));
    }

    /**
     * Before the dialog has its web view (it is made when the dialog shows), the interface waits
     * and is added to the web view then.
     */
    public void addJavascriptInterface(@NonNull NUIWebJavascriptInterface jsInterface) {
        if (currentWebView == null) {
            pendingJavascriptInterfaces.add(jsInterface);
        } else {
            currentWebView.addJavascriptInterface(jsInterface);
        }
    }

    private final java.util.List<NUIWebJavascriptInterface> pendingJavascriptInterfaces = new java.util.ArrayList<>();

    /**
     * Back goes back in the page's history first, unless the back button is hidden.
     */
    @Override
    public void onBackPressed() {
        boolean backHidden = webInfo != null && webInfo.getBackButtonHidden();
        if (!backHidden && currentWebView != null && currentWebView.getWebView().canGoBack()) {
            currentWebView.getWebView().goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Function2<? super String, ? super Integer, Unit> listener = closeListener;
        closeListener = null;
        if (listener != null) {
            listener.invoke(executedUrl != null ? executedUrl : getScreenName(), 0);
        }
    }

    private void goBack() {
        if (currentWebView != null && currentWebView.getWebView().canGoBack()) {
            currentWebView.getWebView().goBack();
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * The completion URL closes the dialog; a scheme action URL goes to its listener with its
     * query. Either way the page does not load it.
     */
    private boolean handleUrl(@NonNull String url) {
        if (webInfo == null) {
            return false;
        }
        String completionUrl = webInfo.getCompletionUrl();
        if (completionUrl != null && !completionUrl.isEmpty() && url.startsWith(completionUrl)) {
            executedUrl = url;
            dismissAllowingStateLoss();
            return true;
        }
        for (Map.Entry<String, NUIWebSchemeActionListener> entry : webInfo.getSchemeActionListeners().entrySet()) {
            if (url.startsWith(entry.getKey())) {
                executedUrl = url;
                int queryStart = url.indexOf('?');
                entry.getValue().actionPerformed(url, queryStart < 0 ? "" : url.substring(queryStart + 1));
                return true;
            }
        }
        return false;
    }

    /**
     * The web info's headers, plus the signed-in user's npsn and token for an SSO page.
     */
    @NonNull
    private Map<String, String> requestHeaders() {
        Map<String, String> headers = new LinkedHashMap<>();
        if (webInfo == null) {
            return headers;
        }
        headers.putAll(webInfo.getHeaders());
        if (webInfo.getInSignSSO()) {
            NXToySession session = NXToySessionManager.getInstance().getValidSession();
            if (session != null) {
                headers.put("x-toy-npsn", session.getUserId());
                headers.put("x-toy-nptoken", session.getNptoken());
            }
        }
        return headers;
    }
}
