/*
 * Shows a dialog fragment asking the user to accept updated agreements, building its whole view
 * tree in code. onCreateView clears the window dim and sets mContext to the hosting activity.
 * initData then collects one Item per configured agreement URL into mList, and initView lays out
 * the title, a tips text with a clickable highlighted phrase, one underlined row per Item, and
 * refuse and agree buttons. Agree and refuse are reported through the OnClickListener given to
 * setClickListener. The fragment dismisses itself on refuse, on an orientation that differs from
 * SDKConst.mOrientation, and on entering multi-window mode.
 */
package com.quadavio.platform.hgsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AgreementUpdateFragment extends BaseFragment {

    /**
     * Keys stored on each Item. A row shows its update marker when its key matches an entry of the
     * user's listUpdateAgreement, and a row click maps the key to dialog type 1, 2 or 3.
     */
    private static final String REGISTER = "register";
    private static final String PRIVACY = "privacy";
    private static final String CHILDREN_PRIVACY = "childrenPrivacy";

    private RelativeLayout rlRoot;
    /**
     * Text sizes in pixels, converted in initView from 18, 14 and 10 sp.
     */
    private int textSizeL;
    private int textSizeM;
    private int textSizeS;

    /**
     * Fraction of the panel width given to each button; initView sets 0.42, so a 1000 px panel
     * gets 420 px buttons.
     */
    private double buttonWidthCoefficient = 1;
    private double buttonHeightCoefficient = 1;
    /**
     * Hosting activity. It is assigned in onCreateView before initData and initView read it and is
     * null until then.
     */
    private Context mContext;
    /**
     * Agreement rows in display order: user agreement, privacy, child privacy. They are appended
     * by initData and drawn by initView's loop.
     */
    private List<Item> mList = new ArrayList<>();
    /**
     * May stay null; both button handlers check it before calling.
     */
    private OnClickListener mClickListener;

    /**
     * Adds an Item only for each agreement whose SDKConfig URL is non-empty, so an absent
     * agreement has no row. With none configured, the body shows just the tips text above the
     * buttons.
     */
    private void initData() {
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getUserAgreementUrl())) {
            Item item = new Item();
            item.setName(HGResource.getString(mContext, "hg_platform_user_agreement"));
            item.setUrl(SDKConfig.getInstance().getUserAgreementUrl());
            item.setKey(REGISTER);
            mList.add(item);
        }
        if (!TextUtils.isEmpty(SDKConfig.getInstance().getUserPrivacyUrl())) {
            Item item = new Item();
            item.setName(HGResource.getString(mContext, "hg_platform_privacy_agreement"));
            item.setUrl(SDKConfig.getInstance().getUserPrivacyUrl());
            item.setKey(PRIVACY);
            mList.add(item);
        }

        if (!TextUtils.isEmpty(SDKConfig.getInstance().getChildPrivacyUrl())) {
            Item item = new Item();
            item.setName(HGResource.getString(mContext, "hg_platform_child_privacy_agreement"));
            item.setUrl(SDKConfig.getInstance().getChildPrivacyUrl());
            item.setKey(CHILDREN_PRIVACY);
            mList.add(item);
        }
    }

    /**
     * Builds a centred rounded panel under rlRoot: a title bar, then a content area holding the
     * tips text, one row per mList entry and the button row. Nearly every size is a fraction of
     * the panel width fixed just below.
     */
    private void initView(RelativeLayout rlRoot) {
        // dialog背景视图，圆角
        LinearLayout mDialogBackgroundView;
        mDialogBackgroundView = new LinearLayout(mContext);
        mDialogBackgroundView.setId(R.id.hg_dialog_view_background_view);
        mDialogBackgroundView.setOrientation(LinearLayout.VERTICAL);
        mDialogBackgroundView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams dialogBackgroundViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogBackgroundViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mDialogBackgroundView.setLayoutParams(dialogBackgroundViewLayoutParams);
        rlRoot.addView(mDialogBackgroundView);

        int max = Math.max(mContext.getResources().getDisplayMetrics().widthPixels, mContext.getResources().getDisplayMetrics().heightPixels);
        textSizeL = Utils.sp2Pixel(mContext, 18);
        textSizeM = Utils.sp2Pixel(mContext, 14);
        textSizeS = Utils.sp2Pixel(mContext, 10);

        // The panel width comes from the screen's height helper in portrait and its width helper
        // otherwise. The title bar, body, rows, separator and buttons all scale off this one
        // value.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mDialogBackgroundView.getLayoutParams().width = ViewHelper.getHeight(mContext, 0.5f);
        } else {
            mDialogBackgroundView.getLayoutParams().width = ViewHelper.getWidth(mContext, 0.5f);
        }

        // With a 1000 px panel, the body row is 890 px wide and each button is 420 px, so both
        // buttons fit side by side. The height coefficient is not read by the button sizing, which
        // uses a display size of 90.
        buttonWidthCoefficient = 0.42;
        buttonHeightCoefficient = 0.096;
        mDialogBackgroundView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_dialog_round_bg"));

        // 标题栏的根视图
        RelativeLayout mTitleBarLayoutView = new RelativeLayout(mContext);
        // The title bar is as wide as the panel and 15% as tall, so a 1000 px panel gives 1000 x
        // 150 px.
        RelativeLayout.LayoutParams titleBarLayoutViewLayoutParams = new RelativeLayout.LayoutParams(mDialogBackgroundView.getLayoutParams().width, (int) (mDialogBackgroundView.getLayoutParams().width * 0.15));
        mTitleBarLayoutView.setLayoutParams(titleBarLayoutViewLayoutParams);
        mTitleBarLayoutView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_bg_top_middle"));
        // 标题TextView
        TextView mTitleBarTextView = new TextView(mContext);
        RelativeLayout.LayoutParams titleBarTextViewlayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBarTextViewlayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleBarTextViewlayoutParams.setMargins(0, 0, 0, 0);
        mTitleBarTextView.setLayoutParams(titleBarTextViewlayoutParams);
        mTitleBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        mTitleBarTextView.setMaxLines(1);
        mTitleBarTextView.setGravity(Gravity.CENTER);
        mTitleBarTextView.setId(R.id.hg_dialog_view_text_view_title);
        mTitleBarTextView.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));
        mTitleBarTextView.setText(HGResource.getString(mContext, "hg_platform_agreement_update_title"));
        mTitleBarTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleBarLayoutView.addView(mTitleBarTextView);
        mDialogBackgroundView.addView(mTitleBarLayoutView);

        // 非标题栏的根视图
        LinearLayout mContentLayoutView = new LinearLayout(mContext);
        mContentLayoutView.setOrientation(LinearLayout.VERTICAL);
        mContentLayoutView.setGravity(Gravity.CENTER_HORIZONTAL);
        mContentLayoutView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_dialog_bg_texture"));
        LinearLayout.LayoutParams contentLayoutViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialogBackgroundView.addView(mContentLayoutView, contentLayoutViewLayoutParams);


        RelativeLayout mLinearLayout = new RelativeLayout(mContext);
        // The body container is 89% of the panel width, with side and top margins converted by
        // HGResource.getDisplaySize.
        LinearLayout.LayoutParams linearLayoutViewLayoutParams = new LinearLayout.LayoutParams((int) (mDialogBackgroundView.getLayoutParams().width * 0.89), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutViewLayoutParams.setMargins(HGResource.getDisplaySize(mContext, 56), HGResource.getDisplaySize(mContext, 44), HGResource.getDisplaySize(mContext, 56), 0);
        mLinearLayout.setLayoutParams(linearLayoutViewLayoutParams);
        mContentLayoutView.addView(mLinearLayout);
        // This id is the anchor named in the button row's BELOW rule. The button row already
        // follows the body in the vertical content layout because it is added later.
        mLinearLayout.setId(R.id.hg_dialog_view_layout_body_view);

        TextView tvTips = new TextView(mContext);
        LinearLayout.LayoutParams tvTipsLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A bottom margin of 3% of the panel width (30 px at 1000 px) separates the tips from the
        // first agreement row.
        tvTipsLayoutParams.setMargins(0, 0, 0, (int) (mDialogBackgroundView.getLayoutParams().width * 0.03));
        tvTips.setId(4627);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tvTips.setLineSpacing(0, 1.2f);
        tvTips.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
        tvTips.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        String sourceStr = HGResource.getString(mContext, "hg_platform_agreement_update_tips");
        String focusStr = HGResource.getString(mContext, "hg_platform_agreement_update_tips_focus");
        SpannableStringBuilder tipsBuilder = new SpannableStringBuilder(sourceStr);
        // The focus phrase must occur inside the tips text. Otherwise start is -1 and the setSpan
        // calls below throw. For tips "abc XYZ def" and focus "XYZ", start is 4 and end is 7.
        int start = sourceStr.indexOf(focusStr);
        int len = focusStr.length();
        int end = start + len;

        // Tapping the highlighted phrase opens UserAgreementDialog with SDKConfig's update
        // overview, page name privacyupdate and type 8.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This logging runs before the click guard, so it also happens for taps that are
                // then ignored.
                log(SDKConfig.getInstance().getUpdateOverview());
                // Continues only when Utils.isClickAllowed() returns true; otherwise the tap is
                // ignored.
                if (!Utils.isClickAllowed()) {
                    return;
                }
                new UserAgreementDialog(mContext, HGResource.getString(mContext, "hg_platform_agreement_update_tips_focus_title"),
                        SDKConfig.getInstance().getUpdateOverview(), "privacyupdate", 8).show();

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                tvTips.setHighlightColor(Color.TRANSPARENT);
            }
        };

        tipsBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(mContext, "color_text_accent")), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This span covers the same range as the colour and bold spans, so only the highlighted
        // phrase responds to taps.
        tipsBuilder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        tvTips.setText(tipsBuilder);
        // A TextView passes taps to a ClickableSpan only when a movement method is set, so without
        // this line the phrase would not open the overview.
        tvTips.setMovementMethod(new MovementMethod());
        LinearLayout linearLayoutMain = new LinearLayout(mContext);
        linearLayoutMain.setId(4883);
        // Each agreement row is 6% of the panel width tall, which is 60 px for a 1000 px panel.
        int itemRowHeight = (int) (mDialogBackgroundView.getLayoutParams().width * 0.06);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (mDialogBackgroundView.getLayoutParams().width * 0.89), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        linearLayoutMain.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.addView(linearLayoutMain, layoutParams);

        // The tips text is added before the loop, so it sits above every agreement row.
        linearLayoutMain.addView(tvTips, tvTipsLayoutParams);
        for (int i = 0; i < mList.size(); i++) {
            Item item = mList.get(i);
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            // This row and its dotted-line image draw in software.
            relativeLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            linearLayoutMain.addView(relativeLayout, new RelativeLayout.LayoutParams((int) (mDialogBackgroundView.getLayoutParams().width * 0.89), itemRowHeight));
            TextView textView = new TextView(mContext);
            textView.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops the first and last character of the display name to form the dialog
                    // title; a 6-character name yields its middle 4. The name needs at least 2
                    // characters, or substring throws.
                    String agreementName = item.getName().substring(1, item.mName.length() - 1);
                    int type = 1;
                    // Maps the row key to the dialog type: user agreement 1, privacy 2, child
                    // privacy 3. initData only sets these three keys.
                    switch (item.mKey) {
                        case REGISTER:
                            type = 1;
                            break;
                        case PRIVACY:
                            type = 2;
                            break;
                        case CHILDREN_PRIVACY:
                            type = 3;
                            break;
                        default:
                            type = 0;
                            break;
                    }
                    // Same guard as the tips link: the dialog opens only when isClickAllowed()
                    // returns true.
                    if (!Utils.isClickAllowed()) {
                        return;
                    }
                    // Unlike the tips link, this opens the row's own agreement URL.
                    new UserAgreementDialog(mContext, agreementName, item.mUrl, "privacyupdate", type).show();
                }
            });

            RelativeLayout.LayoutParams RelativeLayoutParamsTextView = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayoutParamsTextView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayoutParamsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            textView.setText(new SpannableStringBuilder(item.mName));
            // ORs in the underline flag so the row name is underlined and the paint's existing
            // flags are kept.
            textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            relativeLayout.addView(textView, RelativeLayoutParamsTextView);

            TextView updateView = new TextView(mContext);

            RelativeLayout.LayoutParams updateViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            updateViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            updateViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            updateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
            updateView.setText(HGResource.getString(mContext, "hg_platform_agreement_update"));
            // Starts hidden and is made visible only when the row's key is listed as updated for
            // the current user.
            updateView.setVisibility(View.INVISIBLE);
            updateView.setTextColor(HGResource.getColor(mContext, "color_text_accent"));
            relativeLayout.addView(updateView, updateViewLayoutParams);
            // A null list leaves every marker hidden. Otherwise the scan stops at the first entry
            // equal to this row's key.
            if (UserConfig.getInstance().getUserInfo().listUpdateAgreement != null) {
                for (int k = 0; k < UserConfig.getInstance().getUserInfo().listUpdateAgreement.size(); k++) {
                    if (!TextUtils.isEmpty(item.mKey) && item.mKey.equals(UserConfig.getInstance().getUserInfo().listUpdateAgreement.get(k))) {
                        updateView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            // Dotted separator along the row's bottom edge, 0.8% of the panel width thick, which
            // is 8 px at 1000 px.
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_shape_dotted_line"));
            RelativeLayout.LayoutParams RelativeLayoutParamsImageView = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (mDialogBackgroundView.getLayoutParams().width * 0.008));
            RelativeLayoutParamsImageView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            imageView.setLayoutParams(RelativeLayoutParamsImageView);
            relativeLayout.addView(imageView);

        }
        // The button row is 89% of the panel width, with 5% side margins and display-size vertical
        // margins; at 1000 px that is 890 px wide with 50 px at each side.
        RelativeLayout mBodyView = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams bodyViewLayoutParams = new RelativeLayout.LayoutParams(
                (int) (mDialogBackgroundView.getLayoutParams().width * 0.89),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bodyViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bodyViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.hg_dialog_view_layout_body_view);
        bodyViewLayoutParams.setMargins(
                (int) (mDialogBackgroundView.getLayoutParams().width * 0.05),
                HGResource.getDisplaySize(mContext, 36),
                (int) (mDialogBackgroundView.getLayoutParams().width * 0.05),
                HGResource.getDisplaySize(mContext, 36));
        mBodyView.setLayoutParams(bodyViewLayoutParams);
        mContentLayoutView.addView(mBodyView);
        // 确认按钮
        Button mConfirmButton = new Button(mContext);
        mConfirmButton.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));
        // Confirm is 42% of the panel width wide and aligned to the right edge of the button row.
        RelativeLayout.LayoutParams mConfirmButtonViewLayoutParams = new RelativeLayout.LayoutParams((int) (mDialogBackgroundView.getLayoutParams().width * buttonWidthCoefficient), HGResource.getDisplaySize(mContext, 90));

        mConfirmButtonViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mConfirmButtonViewLayoutParams.setMargins(0, 0, 0, 0);
        mConfirmButton.setLayoutParams(mConfirmButtonViewLayoutParams);
        mConfirmButton.setPadding(0, 0, 0, 0);
        mConfirmButton.setId(R.id.hg_dialog_view_button_confirm);
        mConfirmButton.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_black_ok"));
        mConfirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        mConfirmButton.setGravity(Gravity.CENTER);
        mConfirmButton.setText(HGResource.getString(mContext, "hg_platform_read_and_agree"));
        // Unlike refuse, this handler does not dismiss the dialog; it hands the fragment to the
        // listener.
        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onConfirmClick(AgreementUpdateFragment.this);
                }
            }
        });

        // 取消按钮
        Button mCancelButton = new Button(mContext);
        mCancelButton.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
        RelativeLayout.LayoutParams mCancelButtonViewLayoutParams = new RelativeLayout.LayoutParams((int) (mDialogBackgroundView.getLayoutParams().width * buttonWidthCoefficient), HGResource.getDisplaySize(mContext, 90));
        mCancelButtonViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mCancelButton.setLayoutParams(mCancelButtonViewLayoutParams);
        // The margin is set after setLayoutParams on the same params object, so it still takes
        // effect. It is 7% of the button height: a 90 px button gets a 6 px left margin.
        mCancelButtonViewLayoutParams.setMargins((int) (mCancelButton.getLayoutParams().height * 0.07), 0, 0, 0);
        mCancelButton.setId(R.id.hg_dialog_view_button_cancel);
        mCancelButton.setPadding(0, 0, 0, 0);
        mCancelButton.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_btn_gary_cancel"));
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        mCancelButton.setGravity(Gravity.CENTER);
        // Removing the state list animators drops the default elevation change on press, so both
        // buttons show only their background drawables.
        mCancelButton.setStateListAnimator(null);
        mConfirmButton.setStateListAnimator(null);
        mCancelButton.setText(HGResource.getString(mContext, "hg_platform_refuse"));

        // Cancel and confirm share one RelativeLayout and sit at its left and right edges, so the
        // order they are added in does not move them.
        mBodyView.addView(mCancelButton);

        mBodyView.addView(mConfirmButton);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener hears onCancelClick, so the listener
                // runs after dismissal has been requested.
                AgreementUpdateFragment.this.dismissAllowingStateLoss();
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                }
            }
        });

    }

    /**
     * Set this before the user can tap a button; a tap while it is null does nothing beyond the
     * refuse button's own dismissal.
     */
    public void setClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // XOR is zero only when both orientations are equal. Portrait 1 against portrait 1 keeps
        // the dialog, and portrait 1 against landscape 2 gives 3 and dismisses it.
        if ((SDKConst.mOrientation ^ newConfig.orientation) == 0) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * One agreement row: display name, URL and key. Click handlers in initView read the fields
     * directly as well as through the getters.
     */
    class Item {
        private String mName;
        private String mUrl;

        private String mKey;

        public String getKey() {
            return mKey;
        }

        public String getName() {
            return mName;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setKey(String key) {
            mKey = key;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setUrl(String url) {
            mUrl = url;
        }
    }

    @Override
    public String onDialogPageName() {
        return "privacyupdate";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();

        EventProperty.obtain("hg_c_PassTerm_exposure")
                .page(onDialogPageName())
                .fromPage(EventPageTracker.getLastPage())
                .track();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base result is discarded, because the returned view is built entirely in code below.
        super.onCreateView(inflater, container, savedInstanceState);

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams mLayoutParams = window.getAttributes();
                // With a zero dim amount the window adds no shading of its own; rlRoot's
                // full-screen background colour provides the backdrop.
                mLayoutParams.dimAmount = 0.0f;
                window.setAttributes(mLayoutParams);
            }
        }
        // Must be set before initData and initView, which both resolve resources through mContext.
        mContext = getActivity();
        // ======== 背景视图 ==========
        // Dialog 的背景视图，全屏
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(mContext, "color_66000000"));
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rootLayoutParams);

        // ======== 初始化数据 ==========
        initData();

        // ======== 初始化视图 ==========
        initView(rlRoot);

        return rlRoot;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * onConfirmClick receives the still-showing fragment, so the listener decides whether to
     * dismiss it. onCancelClick follows a dismissal that has already been requested.
     */
    public interface OnClickListener {
        void onConfirmClick(AgreementUpdateFragment agreementUpdateFragment);

        void onCancelClick();
    }
}
