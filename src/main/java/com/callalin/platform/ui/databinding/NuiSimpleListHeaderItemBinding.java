/*
 * Inflates a list header row and holds its single text view, failing at inflation if the layout
 * lacks it.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_simple_list_header_item: one line of text above a list.
 */
public final class NuiSimpleListHeaderItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView simpleHeaderDescription;

    private NuiSimpleListHeaderItemBinding(@NonNull View root, @NonNull TextView simpleHeaderDescription) {
        this.root = root;
        this.simpleHeaderDescription = simpleHeaderDescription;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiSimpleListHeaderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inside a RecyclerView adapter, pass false: the list adds the row itself, and a row that
        // already has a parent is rejected when the list tries to add it.
        View root = inflater.inflate(R.layout.nui_simple_list_header_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        TextView simpleHeaderDescription = root.findViewById(R.id.simpleHeaderDescription);
        // The message names only the layout, but with a single required view the missing one can
        // only be simpleHeaderDescription.
        if (simpleHeaderDescription == null) {
            throw new NullPointerException("Missing required view in nui_simple_list_header_item");
        }
        return new NuiSimpleListHeaderItemBinding(root, simpleHeaderDescription);
    }
}
