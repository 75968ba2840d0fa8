/*
 * Inflates one thread row, finds its title and author text views, and holds a thread and an author
 * string set by the caller. The setters only store values. executePendingBindings copies them into
 * the two text views, so a setter call shows nothing until that method runs.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.npaccount.R;
import com.callalin.platform.ui.community.models.NUICommunityThread;

/**
 * The binding of layout/nui_community_thread_item_type4: a thread's title and its author (or board);
 * what is set shows once the pending bindings are executed.
 */
public final class NuiCommunityThreadItemType4Binding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView threadTitle;
    @NonNull
    public final TextView threadAuthor;
    /**
     * Read only by getThread and executePendingBindings.
     */
    @Nullable
    private NUICommunityThread thread;
    @Nullable
    private String author;

    private NuiCommunityThreadItemType4Binding(@NonNull View root, @NonNull TextView threadTitle, @NonNull TextView threadAuthor) {
        this.root = root;
        this.threadTitle = threadTitle;
        this.threadAuthor = threadAuthor;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @Nullable
    public NUICommunityThread getThread() {
        return thread;
    }

    public void setThread(@Nullable NUICommunityThread thread) {
        this.thread = thread;
    }

    /**
     * Unlike setThread, this takes the display text itself rather than a model.
     */
    public void setThreadAuthor(@Nullable String author) {
        this.author = author;
    }

    /**
     * A null thread clears the title and a null author clears the author text. Calling it again
     * with unchanged values writes the same text once more.
     */
    public void executePendingBindings() {
        threadTitle.setText(thread == null ? null : thread.getTitle());
        threadAuthor.setText(author);
    }

    @NonNull
    public static NuiCommunityThreadItemType4Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nui_community_thread_item_type4, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        TextView threadTitle = root.findViewById(R.id.thread_title);
        TextView threadAuthor = root.findViewById(R.id.thread_author);
        // Both text views are required, so a missing id throws NullPointerException here.
        if (threadTitle == null || threadAuthor == null) {
            throw new NullPointerException("Missing required view in nui_community_thread_item_type4");
        }
        return new NuiCommunityThreadItemType4Binding(root, threadTitle, threadAuthor);
    }
}
