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
        public static final int npres_get_userinfo_fail = R.string.npres_get_userinfo_fail;
        public static final int npres_check_network = R.string.npres_check_network;
        public static final int npres_qr_code_invalid_url = R.string.npres_qr_code_invalid_url;
        public static final int npres_qr_code_create_failed = R.string.npres_qr_code_create_failed;
    }

    public static final class style {
        public static final int ToyDialogThemeFullScreen = R.style.ToyDialogThemeFullScreen;
    }
}
