/*
 * Collects string resource IDs for the agreement popup, the update popup, the web view screen and
 * a toast, as one place to reference text passed to Language.getString.
 */
package com.quadavio.platform.hguseragreement.common.utils;

import com.quadavio.platform.hguseragreement.R;

public final class LanguageText {

    /**
     * Holds only constants, so it cannot be instantiated.
     */
    private LanguageText() {
    }

    /**
     * First-time agreement popup: title, body, checkbox label and its link text, and cancel and
     * agree buttons.
     */
    public static final int GAME_TOS_AGREE_POPUP_TITLE = R.string.game_tos_agree_popup_title;
    public static final int GAME_TOS_AGREE_POPUP_TEXT = R.string.game_tos_agree_popup_text;
    public static final int GAME_TOS_AGREE_POPUP_AGREE_CHECKBOX_TEXT = R.string.game_tos_agree_popup_agree_checkbox_text;
    public static final int GAME_TOS_AGREE_POPUP_AGREE_CHECKBOX_URL_PPTEXT = R.string.game_tos_agree_popup_agree_checkbox_url_pptext;
    public static final int GAME_TOS_AGREE_POPUP_BUTTON_CANCEL = R.string.game_tos_agree_popup_button_cancel;
    public static final int GAME_TOS_AGREE_POPUP_BUTTON_AGREE = R.string.game_tos_agree_popup_button_agree;

    /**
     * Update popup: title, body, outline, labels for the linked documents, a tag and the checkbox
     * label.
     */
    public static final int GAME_TOS_UPDATE_POPUP_TITLE = R.string.game_tos_update_popup_title;
    public static final int GAME_TOS_UPDATE_POPUP_TEXT = R.string.game_tos_update_popup_text;
    public static final int GAME_TOS_UPDATE_POPUP_OUTLINE = R.string.game_tos_update_popup_outline;
    public static final int GAME_TOS_UPDATE_POPUP_TOS = R.string.game_tos_update_popup_tos;
    public static final int GAME_TOS_UPDATE_POPUP_CP = R.string.game_tos_update_popup_cp;
    public static final int GAME_TOS_UPDATE_POPUP_PP = R.string.game_tos_update_popup_pp;
    public static final int GAME_TOS_UPDATE_POPUP_TAG = R.string.game_tos_update_popup_tag;
    public static final int GAME_TOS_UPDATE_POPUP_CHECKBOX_TEXT = R.string.game_tos_update_popup_checkbox_text;

    /**
     * Web view screen: title, network error message, refresh button and loading text.
     */
    public static final int GAME_TOS_AGREE_WEBVIEW_TITLE = R.string.game_tos_agree_webview_title;
    public static final int GAME_TOS_AGREE_WEBVIEW_NET_ERROR = R.string.game_tos_agree_webview_net_error;
    public static final int GAME_TOS_AGREE_WEBVIEW_BUTTON_REFRESH = R.string.game_tos_agree_webview_button_refresh;
    public static final int GAME_TOS_AGREE_WEBVIEW_TEXT_LOADING = R.string.game_tos_agree_webview_text_loading;

    /**
     * Toast text belonging to the agreement popup.
     */
    public static final int GAME_TOS_AGREE_POPUP_TOAST = R.string.game_tos_agree_popup_toast;
}
