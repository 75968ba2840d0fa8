/*
 * Inflates the base plate layout and exposes its title bar and recipe grid as typed fields,
 * checking that both exist before building the binding. The title bar is not kept as a raw view:
 * inflate passes it to NuiTopAppBarDataBinding.bind, so callers set the title through that nested
 * binding.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_base_plate: the title bar over the grid of recipes.
 */
public final class NuiBasePlateBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final NuiTopAppBarDataBinding appBar;
    @NonNull
    public final RecyclerView recipeRecycler;

    private NuiBasePlateBinding(@NonNull View root, @NonNull NuiTopAppBarDataBinding appBar, @NonNull RecyclerView recipeRecycler) {
        this.root = root;
        this.appBar = appBar;
        this.recipeRecycler = recipeRecycler;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiBasePlateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so it can shape the root's layout params, but the inflater does not
        // attach the root; attaching is done by hand below, and only when a parent exists.
        View root = inflater.inflate(R.layout.nui_base_plate, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        View appBar = root.findViewById(R.id.appBar);
        RecyclerView recipeRecycler = root.findViewById(R.id.recipeRecycler);
        if (appBar == null || recipeRecycler == null) {
            throw new NullPointerException("Missing required view in nui_base_plate");
        }
        return new NuiBasePlateBinding(root, NuiTopAppBarDataBinding.bind(appBar), recipeRecycler);
    }
}
