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
        public static final int toyColorOnSurfaceVariant = R.attr.toyColorOnSurfaceVariant;
        public static final int toyColorInAppAccountClickedText = R.attr.toyColorInAppAccountClickedText;
    }

    public static final class drawable {
        public static final int bg_nui_inapp_account_item_current_user = R.drawable.bg_nui_inapp_account_item_current_user;
        public static final int bg_nui_inapp_account_list_item = R.drawable.bg_nui_inapp_account_list_item;
    }

    public static final class id {
        public static final int tvTitle = R.id.tvTitle;
        public static final int btBack = R.id.btBack;
        public static final int btCancel = R.id.btCancel;
        public static final int btConfirm = R.id.btConfirm;
    }

    public static final class string {
        public static final int npres_login_history_request_exceed_npsns = R.string.npres_login_history_request_exceed_npsns;
        public static final int npres_login_history_delete_success = R.string.npres_login_history_delete_success;
        public static final int npres_login_history_delete_failed = R.string.npres_login_history_delete_failed;
        public static final int npres_inapp_account_current_play = R.string.npres_inapp_account_current_play;
        public static final int npres_add_account = R.string.npres_add_account;
        public static final int npres_inapp_account_cache_count_restriction_guide = R.string.npres_inapp_account_cache_count_restriction_guide;
        public static final int npres_inapp_account_cache_full = R.string.npres_inapp_account_cache_full;
        public static final int npres_dont_connect_with_guest = R.string.npres_dont_connect_with_guest;
        public static final int npres_get_friend_failed = R.string.npres_get_friend_failed;
        public static final int npres_kakao_common_error_popup_title = R.string.npres_kakao_common_error_popup_title;
        public static final int npres_kakao_connect_canceled = R.string.npres_kakao_connect_canceled;
        public static final int npres_kakao_connect_failed = R.string.npres_kakao_connect_failed;
        public static final int npres_kakao_connect_popup_message = R.string.npres_kakao_connect_popup_message;
        public static final int npres_kakao_connect_popup_title = R.string.npres_kakao_connect_popup_title;
        public static final int npres_kakao_connect_success = R.string.npres_kakao_connect_success;
        public static final int npres_kakao_create_guild_chat_failed = R.string.npres_kakao_create_guild_chat_failed;
        public static final int npres_kakao_delete_guild_chat_failed = R.string.npres_kakao_delete_guild_chat_failed;
        public static final int npres_kakao_disconnect_canceled = R.string.npres_kakao_disconnect_canceled;
        public static final int npres_kakao_disconnect_popup_message = R.string.npres_kakao_disconnect_popup_message;
        public static final int npres_kakao_disconnect_popup_title = R.string.npres_kakao_disconnect_popup_title;
        public static final int npres_kakao_disconnect_success = R.string.npres_kakao_disconnect_success;
        public static final int npres_kakao_exceed_invite_usage = R.string.npres_kakao_exceed_invite_usage;
        public static final int npres_kakao_guildchat_agreement_canceled = R.string.npres_kakao_guildchat_agreement_canceled;
        public static final int npres_kakao_join_guild_chat_failed = R.string.npres_kakao_join_guild_chat_failed;
        public static final int npres_kakao_leave_guild_chat_failed = R.string.npres_kakao_leave_guild_chat_failed;
        public static final int npres_kakao_message_setting_disable = R.string.npres_kakao_message_setting_disable;
        public static final int npres_kakao_message_settings_failed = R.string.npres_kakao_message_settings_failed;
        public static final int npres_kakao_nickname_agreement_canceled = R.string.npres_kakao_nickname_agreement_canceled;
        public static final int npres_kakao_nickname_agreement_confirm = R.string.npres_kakao_nickname_agreement_confirm;
        public static final int npres_kakao_nickname_agreement_message = R.string.npres_kakao_nickname_agreement_message;
        public static final int npres_kakao_nickname_agreement_title = R.string.npres_kakao_nickname_agreement_title;
        public static final int npres_kakao_not_kakaotalk_user_error = R.string.npres_kakao_not_kakaotalk_user_error;
        public static final int npres_kakao_not_supported_error = R.string.npres_kakao_not_supported_error;
        public static final int npres_kakao_open_chatting_tab_failed = R.string.npres_kakao_open_chatting_tab_failed;
        public static final int npres_kakao_reconnect_popup_message = R.string.npres_kakao_reconnect_popup_message;
        public static final int npres_kakao_remove_guild_chat_user_failed = R.string.npres_kakao_remove_guild_chat_user_failed;
        public static final int npres_kakao_send_guild_chat_message_failed = R.string.npres_kakao_send_guild_chat_message_failed;
        public static final int npres_kakao_send_invite_message_failed = R.string.npres_kakao_send_invite_message_failed;
        public static final int npres_kakao_send_invite_message_success = R.string.npres_kakao_send_invite_message_success;
        public static final int npres_kakao_update_guild_chat_profile_failed = R.string.npres_kakao_update_guild_chat_profile_failed;
        public static final int npres_kakao_user_canceled = R.string.npres_kakao_user_canceled;
        public static final int npres_mismatch_friend_size = R.string.npres_mismatch_friend_size;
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
        public static final int npres_account_deletion_alert_description = R.string.npres_account_deletion_alert_description;
        public static final int npres_account_deletion_alert_play_game_list = R.string.npres_account_deletion_alert_play_game_list;
        public static final int npres_account_deletion_cancel_message = R.string.npres_account_deletion_cancel_message;
        public static final int npres_account_deletion_warning_text = R.string.npres_account_deletion_warning_text;
        public static final int npres_account_deletion_word = R.string.npres_account_deletion_word;
        public static final int npres_global_account_deletion_alert_question_message = R.string.npres_global_account_deletion_alert_question_message;
        public static final int npres_mintrocket_word = R.string.npres_mintrocket_word;
        public static final int npres_not_support_delete_nexon_account_message = R.string.npres_not_support_delete_nexon_account_message;
        public static final int npres_not_used_guest_user_or_not_logined_user_message = R.string.npres_not_used_guest_user_or_not_logined_user_message;
        public static final int npres_request_failed = R.string.npres_request_failed;
        public static final int npres_withdrawal_confirm_footer_highlighted_message = R.string.npres_withdrawal_confirm_footer_highlighted_message;
        public static final int npres_withdrawal_confirm_footer_message = R.string.npres_withdrawal_confirm_footer_message;
        public static final int npres_withdrawal_confirm_header_message = R.string.npres_withdrawal_confirm_header_message;
        public static final int npres_withdrawal_confirm_header_warning_message = R.string.npres_withdrawal_confirm_header_warning_message;
        public static final int npres_withdrawal_confirm_play_list_description = R.string.npres_withdrawal_confirm_play_list_description;
        public static final int npres_withdrawal_confirm_title = R.string.npres_withdrawal_confirm_title;
        public static final int npres_withdrawal_failed_load_playing_game_list = R.string.npres_withdrawal_failed_load_playing_game_list;
    }

    public static final class style {
        public static final int ToyDialogThemeFullScreen = R.style.ToyDialogThemeFullScreen;
    }
}
