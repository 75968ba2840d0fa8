/*
 * Inflates the account list screen and holds its RecyclerView, the only child view the layout must
 * provide.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_inapp_account_list_fragment: the list of cached accounts.
 */
public final class NuiInappAccountListFragmentBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final RecyclerView rvAccountList;

    private NuiInappAccountListFragmentBinding(@NonNull View root, @NonNull RecyclerView rvAccountList) {
        this.root = root;
        this.rvAccountList = rvAccountList;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiInappAccountListFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When called from a fragment's onCreateView, attachToParent should be false, because the
        // fragment adds the returned root to its container itself.
        View root = inflater.inflate(R.layout.nui_inapp_account_list_fragment, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        RecyclerView rvAccountList = root.findViewById(R.id.rvAccountList);
        // Without this check, a renamed or removed list id would only show up later as a null
        // field. Here it fails at inflation, with the layout named in the message.
        if (rvAccountList == null) {
            throw new NullPointerException("Missing required view in nui_inapp_account_list_fragment");
        }
        return new NuiInappAccountListFragmentBinding(root, rvAccountList);
    }
}
