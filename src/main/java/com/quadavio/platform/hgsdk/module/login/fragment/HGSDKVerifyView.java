/*
 * Builds, entirely in code, a centered real-name verification card: a title strip above a textured
 * body holding a notice, a name field, an ID number field, and a cancel and a verify button. The
 * constructor sizes the card from the screen orientation and caches three pixel text sizes. It
 * then builds the header and the body, and both take their heights from the card's layout params,
 * so those params must be set first. No listeners are attached and no child views are kept in
 * fields, so the fields and buttons can only be reached later through their R.id values. Two
 * nested input filters cap the length of typed text, and the ID filter also limits which
 * characters are accepted.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKVerifyView extends RelativeLayout {
    /**
     * Pixel text sizes written by every construction and read by the builder methods. Being
     * static, they are shared by all instances and hold whatever the latest _init computed from
     * its context.
     */
    private static int textSizeL;
    private static int textSizeM;
    private static int textSizeS;

    /**
     * The view fills its parent (-1 is MATCH_PARENT) and centers itself there, so the fixed-size
     * card added in _init sits in the middle of whatever area hosts this view.
     */
    public HGSDKVerifyView(Context context) {
        super(context);
        final LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.addRule(CENTER_IN_PARENT);
        this.setLayoutParams(layoutParams);
        this._init(context);
    }

    /**
     * The text size fields are filled before getTopView and getBodyView run, because both builders
     * read them rather than converting sizes themselves.
     */
    private void _init(Context context) {
        int width;
        LinearLayout mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        //动态计算宽高
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the width comes from ViewHelper.getHeight with factor 0.41, and in
            // landscape from getWidth with the same factor.
            width = ViewHelper.getHeight(context, 0.41f);
        } else {
            width = ViewHelper.getWidth(context, 0.41f);
        }

        // The height is the width divided by 1.075, so a 430 px width gives (int) 400. Every later
        // proportion in this view is taken from these two numbers.
        LayoutParams params = new LayoutParams(width, (int) (width / 1.075));
        params.addRule(CENTER_IN_PARENT);
        // These params must be set before getTopView and getBodyView run. Both read
        // mLayout.getLayoutParams() to size their children, and that call would return null before
        // this point.
        mLayout.setLayoutParams(params);
        textSizeL = Utils.sp2Pixel(context, 18);
        textSizeM = Utils.sp2Pixel(context, 14);
        textSizeS = Utils.sp2Pixel(context, 10);

        // Lets the card container itself take focus, including in touch mode.
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        // The header is added before the body, so the vertical LinearLayout stacks it on top.
        final RelativeLayout topView = this.getTopView(context, mLayout);
        mLayout.addView(topView);
        final RelativeLayout bodyView = this.getBodyView(context, mLayout);
        mLayout.addView(bodyView);
        this.addView(mLayout);
    }

    /**
     * Stacks, from top to bottom, the notice, a white strip, the name row, a transparent spacer,
     * the ID row, a fixed spacer and the button row. For a 430 by 400 card, the strip is 20 px
     * tall, each input row is 50, the row spacer is 12 and the button row is 60. Each button is
     * 175 by 50.
     */
    private RelativeLayout getBodyView(Context context, LinearLayout mLayout) {
        RelativeLayout bodyView = new RelativeLayout(context);
        bodyView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        bodyView.setLayoutParams(new LayoutParams(-1, -1));
        LinearLayout llBody = new LinearLayout(context);
        llBody.setId(R.id.hg_verify_view_layout_view_list);
        llBody.setOrientation(LinearLayout.VERTICAL);
        // Gravity value 1 is CENTER_HORIZONTAL, so children narrower than the column are centered
        // across it.
        llBody.setGravity(1);
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        // There are side margins of 56 and a top margin of 36 in getDisplaySize units, and no
        // bottom margin.
        layoutParams.setMargins(HGResource.getDisplaySize(context, 56),
                HGResource.getDisplaySize(context, 36),
                HGResource.getDisplaySize(context, 56), 0);
        llBody.setLayoutParams(layoutParams);
        bodyView.addView(llBody);

        ImageView topImg = new ImageView(context);
        topImg.setLayoutParams(new LayoutParams(-1, (int) (mLayout.getLayoutParams().height * 0.05)));
        topImg.setBackgroundColor(Color.WHITE);
        TextView tvNotice = new TextView(context);
        tvNotice.setText(HGResource.getString(context, "hg_platform_real_name_verify_notice"));
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        tvNotice.setLineSpacing(0.f, 1.2f);
        tvNotice.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        tvNotice.setGravity(Gravity.START | Gravity.TOP);
        llBody.addView(tvNotice, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // topImg is added after the notice, so the white 5%-height strip separates the notice from
        // the name row instead of sitting at the top of the body.
        llBody.addView(topImg);
        LinearLayout llInputName = new LinearLayout(context);// 真实姓名
        llInputName.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llInputNameParams = new LinearLayout.LayoutParams(-1, (int) (mLayout.getLayoutParams().height * 0.125));
        llInputNameParams.setMargins(0, 0, 0, 0);
        llInputName.setLayoutParams(llInputNameParams);
        // Each row draws the white frame with a gray stroke itself. The EditText inside has its
        // own background cleared, so only this frame shows.
        llInputName.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, llInputName));
        llInputName.setId(R.id.hg_verify_view_layout_edit_name_view);
        EditText edtName = new EditText(context);
        edtName.setHint(HGResource.getString(context, "hg_platform_real_name_input_name"));
        edtName.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        edtName.setInputType(InputType.TYPE_CLASS_TEXT);
        edtName.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        edtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        edtName.setPadding(HGResource.getDisplaySize(context, 28), 0, 0, 0);
        // No references to the edit texts or buttons are kept, so any later lookup of the entered
        // text or the buttons depends on these ids.
        edtName.setId(R.id.hg_verify_view_edit_text_input_name);
        edtName.setBackground(null);
        // InputText caps the name at 50 chars and accepts any character.
        edtName.setFilters(new InputFilter[]{new InputText(50)});
        LinearLayout.LayoutParams layoutinputNameParams = new LinearLayout.LayoutParams(-1, -1);
        // The row's width param is MATCH_PARENT, which is -1, so -1 * 0.054 truncates to 0 and the
        // field gets no left margin. The visible indent comes from the 28-unit left padding set
        // above.
        layoutinputNameParams.setMargins((int) (llInputName.getLayoutParams().width * 0.054), 0, 0, 0);
        edtName.setLayoutParams(layoutinputNameParams);
        llInputName.addView(edtName);
        llBody.addView(llInputName);

        ImageView idNumberMargin = new ImageView(context);
        // This spacer is transparent and 3% of the card height, 12 px for a 400 px card.
        idNumberMargin.setLayoutParams(new LayoutParams(-1, (int) (mLayout.getLayoutParams().height * 0.03)));
        idNumberMargin.setBackgroundColor(Color.TRANSPARENT);
        llBody.addView(idNumberMargin);
        LinearLayout llInputNumber = new LinearLayout(context);// 身份证号
        llInputNumber.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llInputNumberParams = new LinearLayout.LayoutParams(-1, (int) (mLayout.getLayoutParams().height * 0.125));
        llInputNumberParams.setMargins(0, 0, 0, 0);
        llInputNumber.setLayoutParams(llInputNumberParams);
        llInputNumber.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, llInputNumber));
        llInputNumber.setId(R.id.hg_verify_view_layout_edit_id_number_view);

        EditText edtNumber = new EditText(context);
        edtNumber.setHint(HGResource.getString(context, "hg_platform_real_name_input_id_number"));
        edtNumber.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
        edtNumber.setInputType(InputType.TYPE_CLASS_TEXT);
        edtNumber.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        edtNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        edtNumber.setBackground(null);
        edtNumber.setPadding(HGResource.getDisplaySize(context, 28), 0, 0, 0);
        // InputTextIdNumber accepts only digits and an uppercase X, up to 18 chars. A typed or
        // pasted chunk that contains any other character, including a lowercase x, is dropped
        // whole.
        edtNumber.setFilters(new InputFilter[]{new InputTextIdNumber(18)});
        edtNumber.setId(R.id.hg_verify_view_edit_text_input_id_number);
        LinearLayout.LayoutParams layoutinputNumberParams = new LinearLayout.LayoutParams(-1, -1);
        // The margin is taken from the name row's params. Those are also MATCH_PARENT, so this
        // margin evaluates to 0 as well.
        layoutinputNumberParams.setMargins((int) (llInputName.getLayoutParams().width * 0.054), 0, 0, 0);
        edtNumber.setLayoutParams(layoutinputNumberParams);
        llInputNumber.addView(edtNumber);
        llBody.addView(llInputNumber);
        //上下 间隔
        ImageView buttonMarginView = new ImageView(context);// 按钮 间padding
        // This gap has a fixed 36 getDisplaySize units, unlike the other spacers, which scale with
        // the card height.
        buttonMarginView.setLayoutParams(new LayoutParams(-1, HGResource.getDisplaySize(context, 36)));
        buttonMarginView.setBackgroundColor(Color.TRANSPARENT);
        llBody.addView(buttonMarginView);
        RelativeLayout button_container = new RelativeLayout(context);
        button_container.setLayoutParams(new LinearLayout.LayoutParams(-1,
                (int) (mLayout.getLayoutParams().height * 0.15)));
        llBody.addView(button_container);

        //放弃登录
        Button btnCancel = new Button(context);
        // A null state list animator removes the default elevation and press-shadow animation of a
        // Button, so the button draws flat on its image background.
        btnCancel.setStateListAnimator(null);
        btnCancel.setPadding(0, 0, 0, 0);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        btnCancel.setText(HGResource.getString(context, "hg_platform_abandon_login"));
        btnCancel.setGravity(Gravity.CENTER);
        btnCancel.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        // Each button is 40.9% of the card width. One is aligned to the left edge of the container
        // and the other to the right, so the gap between them is whatever the container width
        // leaves over.
        RelativeLayout.LayoutParams layoutParams_cancel_btn = new RelativeLayout.LayoutParams((int) (mLayout.getLayoutParams().width * 0.409),
                (int) (mLayout.getLayoutParams().height * 0.125));
        layoutParams_cancel_btn.addRule(CENTER_VERTICAL);
        layoutParams_cancel_btn.addRule(ALIGN_PARENT_LEFT);
        btnCancel.setLayoutParams(layoutParams_cancel_btn);
        btnCancel.setBackgroundColor(Color.TRANSPARENT);
        // This drawable replaces the transparent color set on the line above, since both calls set
        // the same background.
        btnCancel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_gary_cancel"));
        btnCancel.setId(R.id.hg_verify_view_button_cancel);
        button_container.addView(btnCancel);
        Button btnSubmit = new Button(context);
        btnSubmit.setGravity(Gravity.CENTER);
        btnSubmit.setStateListAnimator(null);
        btnSubmit.setPadding(0, 0, 0, 0);
        btnSubmit.setText(HGResource.getString(context, "hg_platform_verify"));
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        btnSubmit.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        RelativeLayout.LayoutParams layoutParams_submit_btn = new RelativeLayout.LayoutParams((int) (mLayout.getLayoutParams().width * 0.409),
                (int) (mLayout.getLayoutParams().height * 0.125));
        layoutParams_submit_btn.addRule(CENTER_VERTICAL);
        layoutParams_submit_btn.addRule(ALIGN_PARENT_RIGHT);
        btnSubmit.setLayoutParams(layoutParams_submit_btn);
        btnSubmit.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
        btnSubmit.setId(R.id.hg_verify_view_button_verify);
        button_container.addView(btnSubmit);
        return bodyView;
    }

    /**
     * The header is as wide as the card and 22.2% of its height, for example (int) 88.8 = 88 px
     * for a 400 px card. The bold title, in the large text size, is centered inside it.
     */
    private RelativeLayout getTopView(Context context, LinearLayout mLayout) {
        RelativeLayout rlTop = new RelativeLayout(context);
        rlTop.setLayoutParams(new LayoutParams(mLayout.getLayoutParams().width,
                (int) (mLayout.getLayoutParams().height * 0.222)));
        rlTop.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));
        TextView tvTitle = new TextView(context);
        LayoutParams params = new LayoutParams(-2, -2);
        params.addRule(CENTER_IN_PARENT);
        tvTitle.setLayoutParams(params);
        tvTitle.setText(HGResource.getString(context, "hg_platform_real_name_verify"));
        tvTitle.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rlTop.addView(tvTitle);
        return rlTop;
    }

    /**
     * Trims inserted text so that the final text never exceeds max chars. keep is max minus the
     * length dest will have once the replaced range is removed. With max 50, 48 existing chars and
     * a 5-char paste, keep is 2 and only the first 2 chars are inserted. Returning null accepts
     * the insertion unchanged, and returning "" rejects it.
     */
    private static class InputText implements InputFilter {
        private final int max;

        public InputText(int max) {
            this.max = max;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            int keep = max - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                keep += start;
                // If the cut would leave a high surrogate without its low half, that char is
                // dropped as well, so a pair is never split. If this empties the kept part,
                // nothing is inserted.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

    /**
     * Applies the same length rule as InputText, but only after a per-character check.
     */
    private static class InputTextIdNumber implements InputFilter {
        private final int max;

        public InputTextIdNumber(int max) {
            this.max = max;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // Rejects the whole insertion if any char is neither a digit per Character.isDigit nor
            // an uppercase X. A deletion has an empty source range, so it skips this loop.
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)) &&
                        (source.charAt(i) != 'X')) {
                    return "";
                }
            }

            // With max 18, 17 existing chars and "12" pasted, keep is 1, so only "1" is inserted.
            int keep = max - (dest.length() - (dend - dstart));

            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }
}
