/*
 * Binds an included title bar and copies a NUICommonTitleBarInfo into it. setCommonTitleBarInfo
 * stores the info, then copies its title, the navigation icon's visibility and the click listener
 * onto the views. bind is the only factory, and the containing screens call it on the included
 * view.
 */
package com.callalin.platform.ui.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo;

/**
 * The binding of layout/nui_top_app_bar, included in a screen: its title and navigation icon,
 * bound to the screen's title bar info.
 */
public final class NuiTopAppBarDataBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView title;
    @NonNull
    public final ImageButton btnNavigation;
    /**
     * Null until setCommonTitleBarInfo is first called; the getter returns whatever was last set.
     */
    @Nullable
    private NUICommonTitleBarInfo commonTitleBarInfo;

    private NuiTopAppBarDataBinding(@NonNull View root, @NonNull TextView title, @NonNull ImageButton btnNavigation) {
        this.root = root;
        this.title = title;
        this.btnNavigation = btnNavigation;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @Nullable
    public NUICommonTitleBarInfo getCommonTitleBarInfo() {
        return commonTitleBarInfo;
    }

    public void setCommonTitleBarInfo(@Nullable NUICommonTitleBarInfo info) {
        // The views take the info's values only at this call, so later changes to the info have no
        // effect until it is set again.
        commonTitleBarInfo = info;
        // Null info resets the bar: the title becomes empty, the button is hidden and its click
        // listener is removed.
        title.setText(info == null ? "" : info.getTitle());
        // A navigation icon type of 0 hides the button and any other value shows it. The listener
        // below is set either way.
        btnNavigation.setVisibility(info == null || info.getNavigationIconType() == 0 ? View.GONE : View.VISIBLE);
        btnNavigation.setOnClickListener(info == null ? null : info.getOnNavigationIconClickListener());
    }

    @NonNull
    public static NuiTopAppBarDataBinding bind(@NonNull View root) {
        TextView title = root.findViewById(R.id.title);
        ImageButton btnNavigation = root.findViewById(R.id.btnNavigation);
        if (title == null || btnNavigation == null) {
            throw new NullPointerException("Missing required view in nui_top_app_bar");
        }
        return new NuiTopAppBarDataBinding(root, title, btnNavigation);
    }
}
