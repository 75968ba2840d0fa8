/*
 * Binds an already inflated list screen whose root must be a FrameLayout. bind finds the title
 * text, the back and close buttons and the list, checks all four, and groups the three title bar
 * views into a TopContainer. There is no inflate method here, so the caller inflates the layout
 * and passes its root to bind.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_simple_recycler_view: a title bar (topContainer) over a list.
 */
public final class NuiSimpleRecyclerViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;
    @NonNull
    public final TopContainer topContainer;
    @NonNull
    public final RecyclerView simpleListView;

    /**
     * The title bar's views.
     */
    public static final class TopContainer {
        @NonNull
        public final TextView title;
        @NonNull
        public final ImageButton backBtn;
        @NonNull
        public final ImageButton closeBtn;

        /**
         * The constructor is private, so a TopContainer only comes from bind, after all three
         * views have passed the null check.
         */
        private TopContainer(@NonNull TextView title, @NonNull ImageButton backBtn, @NonNull ImageButton closeBtn) {
            this.title = title;
            this.backBtn = backBtn;
            this.closeBtn = closeBtn;
        }
    }

    private NuiSimpleRecyclerViewBinding(@NonNull FrameLayout root, @NonNull TopContainer topContainer, @NonNull RecyclerView simpleListView) {
        this.root = root;
        this.topContainer = topContainer;
        this.simpleListView = simpleListView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }

    /**
     * Throws NullPointerException when the layout lacks one of the views.
     */
    @NonNull
    public static NuiSimpleRecyclerViewBinding bind(@NonNull View root) {
        TextView title = root.findViewById(R.id.title);
        // The field names differ from the ids: backBtn comes from btnBack and closeBtn comes from
        // btnClose.
        ImageButton backBtn = root.findViewById(R.id.btnBack);
        ImageButton closeBtn = root.findViewById(R.id.btnClose);
        RecyclerView simpleListView = root.findViewById(R.id.simpleListView);
        if (title == null || backBtn == null || closeBtn == null || simpleListView == null) {
            throw new NullPointerException("Missing required view in nui_simple_recycler_view");
        }
        // The FrameLayout cast runs only after the null check. A root of any other type fails here
        // with ClassCastException instead.
        return new NuiSimpleRecyclerViewBinding((FrameLayout) root, new TopContainer(title, backBtn, closeBtn), simpleListView);
    }
}
