/*
 * A base for the game-purchase pages. The constructor makes the view fill its parent and adds a
 * fixed-width centred card. Each subclass constructor then calls addStatusIcon, addText and
 * addButtons, and each appends to mCard, so the call order is the vertical order. Button taps are
 * turned into callback calls through mClickCallback. A tap before setClickCallback is ignored.
 */
package com.quadavio.platform.hgsdk.module.pay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.callback.HGSDKViewClickCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;

/**
 * The card that each page of the game purchase is drawn on: a title, a text, and an OK button with
 * an optional cancel button beside it, reported through the click callback.
 */
abstract class AppPayCardView extends RelativeLayout {
    /**
     * May be set or replaced at any time. Each tap reads it when the tap happens, so later changes
     * take effect on the next tap.
     */
    protected HGSDKViewClickCallback mClickCallback;
    /**
     * Exists from construction on; the add methods append to it.
     */
    protected final LinearLayout mCard;

    AppPayCardView(Context context) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mCard = new LinearLayout(context);
        mCard.setOrientation(LinearLayout.VERTICAL);
        mCard.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_app_pay_dialog_bg"));
        int padding = HGResource.getDisplaySize(context, 56);
        mCard.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 900), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mCard, cardParams);
    }

    public void setClickCallback(HGSDKViewClickCallback clickCallback) {
        mClickCallback = clickCallback;
    }

    /**
     * The bold flag picks both the style and the color: black and bold for titles, grey for body
     * text. Each text gets the same top margin, including the first one on the card.
     */
    protected TextView addText(String text, float sp, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(HGResource.getColor(getContext(), bold ? "color_FF000000" : "color_FF4D4D4D"));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(getContext(), sp));
        if (bold) {
            view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = HGResource.getDisplaySize(getContext(), 24);
        mCard.addView(view, params);
        return view;
    }

    /**
     * Unlike texts, the icon has no top margin and is centred in the card's width.
     */
    protected void addStatusIcon(String drawable) {
        ImageView icon = new ImageView(getContext());
        icon.setBackgroundResource(HGResource.getDrawableId(getContext(), drawable));
        int size = HGResource.getDisplaySize(getContext(), 120);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mCard.addView(icon, params);
    }

    /**
     * okKey and cancelKey name the buttons' strings; a null cancelKey leaves the OK button alone.
     */
    protected void addButtons(String okKey, String cancelKey) {
        // For example, addButtons("hg_platform_confirm", null) becomes addButtons(okKey, OK, null,
        // CANCEL), which builds a row holding only the OK button at full width.
        addButtons(okKey, cancelKey, CANCEL);
    }

    /**
     * The action codes that a button reports. Any other value is treated as cancel when tapped.
     */
    static final int OK = 0;
    static final int CANCEL = 1;
    static final int CLOSE = 2;
    static final int REFRESH = 3;

    /**
     * As addButtons, with the left button reporting the given action (CANCEL, CLOSE or REFRESH).
     */
    protected void addButtons(String okKey, String cancelKey, int cancelAction) {
        addButtons(okKey, OK, cancelKey, cancelAction);
    }

    protected void addButtons(String okKey, int okAction, String cancelKey, int cancelAction) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // TextUtils.isEmpty is also true for an empty string, so "" drops the cancel button just
        // as null does.
        if (!TextUtils.isEmpty(cancelKey)) {
            row.addView(button(cancelKey, "hg_sdk_icon_btn_gary_cancel", "color_FF4D4D4D", cancelAction));
            // A fixed-width spacer one pixel tall separates the two buttons; it only exists when
            // there is a cancel button.
            row.addView(new View(getContext()), new LinearLayout.LayoutParams(HGResource.getDisplaySize(getContext(), 38), 1));
        }
        // OK is always added last, so it sits at the right when a cancel button is present.
        row.addView(button(okKey, "hg_sdk_icon_btn_black_ok", "color_FFFFFFFF", okAction));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = HGResource.getDisplaySize(getContext(), 36);
        mCard.addView(row, params);
    }

    private TextView button(String textKey, String background, String textColor, final int action) {
        TextView button = new TextView(getContext());
        button.setText(HGResource.getString(getContext(), textKey));
        button.setGravity(Gravity.CENTER);
        int padding = HGResource.getDisplaySize(getContext(), 21);
        button.setPadding(0, padding, 0, padding);
        button.setTextColor(HGResource.getColor(getContext(), textColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(getContext(), 14f));
        button.setBackgroundResource(HGResource.getDrawableId(getContext(), background));
        button.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                if (mClickCallback == null) {
                    return;
                }
                if (action == OK) {
                    mClickCallback.onOk();
                } else if (action == CLOSE) {
                    mClickCallback.onClose();
                } else if (action == REFRESH) {
                    mClickCallback.onRefresh();
                } else {
                    // CANCEL and any value not matched above both end here.
                    mClickCallback.onCancel();
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 with zero width makes two buttons share the space left after the spacer
        // equally, or lets a lone OK button take the whole row.
        params.weight = 1f;
        button.setLayoutParams(params);
        return button;
    }
}
