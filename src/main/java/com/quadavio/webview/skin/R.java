package com.quadavio.webview.skin;

public final class R {

    private R() {}

    public static final class color {
        public static final int mini_web_button_bg_color = 2131034251;
        public static final int mini_web_button_pressed_bg_color = 2131034252;
        public static final int mini_web_button_text_color = 2131034253;
        public static final int mini_web_desc_text_color = 2131034254;
        public static final int mini_web_gamepad_button_text_color = 2131034255;
        public static final int mini_web_gamepad_button_text_color_dark = 2131034256;
        public static final int mini_web_primary_color = 2131034257;
        public static final int mini_web_primary_color_dark = 2131034258;
        public static final int mini_web_text_color = 2131034259;
        public static final int mini_web_text_color_dark = 2131034260;
        public static final int mini_web_title_bar_color = 2131034261;
        public static final int mini_web_title_bar_color_dark = 2131034262;

        private color() {}
    }

    public static final class drawable {
        public static final int mini_web_icon_back = 2131165483;
        public static final int mini_web_icon_back_dark = 2131165484;
        public static final int mini_web_icon_back_dark_n = 2131165485;
        public static final int mini_web_icon_back_dark_p = 2131165486;
        public static final int mini_web_icon_back_n = 2131165487;
        public static final int mini_web_icon_back_p = 2131165488;
        public static final int mini_web_icon_close = 2131165489;
        public static final int mini_web_icon_close_dark = 2131165490;
        public static final int mini_web_icon_close_dark_n = 2131165491;
        public static final int mini_web_icon_close_dark_p = 2131165492;
        public static final int mini_web_icon_close_n = 2131165493;
        public static final int mini_web_icon_close_p = 2131165494;
        public static final int mini_web_icon_loading = 2131165495;
        public static final int mini_web_icon_loading_dark = 2131165496;
        public static final int mini_web_icon_net_error = 2131165497;
        public static final int mini_web_icon_net_error_dark = 2131165498;
        public static final int mini_web_icon_net_no_connect = 2131165499;
        public static final int mini_web_icon_net_no_connect_dark = 2131165500;
        public static final int mini_web_icon_other_net_error = 2131165501;
        public static final int mini_web_icon_other_net_error_dark = 2131165502;
        public static final int mini_web_icon_ps_back = 2131165503;
        public static final int mini_web_icon_ps_back_n = 2131165504;
        public static final int mini_web_icon_ps_back_p = 2131165505;
        public static final int mini_web_icon_ps_close = 2131165506;
        public static final int mini_web_icon_ps_close_n = 2131165507;
        public static final int mini_web_icon_ps_close_p = 2131165508;
        public static final int mini_web_icon_ps_refresh = 2131165509;
        public static final int mini_web_icon_ps_refresh_n = 2131165510;
        public static final int mini_web_icon_ps_refresh_p = 2131165511;
        public static final int mini_web_icon_refresh = 2131165512;
        public static final int mini_web_icon_refresh_d = 2131165513;
        public static final int mini_web_icon_refresh_dark = 2131165514;
        public static final int mini_web_icon_refresh_dark_d = 2131165515;
        public static final int mini_web_icon_refresh_dark_n = 2131165516;
        public static final int mini_web_icon_refresh_dark_p = 2131165517;
        public static final int mini_web_icon_refresh_n = 2131165518;
        public static final int mini_web_icon_refresh_p = 2131165519;
        public static final int mini_web_icon_tr_bg = 2131165520;
        public static final int mini_web_icon_tr_bg_n = 2131165521;
        public static final int mini_web_icon_tr_bg_p = 2131165522;
        public static final int mini_web_icon_xbox_back = 2131165523;
        public static final int mini_web_icon_xbox_back_n = 2131165524;
        public static final int mini_web_icon_xbox_back_p = 2131165525;
        public static final int mini_web_icon_xbox_close = 2131165526;
        public static final int mini_web_icon_xbox_close_n = 2131165527;
        public static final int mini_web_icon_xbox_close_p = 2131165528;
        public static final int mini_web_icon_xbox_refresh = 2131165529;
        public static final int mini_web_icon_xbox_refresh_n = 2131165530;
        public static final int mini_web_icon_xbox_refresh_p = 2131165531;
        public static final int mini_web_refresh_button_bg = 2131165532;
        public static final int mini_web_refresh_button_bg_n = 2131165533;
        public static final int mini_web_refresh_button_bg_p = 2131165534;

        private drawable() {}
    }

    public static final class id {
        public static final int hg_wv_load_ak_base = 2131296561;
        public static final int hg_wv_load_ak_max = 2131296562;

        private id() {}
    }

    public static final class layout {
        public static final int hg_wv_loading_layout_ef = 2131492898;

        private layout() {}
    }

    public static final class mipmap {
        public static final int hg_wv_loading_back_ef = 2131558410;
        public static final int hg_wv_loading_forward_ef = 2131558411;

        private mipmap() {}
    }
}
