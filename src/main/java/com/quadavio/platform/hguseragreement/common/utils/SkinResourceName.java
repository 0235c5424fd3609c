/*
 * Lists the resource names SkinResource looks up for the agreement UI, grouped by resource type:
 * drawables, mipmaps, colors and dimensions. Each prefix matches the SkinResource getter to use,
 * since a name looked up under the wrong type is not found and resolves to ID 0.
 */
package com.quadavio.platform.hguseragreement.common.utils;

public final class SkinResourceName {

    /**
     * Constants only; no instances.
     */
    private SkinResourceName() {
    }

    /**
     * Drawable names, passed to getDrawable, getDrawableId or applyBackgroundResource: checkbox,
     * buttons, dialog backgrounds, icons, loading and network-error images, radio states,
     * scrollbar thumb and dotted line.
     */
    public static final String DRAWABLE_BG_CHECKBOX_RED = "game_tos_agree_bg_checkbox_red";
    public static final String DRAWABLE_BUTTON_AGREE = "game_tos_agree_button_agree";
    public static final String DRAWABLE_BUTTON_CANCEL = "game_tos_agree_button_cancel";
    public static final String DRAWABLE_BUTTON_DISABLE = "game_tos_agree_button_disable";
    public static final String DRAWABLE_DIALOG_BG_TOP = "game_tos_agree_dialog_bg";
    public static final String DRAWABLE_DIALOG_BG_BODY = "game_tos_agree_dialog_body";
    public static final String DRAWABLE_ICON_BACK_SEL = "game_tos_agree_icon_back_sel";
    public static final String DRAWABLE_ICON_CLOSE_SEL = "game_tos_agree_icon_close_sel";
    /**
     * Loading and network-error images exist in a regular and a black-named variant.
     */
    public static final String DRAWABLE_LOADING_BLACK_GIF = "game_tos_agree_loading_black_gif";
    public static final String DRAWABLE_LOADING_GIF = "game_tos_agree_loading_gif";
    public static final String DRAWABLE_NETWORK_ERROR = "game_tos_agree_network_error";
    public static final String DRAWABLE_NETWORK_ERROR_BLACK = "game_tos_agree_network_error_black";
    public static final String DRAWABLE_RADIO_DEFAULT = "game_tos_agree_radio_default";
    public static final String DRAWABLE_RADIO_SEL = "game_tos_agree_radio_sel";
    public static final String DRAWABLE_ICON_BACK_BLACK_SEL = "game_tos_agree_icon_back_black_sel";
    public static final String DRAWABLE_ICON_CLOSE_BLACK_SEL = "game_tos_agree_icon_close_black_sel";
    public static final String DRAWABLE_SCROLLBAR_THUMB = "game_tos_agree_scrollbar_thumb";
    public static final String DRAWABLE_SHAPE_DOTTED_LINE = "game_tos_agree_shape_dotted_line";
    public static final String DRAWABLE_TOP_BG = "game_tos_agree_top_bg";

    /**
     * Mipmap names for the top and bottom backgrounds, passed to getMipmap, applyMipmapBackground
     * or applyMipmapImage.
     */
    public static final String MIPMAP_BG_TOP = "game_tos_agree_bg_top";
    public static final String MIPMAP_BG_BOTTOM = "game_tos_agree_bg_bottom";

    /**
     * Color names, passed to getColor, getColorHex or the apply color methods, which fall back to
     * a caller default when the color is missing.
     */
    public static final String COLOR_CHECKBOX_AREA_NORMAL = "game_tos_agree_checkbox_area_normal";
    public static final String COLOR_CHECKBOX_AREA_ERROR = "game_tos_agree_checkbox_area_error";
    public static final String COLOR_TEXT_PRIMARY = "game_tos_agree_text_primary";
    public static final String COLOR_TEXT_SECONDARY = "game_tos_agree_text_secondary";
    public static final String COLOR_BUTTON_AGREE_TEXT = "game_tos_agree_button_agree_text";
    public static final String COLOR_BUTTON_CANCEL_TEXT = "game_tos_agree_button_cancel_text";
    public static final String COLOR_BUTTON_DISABLE_TEXT = "game_tos_agree_button_disable_text";
    public static final String COLOR_SECONDARY_THEME = "game_tos_agree_secondary_theme";
    public static final String COLOR_UPDATE_TAG_TEXT = "game_tos_agree_update_tag_text";
    public static final String COLOR_WEBVIEW_REFRESH_BUTTON_TEXT = "game_tos_agree_webview_refresh_button_text";
    public static final String COLOR_WEBVIEW_STATUS_TEXT = "game_tos_agree_webview_status_text";
    public static final String COLOR_SCROLLBAR = "game_tos_agree_scrollbar";
    public static final String COLOR_UPDATE_TOP_BG = "game_tos_agree_update_top_bg";

    /**
     * Dimension names, read with getDimension, which returns pixels or the caller's default.
     */
    public static final String DIMEN_SCROLLBAR_RADIUS = "game_tos_agree_scrollbar_radius";
    public static final String DIMEN_SCROLLBAR_WIDTH = "game_tos_agree_scrollbar_width";
    public static final String DIMEN_DIALOG_BODY_BOTTOM_RADIUS = "game_tos_agree_dialog_body_bottom_radius";
    public static final String DIMEN_UPDATE_PROTOCOL_DOTTED_LINE_GAP = "game_tos_agree_update_protocol_dotted_line_gap";
}
