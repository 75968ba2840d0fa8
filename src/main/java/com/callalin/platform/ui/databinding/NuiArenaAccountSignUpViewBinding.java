/*
 * Binds the sign-up form's views by id and keeps them in step with a view model. setViewModel
 * hooks the two inputs to the model's text listeners. It builds one callback that, on any change
 * of canRequest or error, enables the create button and shows the error message. The callback is
 * removed when the root leaves its window and added again when it returns, so a detached form
 * holds no registration on the model's observables.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.migration.arena.NUIArenaAccountMigrationBindingAdapterKt;
import com.callalin.platform.ui.auth.migration.arena.viewmodel.NUIArenaSignUpViewModel;
import com.callalin.platform.ui.bindingadapter.NUICommonBindingAdapterKt;
import com.callalin.platform.ui.common.NUICommonInputTextView;
import com.callalin.platform.ui.model.NUIError;

/**
 * The binding of layout/nui_arena_account_sign_up_view: the Arena sign-up form. Its view model's
 * text listeners take the two inputs, its canRequest enables the create button, and its error
 * shows under the form.
 */
public final class NuiArenaAccountSignUpViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView titleTextView;
    @NonNull
    public final TextView subTitleTextView;
    @NonNull
    public final NUICommonInputTextView emailComponent;
    @NonNull
    public final NUICommonInputTextView passwordComponent;
    @NonNull
    public final TextView errorTextView;
    @NonNull
    public final TextView termsNoticeTextView;
    @NonNull
    public final Button createBtn;

    private NuiArenaAccountSignUpViewBinding(@NonNull View root) {
        this.root = root;
        titleTextView = root.findViewById(R.id.titleTextView);
        subTitleTextView = root.findViewById(R.id.subTitleTextView);
        emailComponent = root.findViewById(R.id.emailComponent);
        passwordComponent = root.findViewById(R.id.passwordComponent);
        errorTextView = root.findViewById(R.id.errorTextView);
        termsNoticeTextView = root.findViewById(R.id.termsNoticeTextView);
        createBtn = root.findViewById(R.id.createBtn);
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
                // Removing before adding keeps a repeated attach from registering the callback
                // twice.
                removeCallback();
                addCallback();
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                removeCallback();
            }
        });
    }

    private void removeCallback() {
        if (viewModel != null && callback != null) {
            viewModel.getCanRequest().removeOnPropertyChangedCallback(callback);
            viewModel.getError().removeOnPropertyChangedCallback(callback);
        }
    }

    private void addCallback() {
        if (viewModel != null && callback != null) {
            viewModel.getCanRequest().addOnPropertyChangedCallback(callback);
            viewModel.getError().addOnPropertyChangedCallback(callback);
            // The callback is called at once with no sender, so the button and error catch up with
            // values that changed while the form was detached.
            callback.onPropertyChanged(null, 0);
        }
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @Nullable
    private NUIArenaSignUpViewModel viewModel;

    @Nullable
    private Observable.OnPropertyChangedCallback callback;

    public NUIArenaSignUpViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(NUIArenaSignUpViewModel viewModel) {
        // The old model's callback is removed first, so the replaced model no longer drives these
        // views.
        removeCallback();
        this.viewModel = viewModel;
        // The model must not be null, because its getters are called straight away.
        NUICommonBindingAdapterKt.setInputTextChangeListener(emailComponent, viewModel.getEmailTextChangeListener());
        NUICommonBindingAdapterKt.setInputTextChangeListener(passwordComponent, viewModel.getPasswordTextChangeListener());
        // The callback reads both values each time, whichever one changed, so one callback serves
        // both observables.
        callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                createBtn.setEnabled(viewModel.getCanRequest().get());
                NUIError error = viewModel.getError().get();
                NUIArenaAccountMigrationBindingAdapterKt.setErrorMessage(errorTextView, error == null ? null : error.getMessage(), true);
            }
        };
        // The callback is registered here directly, not only on attach, so a model set while the
        // form is attached works at once. If the form is detached, the next attach removes the
        // callback and adds it again.
        viewModel.getCanRequest().addOnPropertyChangedCallback(callback);
        viewModel.getError().addOnPropertyChangedCallback(callback);
        callback.onPropertyChanged(null, 0);
    }

    @NonNull
    public static NuiArenaAccountSignUpViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated detached but with the parent's layout params, then added only when
        // asked and when a parent exists.
        View root = inflater.inflate(R.layout.nui_arena_account_sign_up_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new NuiArenaAccountSignUpViewBinding(root);
    }
}
