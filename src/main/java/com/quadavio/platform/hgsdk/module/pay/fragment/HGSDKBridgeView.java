/*
 * Builds in code a full-screen page with two layers. The first is a translucent full-size
 * background holding a centred return-to-game button. The second is a centred card with a title
 * and a row of two equal-width buttons, added after the background so it draws above it. Every
 * layer and button gets a resource id, which is how controlling code finds them to show, hide or
 * attach listeners.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * The page shown while a payment runs: the confirm-order overlay with its return-to-game button,
 * and the box that asks whether the payment went through (confirm / cancel). Both start hidden;
 * HGSDKBridgeFragment shows them.
 */
public class HGSDKBridgeView extends RelativeLayout {

    public HGSDKBridgeView(Context context) {
        super(context);
        // The page sets its own layout params, so it fills its parent without the caller supplying
        // any.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout background = new RelativeLayout(context);
        background.setId(R.id.hg_pay_bridge_view_background_view);
        // A color resource used as a dimming backdrop over whatever lies beneath the page.
        background.setBackgroundColor(HGResource.getColor(context, "color_66000000"));
        addView(background, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button returnGame = new Button(context);
        returnGame.setId(R.id.hg_pay_bridge_view_button_return_game);
        returnGame.setText(HGResource.getString(context, "hg_platform_pay_return_game"));
        returnGame.setTextColor(HGResource.getColor(context, "color_FFFFFFFF"));
        returnGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        // The return button has a fixed width but wraps its height, and is centred in the
        // background layer.
        RelativeLayout.LayoutParams returnParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 500), ViewGroup.LayoutParams.WRAP_CONTENT);
        returnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        background.addView(returnGame, returnParams);

        LinearLayout content = new LinearLayout(context);
        content.setId(R.id.hg_pay_bridge_view_content_view);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        int padding = HGResource.getDisplaySize(context, 56);
        // Uses the same padding on all four sides, unlike the login form card, which halves the
        // top.
        content.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(HGResource.getString(context, "hg_platform_pay_judge_title"));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(HGResource.getColor(context, "color_FF000000"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        content.addView(title);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The cancel button is added first, so it sits on the left, with confirm on the right.
        buttons.addView(button(context, R.id.hg_dialog_view_button_cancel, "hg_platform_pay_judge_no", "hg_sdk_icon_btn_gary_cancel", "color_FF4D4D4D"));
        buttons.addView(button(context, R.id.hg_dialog_view_button_confirm, "hg_platform_pay_judge_yes", "hg_sdk_icon_btn_black_ok", "color_FFFFFFFF"));
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = HGResource.getDisplaySize(context, 36);
        content.addView(buttons, buttonsParams);
        // The card has a fixed width and wraps its height, centred over the background, which is
        // already a child.
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 790), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, contentParams);
    }

    /**
     * Each button has weight 1 and zero width, so the two split the row's width equally.
     */
    private static Button button(Context context, int id, String textKey, String background, String textColor) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(HGResource.getString(context, textKey));
        button.setTextColor(HGResource.getColor(context, textColor));
        button.setBackgroundResource(HGResource.getDrawableId(context, background));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        // Each button gets the same start and end margin, so the two are separated by twice that
        // gap.
        params.setMargins(HGResource.getDisplaySize(context, 10), 0, HGResource.getDisplaySize(context, 10), 0);
        button.setLayoutParams(params);
        return button;
    }
}
