/*
 * Inflates a generic list row and wraps its root without looking up any child. Both inflate and
 * bind therefore return a binding for any view and never throw on a missing id.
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
 * The binding of layout/nui_simple_recycler_item: a row whose content the item fills.
 */
public final class NuiSimpleRecyclerItemBinding implements ViewBinding {
    @NonNull
    private final View root;

    private NuiSimpleRecyclerItemBinding(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiSimpleRecyclerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives the row its layout params; the row is attached only for a true flag and
        // a non-null parent.
        View root = inflater.inflate(R.layout.nui_simple_recycler_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any View, including one inflated elsewhere; the row's content is reached through
     * getRoot.
     */
    @NonNull
    public static NuiSimpleRecyclerItemBinding bind(@NonNull View root) {
        return new NuiSimpleRecyclerItemBinding(root);
    }
}
