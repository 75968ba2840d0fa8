/*
 * Inflates the add-account row and holds its icon, label and description views. All three are
 * required: the factory throws NullPointerException naming the layout if any lookup returns null,
 * so the public fields are never null once a binding exists.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_inapp_account_add_item: the row that adds an account.
 */
public final class NuiInappAccountAddItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final ImageView ivAddIcon;
    @NonNull
    public final TextView tvAddAccount;
    @NonNull
    public final TextView tvAddAccountDescription;

    private NuiInappAccountAddItemBinding(@NonNull View root, @NonNull ImageView ivAddIcon, @NonNull TextView tvAddAccount, @NonNull TextView tvAddAccountDescription) {
        this.root = root;
        this.ivAddIcon = ivAddIcon;
        this.tvAddAccount = tvAddAccount;
        this.tvAddAccountDescription = tvAddAccountDescription;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiInappAccountAddItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is inflated detached and added to the parent only when attachToParent is true
        // and the parent is not null. A true flag with no parent therefore returns an unattached
        // row without any error.
        View root = inflater.inflate(R.layout.nui_inapp_account_add_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        ImageView ivAddIcon = root.findViewById(R.id.ivAddIcon);
        TextView tvAddAccount = root.findViewById(R.id.tvAddAccount);
        TextView tvAddAccountDescription = root.findViewById(R.id.tvAddAccountDescription);
        // This is one combined check, so a layout missing one view fails the same way as a layout
        // missing all three.
        if (ivAddIcon == null || tvAddAccount == null || tvAddAccountDescription == null) {
            throw new NullPointerException("Missing required view in nui_inapp_account_add_item");
        }
        return new NuiInappAccountAddItemBinding(root, ivAddIcon, tvAddAccount, tvAddAccountDescription);
    }
}
