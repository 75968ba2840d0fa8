/*
 * Inflates one GDPR term row and holds its checkbox and description text, throwing
 * NullPointerException when the layout lacks either view.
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
 * The binding of layout/nui_gdpr_terms_recycler_item: one GDPR term's checkbox and text.
 */
public final class NuiGdprTermsRecyclerItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final TextView description;

    private NuiGdprTermsRecyclerItemBinding(@NonNull View root, @NonNull CheckBox checkBox, @NonNull TextView description) {
        this.root = root;
        this.checkBox = checkBox;
        this.description = description;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiGdprTermsRecyclerItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inside a RecyclerView adapter, attachToParent must be false, because the list attaches
        // rows itself. The parent still gives the row layout params that fit it.
        View root = inflater.inflate(R.layout.nui_gdpr_terms_recycler_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        // The lookups search only the inflated row. Ids that other layouts also use, such as
        // checkBox and description in the terms row, therefore do not clash.
        CheckBox checkBox = root.findViewById(R.id.checkBox);
        TextView description = root.findViewById(R.id.description);
        if (checkBox == null || description == null) {
            throw new NullPointerException("Missing required view in nui_gdpr_terms_recycler_item");
        }
        return new NuiGdprTermsRecyclerItemBinding(root, checkBox, description);
    }
}
