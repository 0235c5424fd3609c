package com.quadavio.platform.hguseragreement.skin.rm42;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int game_tos_agree_button_agree_text = 0x7f050070;
        public static final int game_tos_agree_button_cancel_text = 0x7f050071;
        public static final int game_tos_agree_button_disable_text = 0x7f050072;
        public static final int game_tos_agree_checkbox_area_error = 0x7f050073;
        public static final int game_tos_agree_checkbox_area_normal = 0x7f050074;
        public static final int game_tos_agree_scrollbar = 0x7f050075;
        public static final int game_tos_agree_secondary_theme = 0x7f050076;
        public static final int game_tos_agree_text_primary = 0x7f050077;
        public static final int game_tos_agree_text_secondary = 0x7f050078;
        public static final int game_tos_agree_update_tag_text = 0x7f050079;
        public static final int game_tos_agree_update_top_bg = 0x7f05007a;
        public static final int game_tos_agree_webview_refresh_button_text = 0x7f05007b;
        public static final int game_tos_agree_webview_status_text = 0x7f05007c;

        private color() {
        }
    }

    public static final class dimen {
        public static final int game_tos_agree_dialog_body_bottom_radius = 0x7f06005b;
        public static final int game_tos_agree_scrollbar_radius = 0x7f06005c;
        public static final int game_tos_agree_scrollbar_width = 0x7f06005d;
        public static final int game_tos_agree_update_protocol_dotted_line_gap = 0x7f06005e;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int game_tos_agree_bg_checkbox_red = 0x7f070071;
        public static final int game_tos_agree_button_agree = 0x7f070072;
        public static final int game_tos_agree_button_cancel = 0x7f070073;
        public static final int game_tos_agree_button_disable = 0x7f070074;
        public static final int game_tos_agree_dialog_bg = 0x7f070075;
        public static final int game_tos_agree_dialog_body = 0x7f070076;
        public static final int game_tos_agree_icon_back_black_sel = 0x7f070077;
        public static final int game_tos_agree_icon_back_sel = 0x7f070078;
        public static final int game_tos_agree_icon_close_black_sel = 0x7f070079;
        public static final int game_tos_agree_icon_close_sel = 0x7f07007a;
        public static final int game_tos_agree_loading_black_gif = 0x7f07007b;
        public static final int game_tos_agree_loading_gif = 0x7f07007c;
        public static final int game_tos_agree_network_error = 0x7f07007d;
        public static final int game_tos_agree_network_error_black = 0x7f07007e;
        public static final int game_tos_agree_radio_default = 0x7f07007f;
        public static final int game_tos_agree_radio_sel = 0x7f070080;
        public static final int game_tos_agree_scrollbar_thumb = 0x7f070081;
        public static final int game_tos_agree_shape_dotted_line = 0x7f070082;
        public static final int game_tos_agree_top_bg = 0x7f070083;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static final int game_tos_agree_bg_bottom = 0x7f0d0002;
        public static final int game_tos_agree_bg_top = 0x7f0d0003;

        private mipmap() {
        }
    }
}
