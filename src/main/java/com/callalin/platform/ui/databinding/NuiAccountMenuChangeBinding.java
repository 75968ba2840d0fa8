/*
 * A view binding that inflates the account menu change layout and holds only its root view.
 * inflate always inflates detached, then adds the root to the parent itself when attachToParent is
 * true and a parent exists.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_account_menu_change, whose root is the account menu's account change view.
 */
public final class NuiAccountMenuChangeBinding implements ViewBinding {
    @NonNull
    private final View root;

    private NuiAccountMenuChangeBinding(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiAccountMenuChangeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false still lets the layout's root use the parent's layout
        // params.
        View root = inflater.inflate(R.layout.nui_account_menu_change, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new NuiAccountMenuChangeBinding(root);
    }
}
