/*
 * Inflates the light login selector layout and keeps only its root view. No child views are looked
 * up, so inflation cannot fail on a missing id, and callers reach inner views through getRoot.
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
 * The binding of layout/nui_login_select_view_light, whose root is the login selector's view.
 */
public final class NuiLoginSelectViewLightBinding implements ViewBinding {
    @NonNull
    private final View root;

    private NuiLoginSelectViewLightBinding(@NonNull View root) {
        this.root = root;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiLoginSelectViewLightBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params; the root is attached to it only when attachToParent
        // is true and the parent is not null.
        View root = inflater.inflate(R.layout.nui_login_select_view_light, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new NuiLoginSelectViewLightBinding(root);
    }
}
