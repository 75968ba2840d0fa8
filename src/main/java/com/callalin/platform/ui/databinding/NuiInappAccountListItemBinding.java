/*
 * Inflates one row of the account list and exposes nine child views: a header block with its icon
 * and text, then the account's own container with a login-type icon, display name, email, a delete
 * icon and a logout area. All nine are looked up under the row's root and must exist. The binding
 * sets no visibility or content itself, so showing or hiding the header is left to whoever fills
 * the row.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_inapp_account_list_item: one cached account, with its header when it is signed in.
 */
public final class NuiInappAccountListItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    /**
     * The header block above the account details. This class never sets its visibility.
     */
    @NonNull
    public final LinearLayout llCurrentUserHeader;
    @NonNull
    public final ImageView ivCurrentUserHeaderIcon;
    @NonNull
    public final TextView tvCurrentUserHeader;
    /**
     * Holds the account's own details, as distinct from the header block above.
     */
    @NonNull
    public final LinearLayout llAccountItemContainer;
    @NonNull
    public final ImageView ivLoginTypeIcon;
    @NonNull
    public final TextView tvDisplayName;
    @NonNull
    public final TextView tvEmail;
    @NonNull
    public final ImageView ivDelete;
    /**
     * Typed as a FrameLayout, not a button, so any click handling is attached to the frame as a
     * whole.
     */
    @NonNull
    public final FrameLayout flLogout;

    private NuiInappAccountListItemBinding(@NonNull View root, @NonNull LinearLayout llCurrentUserHeader, @NonNull ImageView ivCurrentUserHeaderIcon, @NonNull TextView tvCurrentUserHeader, @NonNull LinearLayout llAccountItemContainer, @NonNull ImageView ivLoginTypeIcon, @NonNull TextView tvDisplayName, @NonNull TextView tvEmail, @NonNull ImageView ivDelete, @NonNull FrameLayout flLogout) {
        this.root = root;
        this.llCurrentUserHeader = llCurrentUserHeader;
        this.ivCurrentUserHeaderIcon = ivCurrentUserHeaderIcon;
        this.tvCurrentUserHeader = tvCurrentUserHeader;
        this.llAccountItemContainer = llAccountItemContainer;
        this.ivLoginTypeIcon = ivLoginTypeIcon;
        this.tvDisplayName = tvDisplayName;
        this.tvEmail = tvEmail;
        this.ivDelete = ivDelete;
        this.flLogout = flLogout;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiInappAccountListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is used for layout params only. The row is added to the parent here only when
        // the flag is true and a parent exists.
        View root = inflater.inflate(R.layout.nui_inapp_account_list_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        LinearLayout llCurrentUserHeader = root.findViewById(R.id.llCurrentUserHeader);
        ImageView ivCurrentUserHeaderIcon = root.findViewById(R.id.ivCurrentUserHeaderIcon);
        TextView tvCurrentUserHeader = root.findViewById(R.id.tvCurrentUserHeader);
        LinearLayout llAccountItemContainer = root.findViewById(R.id.llAccountItemContainer);
        ImageView ivLoginTypeIcon = root.findViewById(R.id.ivLoginTypeIcon);
        TextView tvDisplayName = root.findViewById(R.id.tvDisplayName);
        TextView tvEmail = root.findViewById(R.id.tvEmail);
        ImageView ivDelete = root.findViewById(R.id.ivDelete);
        FrameLayout flLogout = root.findViewById(R.id.flLogout);
        // Every one of the nine views is required. A layout variant that leaves out even the
        // header fails here with NullPointerException instead of failing later when the view is
        // used.
        if (llCurrentUserHeader == null || ivCurrentUserHeaderIcon == null || tvCurrentUserHeader == null || llAccountItemContainer == null || ivLoginTypeIcon == null || tvDisplayName == null || tvEmail == null || ivDelete == null || flLogout == null) {
            throw new NullPointerException("Missing required view in nui_inapp_account_list_item");
        }
        return new NuiInappAccountListItemBinding(root, llCurrentUserHeader, ivCurrentUserHeaderIcon, tvCurrentUserHeader, llAccountItemContainer, ivLoginTypeIcon, tvDisplayName, tvEmail, ivDelete, flLogout);
    }
}
