package com.quadavio.platform.hguseragreement;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int HGGameProtocolCustomDialog = 2131689636;
        public static final int HGGameProtocolCustomDialog_Tips = 2131689637;
        public static final int HGSDKViewWithScrollbars = 2131689644;

        private style() {
        }
    }

    public static final class string {
        public static final int game_tos_agree_popup_agree_checkbox_text = 2131624123;
        public static final int game_tos_agree_popup_agree_checkbox_url_pptext = 2131624124;
        public static final int game_tos_agree_popup_button_agree = 2131624125;
        public static final int game_tos_agree_popup_button_cancel = 2131624126;
        public static final int game_tos_agree_popup_text = 2131624127;
        public static final int game_tos_agree_popup_title = 2131624128;
        public static final int game_tos_agree_popup_toast = 2131624129;
        public static final int game_tos_agree_webview_button_refresh = 2131624130;
        public static final int game_tos_agree_webview_net_error = 2131624131;
        public static final int game_tos_agree_webview_text_loading = 2131624132;
        public static final int game_tos_agree_webview_title = 2131624133;
        public static final int game_tos_update_popup_checkbox_text = 2131624134;
        public static final int game_tos_update_popup_cp = 2131624135;
        public static final int game_tos_update_popup_outline = 2131624136;
        public static final int game_tos_update_popup_pp = 2131624137;
        public static final int game_tos_update_popup_tag = 2131624138;
        public static final int game_tos_update_popup_text = 2131624139;
        public static final int game_tos_update_popup_title = 2131624140;
        public static final int game_tos_update_popup_tos = 2131624141;

        private string() {
        }
    }
}
