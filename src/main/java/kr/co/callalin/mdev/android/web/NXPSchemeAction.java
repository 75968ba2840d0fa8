package kr.co.callalin.mdev.android.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;

/**
 * A scheme action as the engine sends it in JSON ({"scheme": "..."}); its listener is set
 * afterwards. A page opening the scheme before a listener is set does nothing.
 */
public class NXPSchemeAction implements NUIWebSchemeActionListener {
    @NonNull
    private String scheme = "";
    @Nullable
    private transient NXPWebSchemeActionListener schemeActionListener;

    @NonNull
    public String getScheme() {
        return scheme;
    }

    public void setSchemeActionListener(@Nullable NXPWebSchemeActionListener schemeActionListener) {
        this.schemeActionListener = schemeActionListener;
    }

    @Override
    public void actionPerformed(@NonNull String scheme, @NonNull String schemeData) {
        if (schemeActionListener != null) {
            schemeActionListener.actionPerformed(scheme, schemeData);
        }
    }
}
