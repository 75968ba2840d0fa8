/*
 * Inflates the consent list screen and exposes its title bar, wrapped in NuiTopAppBarDataBinding,
 * and the consent RecyclerView. inflate checks that both views exist before wrapping the title, so
 * the nested bind is never given null.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_user_consent_list_view: a title bar over the list of consents.
 */
public final class NuiUserConsentListViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    /**
     * This is the included bar's binding, so the caller sets the screen's title through
     * setCommonTitleBarInfo.
     */
    @NonNull
    public final NuiTopAppBarDataBinding userConsentListTitle;
    @NonNull
    public final RecyclerView recyclerViewConsentList;

    private NuiUserConsentListViewBinding(@NonNull View root, @NonNull NuiTopAppBarDataBinding userConsentListTitle,
                                          @NonNull RecyclerView recyclerViewConsentList) {
        this.root = root;
        this.userConsentListTitle = userConsentListTitle;
        this.recyclerViewConsentList = recyclerViewConsentList;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiUserConsentListViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.nui_user_consent_list_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // Looked up as a plain View because it is the root of an included layout;
        // NuiTopAppBarDataBinding.bind then finds the title and navigation button under it.
        View title = root.findViewById(R.id.userConsentListTitle);
        RecyclerView list = root.findViewById(R.id.recyclerViewConsentList);
        if (title == null || list == null) {
            throw new NullPointerException("Missing required view in nui_user_consent_list_view");
        }
        // bind can still throw its own NullPointerException, naming nui_top_app_bar, if the
        // included layout lacks those views.
        return new NuiUserConsentListViewBinding(root, NuiTopAppBarDataBinding.bind(title), list);
    }
}
