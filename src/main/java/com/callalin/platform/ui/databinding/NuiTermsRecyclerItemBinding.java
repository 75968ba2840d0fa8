/*
 * Inflates one terms row and holds its checkbox, description text and arrow view, throwing
 * NullPointerException if any of them is missing. The checkbox and description use the same ids as
 * the GDPR terms row; this row adds the arrow.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_terms_recycler_item: one term's checkbox and text, with the arrow that opens the term.
 */
public final class NuiTermsRecyclerItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final TextView description;
    /**
     * Typed as a plain View, so any view type in the layout works here, but only plain View
     * methods such as click and visibility handling are available without a cast.
     */
    @NonNull
    public final View arrowButton;

    private NuiTermsRecyclerItemBinding(@NonNull View root, @NonNull CheckBox checkBox, @NonNull TextView description, @NonNull View arrowButton) {
        this.root = root;
        this.checkBox = checkBox;
        this.description = description;
        this.arrowButton = arrowButton;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiTermsRecyclerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params; the row joins the parent only when attachToParent is
        // true and a parent is given.
        View root = inflater.inflate(R.layout.nui_terms_recycler_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        CheckBox checkBox = root.findViewById(R.id.checkBox);
        TextView description = root.findViewById(R.id.description);
        View arrowButton = root.findViewById(R.id.arrowButton);
        if (checkBox == null || description == null || arrowButton == null) {
            throw new NullPointerException("Missing required view in nui_terms_recycler_item");
        }
        return new NuiTermsRecyclerItemBinding(root, checkBox, description, arrowButton);
    }
}
