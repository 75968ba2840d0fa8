package com.callalin.platform.ui.base;

import android.app.Fragment;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.interfaces.NUIProgressView;
import com.callalin.platform.ui.model.NUIError;

import kotlin.Unit;

/**
 * A page of a {@link NUINavigationDialogBase}. The dialog it sits in is its navigation and
 * progress controller; its outcome goes to the fragment callback the dialog sets.
 */
@SuppressWarnings("deprecation")
public abstract class NUIFragment extends Fragment {

    /**
     * Set when the fragment is attached.
     */
    protected Context applicationContext;

    @Nullable
    private NUIFragmentCallback fragmentCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        applicationContext = context.getApplicationContext();
    }

    @Nullable
    public NUIFragmentCallback getFragmentCallback() {
        return fragmentCallback;
    }

    public void setFragmentCallback(@Nullable NUIFragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    /**
     * The navigation dialog this page is shown in, or null outside one.
     */
    @Nullable
    public NUINavigationDialogBase getNavigationController() {
        Fragment parent = getParentFragment();
        return parent instanceof NUINavigationDialogBase ? (NUINavigationDialogBase) parent : null;
    }

    @Nullable
    public NUIProgressView<?> getProgressController() {
        Fragment parent = getParentFragment();
        return parent instanceof NUIProgressView ? (NUIProgressView<?>) parent : null;
    }

    /**
     * A success without a value hands on Unit.
     */
    protected void dispatchSuccessResult() {
        dispatchSuccessResult(Unit.INSTANCE);
    }

    protected void dispatchSuccessResult(@NonNull Object result) {
        if (fragmentCallback != null) {
            fragmentCallback.onSuccess(result);
        }
    }

    protected void dispatchFailureResult(int errorCode, @NonNull String errorMessage) {
        if (fragmentCallback != null) {
            fragmentCallback.onFailure(new NUIError(errorCode, errorMessage));
        }
    }
}
