/*
 * Wraps the notice layout: inflate creates the view tree and hands it to bind, which looks up the
 * notice card, its web view and the close button. bind also works on a view tree inflated
 * elsewhere, but only if its root is a ConstraintLayout, because the binding exposes the root with
 * that type.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.web.NUIWebView;

/**
 * The binding of layout/nui_batch_notice: the notice card (rootView) holding the web view and
 * its close button.
 */
public final class NuiBatchNoticeBinding implements ViewBinding {
    /**
     * Typed as ConstraintLayout so getRoot returns it without a cast; the cast is done once, in
     * bind.
     */
    @NonNull
    private final ConstraintLayout root;
    @NonNull
    public final FrameLayout rootView;
    @NonNull
    public final NUIWebView webView;
    @NonNull
    public final ImageButton btnClose;

    private NuiBatchNoticeBinding(@NonNull ConstraintLayout root, @NonNull FrameLayout rootView,
                                  @NonNull NUIWebView webView, @NonNull ImageButton btnClose) {
        this.root = root;
        this.rootView = rootView;
        this.webView = webView;
        this.btnClose = btnClose;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static NuiBatchNoticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached and then added by hand, only when attachToParent is true
        // and a parent is given; otherwise the parent only supplies layout params.
        View root = inflater.inflate(R.layout.nui_batch_notice, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the view when the layout lacks one.
     */
    @NonNull
    public static NuiBatchNoticeBinding bind(@NonNull View root) {
        FrameLayout rootView = root.findViewById(R.id.rootView);
        NUIWebView webView = root.findViewById(R.id.webView);
        ImageButton btnClose = root.findViewById(R.id.btnClose);
        // The message names the layout, not which of the three views is missing.
        if (rootView == null || webView == null || btnClose == null) {
            throw new NullPointerException("Missing required view in nui_batch_notice");
        }
        // A root of any other type passes the lookups but fails here with ClassCastException.
        return new NuiBatchNoticeBinding((ConstraintLayout) root, rootView, webView, btnClose);
    }
}
