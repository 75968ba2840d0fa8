/*
 * Inflates the thread list layout and switches between the list and an empty-state icon and text
 * through one flag. setIsThreadEmpty stores the flag and at once sets the visibility of all three
 * views, so the list is shown exactly when the icon and text are hidden. Until the first call,
 * each view keeps the visibility the layout gives it, and the flag reads false.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.npaccount.R;

/**
 * The binding of layout/nui_community_thread_list_view_type4: the type 4 home's thread list, or its
 * empty view (icon and text) when isThreadEmpty is set.
 */
public final class NuiCommunityThreadListViewType4Binding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final RecyclerView threadListRecyclerview;
    @NonNull
    public final ImageView emptyThreadIcon;
    @NonNull
    public final TextView emptyThreadText;
    /**
     * Mirrors the last value passed to setIsThreadEmpty. Changing the views' visibility elsewhere
     * does not update it.
     */
    private boolean isThreadEmpty;

    private NuiCommunityThreadListViewType4Binding(@NonNull View root, @NonNull RecyclerView threadListRecyclerview,
                                                   @NonNull ImageView emptyThreadIcon, @NonNull TextView emptyThreadText) {
        this.root = root;
        this.threadListRecyclerview = threadListRecyclerview;
        this.emptyThreadIcon = emptyThreadIcon;
        this.emptyThreadText = emptyThreadText;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    public boolean getIsThreadEmpty() {
        return isThreadEmpty;
    }

    public void setIsThreadEmpty(boolean isThreadEmpty) {
        this.isThreadEmpty = isThreadEmpty;
        // GONE rather than INVISIBLE means the hidden side takes no space. For example, true hides
        // the list and shows both the icon and the text.
        threadListRecyclerview.setVisibility(isThreadEmpty ? View.GONE : View.VISIBLE);
        emptyThreadIcon.setVisibility(isThreadEmpty ? View.VISIBLE : View.GONE);
        emptyThreadText.setVisibility(isThreadEmpty ? View.VISIBLE : View.GONE);
    }

    @NonNull
    public static NuiCommunityThreadListViewType4Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nui_community_thread_list_view_type4, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        RecyclerView threadListRecyclerview = root.findViewById(R.id.thread_list_recyclerview);
        ImageView emptyThreadIcon = root.findViewById(R.id.empty_thread_icon);
        TextView emptyThreadText = root.findViewById(R.id.empty_thread_text);
        // setIsThreadEmpty needs all three views, so a layout missing any of them fails here with
        // NullPointerException.
        if (threadListRecyclerview == null || emptyThreadIcon == null || emptyThreadText == null) {
            throw new NullPointerException("Missing required view in nui_community_thread_list_view_type4");
        }
        return new NuiCommunityThreadListViewType4Binding(root, threadListRecyclerview, emptyThreadIcon, emptyThreadText);
    }
}
