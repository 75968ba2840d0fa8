/*
 * Holds the views of the consent popup layout and fills them from a consent popup result set. bind
 * looks up the five views by id and throws NullPointerException if any is missing. inflate
 * inflates the layout unattached, adds it to the parent itself when asked, then calls bind.
 * Setting a result set writes the contents' title, body and cancel label into the views. Setting a
 * listener gives that one listener to both buttons, so it must tell them apart by the clicked
 * view.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.model.NXPConsentPopupContentsInfo;
import com.callalin.core_ktx.core.networking.rpcs.inface.userconsent.response.NXPGetConsentPopupResponse;
import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_user_consent_view: the consent popup's title, contents and its two
 * buttons, bound to the popup's result set and one click listener.
 */
public final class NuiUserConsentViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ScrollView scrollViewContents;
    @NonNull
    public final TextView tvContents;
    @NonNull
    public final Button btnNegative;
    @NonNull
    public final Button btnPositive;
    /**
     * Kept so the getter can return it. The views are written only once, in the setter, so later
     * changes inside this object do not reach the texts.
     */
    @Nullable
    private NXPGetConsentPopupResponse.ResultSet consentPopupResultSet;
    @Nullable
    private View.OnClickListener onClickListener;

    private NuiUserConsentViewBinding(@NonNull View root, @NonNull TextView tvTitle, @NonNull ScrollView scrollViewContents,
                                      @NonNull TextView tvContents, @NonNull Button btnNegative, @NonNull Button btnPositive) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.scrollViewContents = scrollViewContents;
        this.tvContents = tvContents;
        this.btnNegative = btnNegative;
        this.btnPositive = btnPositive;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @Nullable
    public NXPGetConsentPopupResponse.ResultSet getConsentPopupResultSet() {
        return consentPopupResultSet;
    }

    public void setConsentPopupResultSet(@Nullable NXPGetConsentPopupResponse.ResultSet resultSet) {
        consentPopupResultSet = resultSet;
        // A null result set or a null contents info sets all three texts to the empty string, so
        // no text from an earlier popup is left behind. The positive button's label is never set
        // here.
        NXPConsentPopupContentsInfo contents = resultSet == null ? null : resultSet.getContents_info();
        tvTitle.setText(contents == null ? "" : contents.getTitle());
        tvContents.setText(contents == null ? "" : contents.getContents());
        btnNegative.setText(contents == null ? "" : contents.getCancel_button_name());
    }

    @Nullable
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(@Nullable View.OnClickListener listener) {
        onClickListener = listener;
        // Passing null removes the click handler from both buttons, and the getter then returns
        // null.
        btnNegative.setOnClickListener(listener);
        btnPositive.setOnClickListener(listener);
    }

    @NonNull
    public static NuiUserConsentViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent but attach false still gives the root the parent's layout
        // params. When attachToParent is true but parent is null, the root is simply returned
        // unattached.
        View root = inflater.inflate(R.layout.nui_user_consent_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NuiUserConsentViewBinding bind(@NonNull View root) {
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        ScrollView scrollViewContents = root.findViewById(R.id.scrollViewContents);
        TextView tvContents = root.findViewById(R.id.tvContents);
        Button btnNegative = root.findViewById(R.id.btnNegative);
        Button btnPositive = root.findViewById(R.id.btnPositive);
        // All five ids are required. A layout without any one of them fails here, at bind time,
        // not later on first use.
        if (tvTitle == null || scrollViewContents == null || tvContents == null || btnNegative == null || btnPositive == null) {
            throw new NullPointerException("Missing required view in nui_user_consent_view");
        }
        return new NuiUserConsentViewBinding(root, tvTitle, scrollViewContents, tvContents, btnNegative, btnPositive);
    }
}
