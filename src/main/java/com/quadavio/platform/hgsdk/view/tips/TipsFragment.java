/*
 * Runs as a dialog page. onCreate registers a receiver on the host activity for three actions that
 * include the package name, and onDestroy unregisters it. onCreateView reads the arguments and the
 * static SDKConst.sizeType and SDKConst.buttonType to build the card. Every button goes through
 * onButton, which checks the check box on confirm, tells the TipsDialog listener, and then leaves
 * closing to the dialog callback when one is set. A lifecycle listener set before the fragment is
 * created hears CREATE, RESUME and PAUSE.
 */
package com.quadavio.platform.hgsdk.view.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGDialogFragmentCallBack;
import com.quadavio.platform.hgsdk.callback.HGDialogLifeCycleListener;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.WidgetUtils;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * The page of a TipsDialog: a card with its title, notice, optional check box and buttons, built
 * from the arguments TipsDialog puts under its field names. SDKConst.buttonType CONFIRM shows a
 * cancel button beside the confirm one. TipsDialog hides, shows and dismisses it by broadcast.
 */
public class TipsFragment extends BaseFragment {

    /**
     * Optional; told of a confirm or a cancel before the page closes.
     */
    private TipsDialog.OnClickListener mListener;
    /**
     * When set, it decides what happens after a button is pressed; otherwise onButton dismisses
     * the page.
     */
    private HGDialogFragmentCallBack mDialogCallBack;
    private HGDialogLifeCycleListener mLifeCycleListener;
    /**
     * Stays null when no activity was available in onCreate, and onDestroy then skips
     * unregistering.
     */
    private BroadcastReceiver mTipsReceiver;
    /**
     * Null unless the arguments ask for a check box; onButton treats null as nothing to tick.
     */
    private CheckBox mCheckBox;
    private String mToastMessage;

    public void setListener(TipsDialog.OnClickListener listener) {
        mListener = listener;
    }

    public void setDialogCallBack(HGDialogFragmentCallBack dialogCallBack) {
        mDialogCallBack = dialogCallBack;
    }

    public void setLifeCycleListener(HGDialogLifeCycleListener lifeCycleListener) {
        mLifeCycleListener = lifeCycleListener;
    }

