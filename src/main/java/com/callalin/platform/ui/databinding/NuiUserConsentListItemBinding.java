/*
 * Inflates one consent row and exposes its subtitle, description, agreement switch and external
 * link text. All four views are required and are looked up under the row's root; this class does
 * not decide whether the switch or the link is shown for a given consent.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_user_consent_list_item: one consent's subtitle and description, with
 * its switch or its external link.
 */
public final class NuiUserConsentListItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView tvSubTitle;
    @NonNull
    public final TextView tvDescription;
    /**
     * This is the framework android.widget.Switch, so its styling and listeners follow that class.
     */
    @NonNull
    public final Switch switchUserAgreement;
    /**
     * A plain TextView, so opening the link depends on whatever click handling the caller sets.
     */
    @NonNull
    public final TextView tvExternalLink;

    private NuiUserConsentListItemBinding(@NonNull View root, @NonNull TextView tvSubTitle, @NonNull TextView tvDescription,
                                          @NonNull Switch switchUserAgreement, @NonNull TextView tvExternalLink) {
        this.root = root;
        this.tvSubTitle = tvSubTitle;
        this.tvDescription = tvDescription;
        this.switchUserAgreement = switchUserAgreement;
        this.tvExternalLink = tvExternalLink;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiUserConsentListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The row is inflated detached, with the parent used for layout params, and is added to
        // the parent only if attachToParent is true and the parent is not null.
        View root = inflater.inflate(R.layout.nui_user_consent_list_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        TextView tvSubTitle = root.findViewById(R.id.tvSubTitle);
        TextView tvDescription = root.findViewById(R.id.tvDescription);
        Switch switchUserAgreement = root.findViewById(R.id.switchUserAgreement);
        TextView tvExternalLink = root.findViewById(R.id.tvExternalLink);
        // All four views are checked at once, so a missing view fails at inflation with the layout
        // name instead of showing up later as a null field.
        if (tvSubTitle == null || tvDescription == null || switchUserAgreement == null || tvExternalLink == null) {
            throw new NullPointerException("Missing required view in nui_user_consent_list_item");
        }
        return new NuiUserConsentListItemBinding(root, tvSubTitle, tvDescription, switchUserAgreement, tvExternalLink);
    }
}
