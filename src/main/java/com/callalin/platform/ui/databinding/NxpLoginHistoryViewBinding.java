/*
 * Holds the views of the login history alert and keeps the back and confirm buttons' visibility in
 * step with two inputs: the alert type and an observable flag that says whether e-mail info is
 * shown. Both setters rerun updateButtons. So does any change of the observed flag, through a
 * callback registered on it, so the buttons follow the flag without the caller refreshing them.
 * One click listener is shared by all three buttons.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.history.NXPLoginHistoryAlertType;

/**
 * The binding of layout/nxp_login_history_view: the title, the content, the progress and the
 * buttons; back shows while the list shows an account's e-mail, confirm only before the list.
 */
public final class NxpLoginHistoryViewBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final FrameLayout flContent;
    @NonNull
    public final ProgressBar pbProgress;
    @NonNull
    public final Button btBack;
    @NonNull
    public final Button btCancel;
    @NonNull
    public final Button btConfirm;

    private NXPLoginHistoryAlertType loginHistoryAlertType;
    private ObservableInt orientation;
    private ObservableBoolean isEmailInfoShown;

    /**
     * Registered on whichever ObservableBoolean is current. Any property change on it recomputes
     * the button visibility.
     */
    private final Observable.OnPropertyChangedCallback emailInfoCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            updateButtons();
        }
    };

    /**
     * The views are looked up by id in the constructor, and inflate is the only way shown to build
     * one.
     */
    private NxpLoginHistoryViewBinding(@NonNull View root) {
        this.root = root;
        tvTitle = root.findViewById(R.id.tvTitle);
        flContent = root.findViewById(R.id.flContent);
        pbProgress = root.findViewById(R.id.pbProgress);
        btBack = root.findViewById(R.id.btBack);
        btCancel = root.findViewById(R.id.btCancel);
        btConfirm = root.findViewById(R.id.btConfirm);
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    public void setLoginHistoryAlertType(NXPLoginHistoryAlertType loginHistoryAlertType) {
        this.loginHistoryAlertType = loginHistoryAlertType;
        updateButtons();
    }

    public void setOrientation(ObservableInt orientation) {
        this.orientation = orientation;
    }

    public void setIsEmailInfoShown(ObservableBoolean isEmailInfoShown) {
        // The callback is removed from the previous flag before the new one is taken. This way an
        // old flag can no longer change these buttons.
        if (this.isEmailInfoShown != null) {
            this.isEmailInfoShown.removeOnPropertyChangedCallback(emailInfoCallback);
        }
        this.isEmailInfoShown = isEmailInfoShown;
        isEmailInfoShown.addOnPropertyChangedCallback(emailInfoCallback);
        // Runs at once so the buttons match the new flag's current value, not only its next
        // change.
        updateButtons();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        btBack.setOnClickListener(listener);
        btCancel.setOnClickListener(listener);
        btConfirm.setOnClickListener(listener);
    }

    private void updateButtons() {
        // Worked cases. LIST with the flag true shows back and hides confirm. LIST with the flag
        // false or not yet set hides both. Any other type, including null before a type is set,
        // hides back and shows confirm. Cancel's visibility is never changed here.
        boolean list = loginHistoryAlertType == NXPLoginHistoryAlertType.LIST;
        btBack.setVisibility(list && isEmailInfoShown != null && isEmailInfoShown.get() ? View.VISIBLE : View.GONE);
        btConfirm.setVisibility(list ? View.GONE : View.VISIBLE);
    }

    @NonNull
    public static NxpLoginHistoryViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching, and added to the parent by hand only when attachToParent is
        // true and a parent is given.
        View root = inflater.inflate(R.layout.nxp_login_history_view, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return new NxpLoginHistoryViewBinding(root);
    }
}