    private void notifyLifeCycle(SDKConst.DialogLifeCycleType type) {
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onLifeCycle(type);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sent before the activity check, so the listener hears CREATE even when no receiver gets
        // registered. The listener must be set before the fragment is added, or it misses this
        // event.
        notifyLifeCycle(SDKConst.DialogLifeCycleType.CREATE);
        if (getActivity() == null) {
            return;
        }
        // Putting the package name in each action keeps one app's tips broadcasts apart from
        // another's.
        final String packageName = getActivity().getPackageName();
        mTipsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // These strings must match the ones in the filter below and the ones TipsDialog
                // sends.
                if (("hide_tips_" + packageName).equals(action)) {
                    hide();
                } else if (("show_tips_" + packageName).equals(action)) {
                    show();
                } else if (("dismiss_tips_" + packageName).equals(action)) {
                    dismissAllowingStateLoss();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("hide_tips_" + packageName);
        filter.addAction("show_tips_" + packageName);
        filter.addAction("dismiss_tips_" + packageName);
        // The flags parameter exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver. Older versions use the call without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mTipsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mTipsReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A missing arguments bundle becomes an empty one, so every getter below returns its
        // default of false, 0 or null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        Context context = getActivity();
        mToastMessage = args.getString("toastMessage");

        RelativeLayout root = WidgetUtils.createDialogRootView(context, getDialog(), true);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(getDrawableId("hg_sdk_dialog_round_bg"));
        card.setPadding(dp(56), dp(40), dp(56), dp(56));
        // Read from shared static state when the view is built, so changing SDKConst.sizeType
        // later does not resize a card already shown. MIDDLE gives the wider card.
        boolean big = SDKConst.sizeType == SDKConst.DialogSizeType.MIDDLE;
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(dp(big ? 1100 : 790), ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(card, cardParams);

        // Either flag adds one corner button. When both are set, the return button wins and sits
        // at the start; the close button alone sits at the end. Both report CLOSE.
        if (args.getBoolean("returnButton") || args.getBoolean("hasCloseButton")) {
            final boolean isReturn = args.getBoolean("returnButton");
            ImageView corner = new ImageView(context);
            corner.setId(isReturn ? R.id.hg_dialog_view_button_return : R.id.hg_dialog_view_button_cancel);
            corner.setBackgroundResource(getDrawableId(isReturn ? "hg_sdk_icon_return" : "hg_sdk_icon_close"));
            corner.setOnClickListener(new NoDoubleClick() {
                @Override
                public void onNoDoubleClick(View v) {
                    onButton(SDKConst.DialogCallBackType.CLOSE);
                }
            });
            LinearLayout.LayoutParams cornerParams = new LinearLayout.LayoutParams(dp(56), dp(56));
            cornerParams.gravity = isReturn ? Gravity.START : Gravity.END;
            card.addView(corner, cornerParams);
        }

        // titleTextStr takes precedence and mainTitleText is only the fallback. With neither, the
        // card has no title view.
        String title = args.getString("titleTextStr");
        if (TextUtils.isEmpty(title)) {
            title = args.getString("mainTitleText");
        }
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setId(R.id.hg_dialog_view_text_view_title);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            titleView.setTextColor(getColor("color_FF000000"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16f));
            card.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // A spannable notice wins over the plain string, so its styling survives.
        CharSequence notice = args.getCharSequence("noticeTextSpannableStr");
        if (notice == null) {
            notice = args.getString("noticeTextStr");
        }
        if (!TextUtils.isEmpty(notice)) {
            TextView noticeView = new TextView(context);
            noticeView.setText(notice);
            noticeView.setMovementMethod(new com.quadavio.platform.hgsdk.utils.MovementMethod());
            noticeView.setGravity(args.getBoolean("textOnLeft") ? Gravity.START : Gravity.CENTER);
            noticeView.setTextColor(getColor("color_FF4D4D4D"));
            noticeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f));
            // 0 is treated as unset; 0 is fully transparent anyway, so nothing visible is lost.
            if (args.getInt("noticeTextBackgroundColor") != 0) {
                noticeView.setBackgroundColor(args.getInt("noticeTextBackgroundColor"));
            }
            ScrollView scroll = new ScrollView(context);
            scroll.setVerticalFadingEdgeEnabled(args.getBoolean("isFadingEdgeEnable"));
            scroll.addView(noticeView);
            // A positive value fixes the scroll area at that many pixels, even when the text is
            // shorter. 0 or a missing value lets it wrap its content.
            int maxHeight = args.getInt("noticeMaxHeight");
            LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    maxHeight > 0 ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
            noticeParams.topMargin = dp(24);
            card.addView(scroll, noticeParams);
        }

        if (args.getBoolean("hasCheckBox")) {
            mCheckBox = new CheckBox(context);
            CharSequence checkText = args.getCharSequence("checkBoxTextSpannableStr");
            // Same precedence as the notice: spannable text first, then the plain string.
            mCheckBox.setText(checkText != null ? checkText : args.getString("checkBoxTextStr"));
            mCheckBox.setTextColor(getColor("color_FF4D4D4D"));
            mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12f));
            card.addView(mCheckBox);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = dp(36);
        card.addView(buttons, buttonsParams);
        // CONFIRM gives cancel, a 38-unit gap, then confirm. Both buttons are weighted 1, so they
        // split the rest of the row equally. Any other type leaves the confirm button alone across
        // the full width.
        if (SDKConst.buttonType == SDKConst.DialogButtonType.CONFIRM) {
            buttons.addView(createButton(context, R.id.hg_dialog_view_button_cancel, args.getString("btnCancelText"),
                    "hg_platform_cancel", "hg_sdk_icon_btn_gary_cancel", "color_FF4D4D4D", SDKConst.DialogCallBackType.NO));
            View space = new View(context);
            buttons.addView(space, new LinearLayout.LayoutParams(dp(38), 1));
        }
        buttons.addView(createButton(context, R.id.hg_dialog_view_button_confirm, args.getString("btnConfirmText"),
                "hg_platform_confirm", "hg_sdk_icon_btn_black_ok", "color_FFFFFFFF", SDKConst.DialogCallBackType.YES));
        return root;
    }

    private TextView createButton(Context context, int id, String text, String defaultTextKey, String background,
                                  String textColor, final SDKConst.DialogCallBackType type) {
        TextView button = new TextView(context);
        button.setId(id);
        // Null or empty caller text falls back to the string resource named by defaultTextKey.
        button.setText(TextUtils.isEmpty(text) ? getString(defaultTextKey) : text);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, dp(21), 0, dp(21));
        button.setTextColor(getColor(textColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14f));
        button.setBackgroundResource(getDrawableId(background));
        button.setOnClickListener(new NoDoubleClick() {
            @Override
            public void onNoDoubleClick(View v) {
                onButton(type);
            }
        });
        // Width 0 with weight 1 lets the buttons share the row's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1f;
        button.setLayoutParams(params);
        return button;
    }

    /**
     * A confirm needs the check box ticked when there is one; the toast message tells why not.
     * With a dialog callback the callback decides what happens to the page, else the page closes.
     */
    private void onButton(SDKConst.DialogCallBackType type) {
        // This check comes first, so neither the listener nor the callback hears a confirm without
        // the tick. Cancel and close are not checked.
        if (type == SDKConst.DialogCallBackType.YES && mCheckBox != null && !mCheckBox.isChecked()) {
            ToastManager.show(getActivity(), mToastMessage);
            return;
        }
        if (mListener != null) {
            if (type == SDKConst.DialogCallBackType.YES) {
                mListener.onConfirmClick();
            } else {
                // Both NO and CLOSE arrive here, so the listener cannot tell them apart; only the
                // callback gets the exact type.
                mListener.onCancelClick();
            }
        }
        if (mDialogCallBack != null) {
            // The callback receives this fragment and must dismiss it if the page should close.
            mDialogCallBack.onButtonClick(type, this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyLifeCycle(SDKConst.DialogLifeCycleType.RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        notifyLifeCycle(SDKConst.DialogLifeCycleType.PAUSE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so the call is wrapped.
        // Nulling the field afterwards makes any later pass skip this block.
        if (mTipsReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mTipsReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mTipsReceiver = null;
        }
    }
}
