/*
 * Looks up style and drawable resource identifiers by name at runtime, against the host app's
 * package. initIfNot must run with a non-null context before id, style or draw are read. It stores
 * the Resources and package name in static fields and only then builds the three holder objects,
 * because the Style and Draw field initializers call getIdentifier on those statics. Once the
 * first call with a non-null context succeeds, later calls change nothing, so the first context's
 * resources and package are kept.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.content.res.Resources;

public class Res {

    /**
     * This flag becomes true only when a non-null context arrives. A call with null leaves
     * everything unset, so a later call can still initialise.
     */
    private static boolean m_isInited = false;
    private static Resources m_res;
    private static String m_pkgName;
    public static ID id;
    public static Style style;
    public static Draw draw;

    public static void initIfNot(Context context) {
        if (!m_isInited && context != null) {
            m_isInited = true;
            m_res = context.getResources();
            m_pkgName = context.getPackageName();
            // The holders are created after m_res and m_pkgName are assigned because Style and
            // Draw read both fields in their initializers. Building those two any earlier would
            // dereference a null m_res.
            id = new ID();
            style = new Style();
            draw = new Draw();
        }
    }

    public static class Style {
        private static final String TYPE = "style";
        /**
         * getIdentifier returns 0 when the package has no resource with that name and type. A
         * missing style therefore shows up as 0 here rather than as an exception.
         */
        public int CUSTOM_DIALOG = m_res.getIdentifier(
                "UserSplashProtocolCustomDialog",
                TYPE,
                m_pkgName);

        public int CUSTOM_DIALOG_BACKGROUND = m_res.getIdentifier(
                "UserSplashProtocolCustomDialogBackGround",
                TYPE,
                m_pkgName);
    }

    public static class Draw {
        /**
         * TYPE is used only by the hg_user_protocol entries below. The u8_splash_protocol entries
         * pass "drawable" directly, so the two groups are looked up under different resource
         * types.
         */
        private static final String TYPE = "mipmap";
        public int U8_SPLASH_PROTOCOL_BTN_CLOSE = m_res.getIdentifier(
                "u8_splash_protocol_btn_close",
                "drawable",
                m_pkgName);
        public int U8_SPLASH_PROTOCOL_BTN_RETURN = m_res.getIdentifier(
                "u8_splash_protocol_btn_return",
                "drawable",
                m_pkgName);
        public int U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR = m_res.getIdentifier(
                "u8_splash_protocol_img_net_work_error",
                "drawable",
                m_pkgName);
        public int U8_SPLASH_PROTOCOL_BTN_CLOSE_GRAY = m_res.getIdentifier(
                "u8_splash_protocol_btn_close_gray",
                "drawable",
                m_pkgName);
        public int U8_SPLASH_PROTOCOL_BTN_RETURN_GRAY = m_res.getIdentifier(
                "u8_splash_protocol_btn_return_gray",
                "drawable",
                m_pkgName);
        public int U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR_DARK = m_res.getIdentifier(
                "u8_splash_protocol_img_net_work_error_dark",
                "drawable",
                m_pkgName);
        public int U8_SPLASH_PROTOCOL_LOADING_GIF_DARK = m_res.getIdentifier(
                "u8_splash_protocol_loading_dark_gif",
                "drawable",
                m_pkgName
        );
        public int U8_SPLASH_PROTOCOL_LOADING_GIF = m_res.getIdentifier(
                "u8_splash_protocol_loading_gif",
                "drawable",
                m_pkgName
        );

        public int HG_USER_PROTOCOL_BTN_CONFIRM = m_res.getIdentifier(
                "hg_user_protocol_btn_confirm",
                TYPE,
                m_pkgName
        );
        public int HG_USER_PROTOCOL_BTN_CANCEL = m_res.getIdentifier(
                "hg_user_protocol_btn_cancel",
                TYPE,
                m_pkgName
        );

        public int HG_USER_PROTOCOL_BTN_CONFIRM_LONG = m_res.getIdentifier(
                "hg_user_protocol_btn_confirm_long",
                TYPE,
                m_pkgName
        );
        public int HG_USER_PROTOCOL_BTN_CANCEL_LONG = m_res.getIdentifier(
                "hg_user_protocol_btn_cancel_long",
                TYPE,
                m_pkgName
        );

        public int HG_USER_PROTOCOL_BG_TOP = m_res.getIdentifier(
                "hg_user_protocol_bg_top",
                TYPE,
                m_pkgName
        );

        public int HG_USER_PROTOCOL_BG_BOTTOM = m_res.getIdentifier(
                "hg_user_protocol_bg_bottom",
                TYPE,
                m_pkgName
        );
    }

    public static class ID {
        private static final String TYPE = "id";

        /**
         * Unlike Style and Draw, every value in this holder is a constant, so it does not depend
         * on m_res or m_pkgName and never calls getIdentifier.
         */
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL = android.R.attr.theme;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM = android.R.attr.label;

        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL = 0x2010000;
        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM = 0x2010001;

        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE = android.R.id.background;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_TITLE = android.R.id.checkbox;
        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW = 0x3030000;

        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE = 0x3010000;

        public int HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT = 0x4010000;
    }

}
