/*
 * Inflates the sub banner layout and returns its root together with the one recycler view found by
 * id. Instances come only from inflate, and the stored views never change afterwards.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.npaccount.R;

/**
 * The binding of layout/nui_community_sub_banner_view: the type 4 home's grid of sub banners.
 */
public final class NuiCommunitySubBannerViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final RecyclerView subBannerView;

    private NuiCommunitySubBannerViewBinding(@NonNull View root, @NonNull RecyclerView subBannerView) {
        this.root = root;
        this.subBannerView = subBannerView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiCommunitySubBannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params. Root is added to it just below, and only
        // when attachToParent is true and parent is not null.
        View root = inflater.inflate(R.layout.nui_community_sub_banner_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        RecyclerView subBannerView = root.findViewById(R.id.sub_banner_view);
        // A layout without sub_banner_view fails at once with NullPointerException.
        if (subBannerView == null) {
            throw new NullPointerException("Missing required view in nui_community_sub_banner_view");
        }
        return new NuiCommunitySubBannerViewBinding(root, subBannerView);
    }
}
