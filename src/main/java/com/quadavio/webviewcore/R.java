package com.quadavio.webviewcore;

public final class R {

    private R() {}

    public static final class anim {

        public static final int hg_wv_activity_enter, hg_wv_activity_exit, hg_wv_activity_fake;

        public static final int hg_wv_dialog_enter = 2130772000;
        public static final int hg_wv_dialog_exit = 2130772001;

        static {
            hg_wv_activity_enter = 2130771997;
            hg_wv_activity_exit = 2130771998;
            hg_wv_activity_fake = 2130771999;
        }

        private anim() {}

    }

    public static final class drawable {
        public static final int mini_web_title_bar_divider_bg = 2131165535;
        public static final int mini_web_title_bar_divider_bg_dark = 2131165536;

        private drawable() {}
    }

    public static final class id {

        public static final int bt_back, bt_close, mini_web_loading, mini_web_net_error, mini_web_net_error_ll, mini_web_net_error_text, mini_web_net_no_connect, mini_web_net_no_connect_ll, mini_web_net_no_connect_text, mini_web_net_other_error, mini_web_net_other_error_ll, mini_web_net_other_error_text, mini_web_refresh, refresh, rl_back, rl_close, rl_refresh, title, title_bar, title_bar_divider, tv_gamepad_back, tv_gamepad_close, tv_gamepad_refresh, tv_web_loading, web_default, web_loading, web_view_content, web_view_ng_bar, webview_app_animation_bg, webview_app_animation_content, webview_app_layout, webview_container;


        public static final int mini_web_loading_view = 2131296602;

        public static final int mini_web_net_error_ll_view = 2131296605;

        public static final int mini_web_net_error_view = 2131296607;

        public static final int mini_web_net_no_connect_ll_view = 2131296610;

        public static final int mini_web_net_no_connect_ll_view_ll = 2131296611;

        public static final int mini_web_net_no_connect_view = 2131296613;

        public static final int mini_web_net_other_error_ll_view = 2131296616;

        public static final int mini_web_net_other_error_view = 2131296618;

        public static final int root = 2131296650;

        static {
            bt_back = 2131296331;
            bt_close = 2131296332;
            mini_web_loading = 2131296601;
            mini_web_net_error = 2131296603;
            mini_web_net_error_ll = 2131296604;
            mini_web_net_error_text = 2131296606;
            mini_web_net_no_connect = 2131296608;
            mini_web_net_no_connect_ll = 2131296609;
            mini_web_net_no_connect_text = 2131296612;
            mini_web_net_other_error = 2131296614;
            mini_web_net_other_error_ll = 2131296615;
            mini_web_net_other_error_text = 2131296617;
            mini_web_refresh = 2131296619;
            refresh = 2131296642;
            rl_back = 2131296647;
            rl_close = 2131296648;
            rl_refresh = 2131296649;
            title = 2131296704;
            title_bar = 2131296706;
            title_bar_divider = 2131296707;
            tv_gamepad_back = 2131296722;
            tv_gamepad_close = 2131296723;
            tv_gamepad_refresh = 2131296724;
            tv_web_loading = 2131296729;
            web_default = 2131296743;
            web_loading = 2131296744;
            web_view_content = 2131296745;
            web_view_ng_bar = 2131296746;
            webview_app_animation_bg = 2131296747;
            webview_app_animation_content = 2131296748;
            webview_app_layout = 2131296749;
            webview_container = 2131296750;
        }

        private id() {}

    }

    public static final class layout {


        public static final int mini_webview_gamepad_titlebar, mini_webview_layout, mini_webview_nomal_titlebar;

        static {
            mini_webview_gamepad_titlebar = 2131492910;
            mini_webview_layout = 2131492911;
            mini_webview_nomal_titlebar = 2131492912;
        }

        private layout() {}

    }

    public static final class string {

        public static final int mini_web_btn_back, mini_web_btn_close, mini_web_btn_refresh, mini_web_loading, mini_web_net_error, mini_web_net_no_connect, mini_web_other_net_error, mini_web_refresh;

        static {
            mini_web_btn_back = 2131624515;
            mini_web_btn_close = 2131624516;
            mini_web_btn_refresh = 2131624517;
            mini_web_loading = 2131624518;
            mini_web_net_error = 2131624519;
            mini_web_net_no_connect = 2131624520;
            mini_web_other_net_error = 2131624521;
            mini_web_refresh = 2131624522;
        }

        private string() {}

    }

    public static final class style {

        public static final int HGWebViewDialogAnimation, HGWebViewMiniWebTheme, HGWebViewTheme;

        static {
            HGWebViewDialogAnimation = 2131689645;
            HGWebViewMiniWebTheme = 2131689646;
            HGWebViewTheme = 2131689647;
        }

        private style() {}
    }

}
