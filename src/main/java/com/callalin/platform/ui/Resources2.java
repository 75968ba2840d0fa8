package com.callalin.platform.ui;

/**
 * The second name some sources use for this package's resources: each entry is R's own id, so
 * both names reach one set of resources. A resource read through this name is listed here.
 */
@SuppressWarnings("unused")
public final class Resources2 {
    private Resources2() {
    }

    public static final class attr {
        public static final int toyColorOnSurface = R.attr.toyColorOnSurface;
    }

    public static final class id {
        public static final int tvTitle = R.id.tvTitle;
    }

    public static final class string {
        public static final int confirm = R.string.confirm;
        public static final int npres_cancel = R.string.npres_cancel;
    }

    public static final class style {
        public static final int ToyDialogThemeFullScreen = R.style.ToyDialogThemeFullScreen;
    }
}
