/*
 * Inflates the QR code dialog content and exposes its title, QR image and close button, throwing
 * NullPointerException when any of them is missing. The binding only finds the views; putting an
 * image into ivQRCode and handling clicks on the close button are left to the caller.
 */
package com.callalin.platform.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.callalin.platform.ui.R;

/**
 * The binding of layout/nui_qr_code_dialog: the QR code's title, image and close button.
 */
public final class NuiQrCodeDialogBinding implements ViewBinding {
    @NonNull
    private final View root;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final ImageView ivQRCode;
    @NonNull
    public final Button btnClose;

    private NuiQrCodeDialogBinding(@NonNull View root, @NonNull TextView tvTitle, @NonNull ImageView ivQRCode, @NonNull Button btnClose) {
        this.root = root;
        this.tvTitle = tvTitle;
        this.ivQRCode = ivQRCode;
        this.btnClose = btnClose;
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }

    @NonNull
    public static NuiQrCodeDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With a null parent, the root gets no layout params from a parent and is never attached,
        // whatever attachToParent says.
        View root = inflater.inflate(R.layout.nui_qr_code_dialog, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        TextView tvTitle = root.findViewById(R.id.tvTitle);
        ImageView ivQRCode = root.findViewById(R.id.ivQRCode);
        Button btnClose = root.findViewById(R.id.btnClose);
        // The three views are checked together, so the message cannot say which one is absent.
        if (tvTitle == null || ivQRCode == null || btnClose == null) {
            throw new NullPointerException("Missing required view in nui_qr_code_dialog");
        }
        return new NuiQrCodeDialogBinding(root, tvTitle, ivQRCode, btnClose);
    }
}
