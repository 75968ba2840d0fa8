package kr.co.callalin.mdev.android.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The legacy web info the engine bridge builds; it is an {@link NUIWebInfo}, so it is shown as
 * one. Its scheme actions are registered by scheme and answer through the listener each gets.
 */
public class NXPWebInfo extends NUIWebInfo {
    @NonNull
    private final List<NXPSchemeAction> schemeActions = new ArrayList<>();
    private boolean eventWeb;

    public NXPWebInfo(@NonNull String url) {
        super(url);
    }

    public void setTitleBar(boolean titleBar) {
        setHasTitleBar(titleBar);
    }

    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }

    @NonNull
    public List<NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    /**
     * Null leaves none.
     */
    public void setSchemeActions(@Nullable List<NXPSchemeAction> schemeActions) {
        this.schemeActions.clear();
        getSchemeActionListeners().clear();
        if (schemeActions == null) {
            return;
        }
        for (NXPSchemeAction action : schemeActions) {
            this.schemeActions.add(action);
            addSchemeAction(action.getScheme(), action);
        }
    }
}
