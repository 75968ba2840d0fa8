/*
 * Inflates the banner layout, finds its recycler view and two arrow images by id, and keeps them
 * together with an orientation holder that callers set and read. Instances come only from the
 * inflate factory. The three views are final and non-null once it returns, while orientation stays
 * null until setOrientation is called.
 */
package com.callalin.npaccount.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableInt;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.callalin.npaccount.R;

/**
 * The binding of layout/nui_community_main_banner_view: the type 4 home's main banner row and its
 * two arrows, bound to the screen's orientation.
 */
public final class NuiCommunityMainBannerViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final RecyclerView mainBannerRecyclerview;
    @NonNull
    public final ImageView leftIndicator;
    @NonNull
    public final ImageView rightIndicator;
    /**
     * The caller's ObservableInt is kept by reference, not copied, and only getOrientation reads
     * it back.
     */
    @Nullable
    private ObservableInt orientation;

    private NuiCommunityMainBannerViewBinding(@NonNull View root, @NonNull RecyclerView mainBannerRecyclerview,
                                              @NonNull ImageView leftIndicator, @NonNull ImageView rightIndicator) {
        this.root = root;
        this.mainBannerRecyclerview = mainBannerRecyclerview;
        this.leftIndicator = leftIndicator;
        this.rightIndicator = rightIndicator;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @Nullable
    public ObservableInt getOrientation() {
        return orientation;
    }

    public void setOrientation(@Nullable ObservableInt orientation) {
        this.orientation = orientation;
    }

    @NonNull
    public static NuiCommunityMainBannerViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false still uses the parent for layout params but does not
        // add root, so root is added at most once, by the step below.
        View root = inflater.inflate(R.layout.nui_community_main_banner_view, parent, false);
        // A null parent with attachToParent true adds nothing and raises no error.
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        RecyclerView mainBannerRecyclerview = root.findViewById(R.id.main_banner_recyclerview);
        ImageView leftIndicator = root.findViewById(R.id.left_indicator);
        ImageView rightIndicator = root.findViewById(R.id.right_indicator);
        // All three views are required, so a layout missing any of these ids fails here with
        // NullPointerException instead of later, on first use.
        if (mainBannerRecyclerview == null || leftIndicator == null || rightIndicator == null) {
            throw new NullPointerException("Missing required view in nui_community_main_banner_view");
        }
        return new NuiCommunityMainBannerViewBinding(root, mainBannerRecyclerview, leftIndicator, rightIndicator);
    }
}
