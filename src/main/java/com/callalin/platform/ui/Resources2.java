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
        public static final int npres_logincancel = R.string.npres_logincancel;
        public static final int npres_cancel = R.string.npres_cancel;
        public static final int npres_store_pending_purchase_for_google_message = R.string.npres_store_pending_purchase_for_google_message;
        public static final int npres_stamp_nfds_payment_block_message = R.string.npres_stamp_nfds_payment_block_message;
        public static final int npres_store_not_consumed_item_message = R.string.npres_store_not_consumed_item_message;
        public static final int npres_store_canceled_purchase_message = R.string.npres_store_canceled_purchase_message;
        public static final int npres_store_delivery_failed_message = R.string.npres_store_delivery_failed_message;
        public static final int npres_store_delivery_empty_transactions_message = R.string.npres_store_delivery_empty_transactions_message;
        public static final int npres_store_delivery_partial_failed_message = R.string.npres_store_delivery_partial_failed_message;
        public static final int npres_store_delivery_success_message = R.string.npres_store_delivery_success_message;
        public static final int npres_store_ooap_delivery_requested_message = R.string.npres_store_ooap_delivery_requested_message;
        public static final int npres_common_need_to_login = R.string.npres_common_need_to_login;
        public static final int npres_common_invalid_parameter = R.string.npres_common_invalid_parameter;
        public static final int npres_get_userinfo_fail = R.string.npres_get_userinfo_fail;
        public static final int npres_check_network = R.string.npres_check_network;
        public static final int npres_qr_code_invalid_url = R.string.npres_qr_code_invalid_url;
        public static final int npres_qr_code_create_failed = R.string.npres_qr_code_create_failed;
    }

    public static final class style {
        public static final int ToyDialogThemeFullScreen = R.style.ToyDialogThemeFullScreen;
    }
}
