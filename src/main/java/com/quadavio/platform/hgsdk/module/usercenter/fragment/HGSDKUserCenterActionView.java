/*
 * Builds the page in code. A full-screen RelativeLayout centres a vertical card 790 display units
 * wide. The card holds a 110-high top bar, with a centred title and a square close button at the
 * end, and below it the entries that addEntry appends. Ids are set on the close button and on each
 * entry, but no listeners are attached, so a caller must find them by id to handle taps. Any mode
 * other than 5 builds the game entries. The optional entries depend on SDKConfig flags that are
 * read once, during construction.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * A second-level page of the user center: a title with a close button over a list of entries.
 * Mode 5 is account management (change the bound phone, shown with the phone; reset the password;
 * devices, when the game checks devices); mode 4 is game management (game agreement; delete game
 * data; gift code, when enabled).
 */
public class HGSDKUserCenterActionView extends RelativeLayout {
    /**
     * The card itself, so entries land below the top bar in the order they are added.
     */
    private final LinearLayout mList;

    public HGSDKUserCenterActionView(Activity activity, int mode) {
        super(activity);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout card = new LinearLayout(activity);
        card.setId(R.id.hg_user_center_action_layout_background_view);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_dialog_usercenter_bg"));
        int padding = HGResource.getDisplaySize(activity, 56);
        // The top padding is half of the other sides; for example, 28 when the side padding is 56
        // pixels.
        card.setPadding(padding, padding / 2, padding, padding);
        // The card is 790 display units wide and as tall as its content, centred in the
        // full-screen parent.
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(activity, 790), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(card, cardParams);

        RelativeLayout top = new RelativeLayout(activity);
        TextView title = new TextView(activity);
        // Any mode other than 5 gets the game-management title.
        title.setText(HGResource.getString(activity, mode == 5 ? "hg_platform_account_manage" : "hg_platform_manager_game"));
        title.setTextColor(HGResource.getColor(activity, "color_FF000000"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 16));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        top.addView(title, titleParams);
        Button close = new Button(activity);
        close.setId(R.id.hg_user_center_action_view_button_close);
        close.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_icon_close"));
        int closeSize = HGResource.getDisplaySize(activity, 56);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        // ALIGN_PARENT_END puts the close button at the right in left-to-right layouts and at the
        // left in right-to-left ones.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        top.addView(close, closeParams);
        // The bar spans the card's width at a fixed height, and the title is centred within it.
        card.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(activity, 110)));

        // Must be set before the first addEntry call, which appends to it.
        mList = card;
        if (mode == 5) {
            addEntry(activity, R.id.hg_user_center_layout_replace_bind_phone_view, "hg_platform_change_phone",
                    UserConfig.getInstance().getUserInfo().phone);
            addEntry(activity, R.id.hg_user_center_layout_reset_password_view, "hg_platform_reset_password", "");
            // The device entry appears only when the device-manage config is non-zero.
            if (SDKConfig.getInstance().getDeviceManageConfig() != 0) {
                addEntry(activity, R.id.hg_user_center_layout_device_manage_view, "hg_platform_device_manage_title", "");
            }
        } else {
            addEntry(activity, R.id.hg_user_center_game_manager_game_agreement, "hg_platform_game_agreement", "");
            addEntry(activity, R.id.hg_user_center_game_manager_delete_game_data, "hg_platform_delete_game_data", "");
            // The gift-code entry appears only when the flag is true.
            if (SDKConfig.getInstance().getEnableGiftCode()) {
                addEntry(activity, R.id.hg_user_center_game_manager_gift_code, "hg_platform_gift_code", "");
            }
        }
    }

    /**
     * One entry: its title on the left, its tips (hg_user_center_feature_button_tips) on the right.
     */
    private void addEntry(Activity activity, int id, String titleKey, String tips) {
        LinearLayout entry = new LinearLayout(activity);
        // Callers find the entry by this id, which is the one passed in for each feature.
        entry.setId(id);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setBackgroundResource(HGResource.getDrawableId(activity, "hg_sdk_account_manager_item"));
        int padding = HGResource.getDisplaySize(activity, 32);
        entry.setPadding(padding, 0, padding, 0);
        TextView title = new TextView(activity);
        title.setText(HGResource.getString(activity, titleKey));
        title.setTextColor(HGResource.getColor(activity, "color_FF2E2E2E"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 14));
        // Width 0 with weight 1 makes the title take all the remaining width, which pushes the
        // tips to the end of the row.
        entry.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tipsView = new TextView(activity);
        // Every entry's tips view gets this same id, so a lookup for one entry's tips must start
        // from that entry, not from the whole page.
        tipsView.setId(R.id.hg_user_center_feature_button_tips);
        tipsView.setText(tips);
        tipsView.setTextColor(HGResource.getColor(activity, "color_9B9B9B"));
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(activity, 12));
        entry.addView(tipsView);
        // Each entry fills the card's width at a height of 120, with a 24 gap above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(activity, 120));
        params.topMargin = HGResource.getDisplaySize(activity, 24);
        mList.addView(entry, params);
    }
}
