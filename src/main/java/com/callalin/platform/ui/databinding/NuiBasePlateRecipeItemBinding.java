/*
 * Inflates one recipe cell and holds its icon and title views, failing at inflation when either
 * view is absent from the layout.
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
 * The binding of layout/nui_base_plate_recipe_item: a recipe's icon and title.
 */
public final class NuiBasePlateRecipeItemBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView title;

    private NuiBasePlateRecipeItemBinding(@NonNull View root, @NonNull ImageView icon, @NonNull TextView title) {
        this.root = root;
        this.icon = icon;
        this.title = title;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiBasePlateRecipeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. If attachToParent is true but the parent is
        // null, the cell is returned detached instead of failing.
        View root = inflater.inflate(R.layout.nui_base_plate_recipe_item, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        ImageView icon = root.findViewById(R.id.icon);
        TextView title = root.findViewById(R.id.title);
        // Both views are checked together, so the exception names only the layout, not which view
        // was missing. No binding is ever built from a partial lookup.
        if (icon == null || title == null) {
            throw new NullPointerException("Missing required view in nui_base_plate_recipe_item");
        }
        return new NuiBasePlateRecipeItemBinding(root, icon, title);
    }
}
