/*
 * Builds, in code alone, a centred white card holding a scrollable title and notice text above one
 * or two buttons, with decorative images at its top-left and bottom-right corners. Every size is a
 * fraction of the card's width, which is fixed once in _init, and the two text sizes are also
 * derived from it. Subclasses set titleText, body, cancelText and confirmText and then call
 * refresh to copy them into the views. refresh also measures the button labels and, when either is
 * too wide, stacks the buttons vertically at full width and shortens the scroll area. The cancel
 * button exists only when hasCancel was true at construction, so its setter and refresh skip it
 * otherwise.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;

public class UserBaseLayout extends RelativeLayout {
    /**
     * The white card; its layout width is the base unit for every other size and is read again by
     * useVerticalLayout.
     */
    private FrameLayout bgView;

    private CustomScrollView customScrollView;
    private LinearLayout buttonLayout;
    private RelativeLayout confirmButton;
    private RelativeLayout cancelButton;
    private TextView confirmTextView;
    private TextView title;
    private TextView notice;
    private TextView cancelTextView;

    /**
     * Placeholder title drawn when the views are first built; the subclass's text only appears
     * after it assigns titleText and calls refresh.
     */
    protected String titleText = "test123123";
    protected SpannableString body = new SpannableString("");
    protected String cancelText = "";
    protected String confirmText = "";

    /**
     * Read once while the views are built in _init; changing it later does not add or remove the
     * cancel button.
     */
    protected boolean hasCancel;

    private Context mContext;


    /**
     * Text sizes in sp, set in _init to 4% (textSizeL) and 3.5% (textSizeM) of the card width
     * converted from pixels, for example 40 px and 35 px for a 1000 px card.
     */
    private float textSizeL;
    private float textSizeM;

    public UserBaseLayout(Context context, boolean hasCancel) {
        super(context);
        mContext = context;
        // Must be set before _init, because getBodyLayout decides from it whether to build the
        // cancel button.
        this.hasCancel = hasCancel;
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        _init(context);
    }

    private void _init(Context context) {
        bgView = new FrameLayout(context);
        // The card width from Util.getWidth with factor 0.4952 drives every later size; its height
        // wraps the content.
        LayoutParams bgViewLayout = new LayoutParams(
                Util.getWidth(context, 0.4952),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        bgViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setLayoutParams(bgViewLayout);
        // Computed before getBodyLayout is called, since the title, notice and button labels take
        // these sizes.
        textSizeL = Util.px2sp(context, (float) (bgView.getLayoutParams().width * 0.04));
        textSizeM = Util.px2sp(context, (float) (bgView.getLayoutParams().width * 0.035));

        // Corner radius is 2.4% of the card width, for example 24 px on a 1000 px card.
        bgView.setBackground(Util.getButtonImg((int) (bgViewLayout.width * 0.024), "#FFFFFF"));

        ImageView bgTop = new ImageView(context);
        // Top decoration is 70% of the card width wide and 12.6% tall; only the first of the four
        // radius arguments is non-zero, set to 8% of the width.
        bgTop.setImageBitmap(Util.getRoundedCornerBitmap(context, Res.draw.HG_USER_PROTOCOL_BG_TOP, (int) (bgViewLayout.width * 0.08), 0, 0, 0));
        FrameLayout.LayoutParams bgTopLp = new FrameLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.7),
                (int) (bgView.getLayoutParams().width * 0.126));
        bgTopLp.gravity = Gravity.TOP | Gravity.LEFT;
        bgTop.setLayoutParams(bgTopLp);
        bgView.addView(bgTop);

        ImageView bgBottom = new ImageView(context);
        // Bottom decoration is 70% wide and 25% tall, pinned to the bottom end; only the third
        // radius argument is non-zero.
        bgBottom.setImageBitmap(Util.getRoundedCornerBitmap(context, Res.draw.HG_USER_PROTOCOL_BG_BOTTOM, 0, 0, (int) (bgViewLayout.width * 0.08), 0));
        FrameLayout.LayoutParams bgBottomLp = new FrameLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.7),
                (int) (bgView.getLayoutParams().width * 0.25));
        bgBottomLp.gravity = Gravity.BOTTOM | Gravity.END;
        bgBottom.setLayoutParams(bgBottomLp);
        bgView.addView(bgBottom);

        // Added after the two images, so the text and buttons are drawn over them.
        LinearLayout bodyView = getBodyLayout(context, bgView);
        bgView.addView(bodyView);

        this.addView(bgView);
    }


    /**
     * Builds the vertical column of scroll area, spacer and buttons, and stores the title, notice,
     * scroll view, button row and buttons in fields for refresh and useVerticalLayout.
     */
    private LinearLayout getBodyLayout(Context context, FrameLayout bgView) {
        // Screen density turns the 3 dp scrollbar width and 1.5 dp thumb radius into pixels.
        float scale = context.getResources().getDisplayMetrics().density;
        LinearLayout bodyView = new LinearLayout(context);

        bodyView.setOrientation(LinearLayout.VERTICAL);
        bodyView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams bodyViewLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        bodyViewLayout.gravity = Gravity.CENTER;
        bodyView.setLayoutParams(bodyViewLayout);

        // Title
        title = new TextView(context);
        title.setText(titleText);
        title.setTextColor(Color.parseColor("#000000"));
        title.setTextSize(textSizeL);
        LayoutParams titleViewLp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);

        title.setLayoutParams(titleViewLp);
        title.setTypeface(null, Typeface.BOLD);

        RelativeLayout titleRl = new RelativeLayout(context);
        LinearLayout.LayoutParams titleRlLp = new LinearLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.885), LinearLayout.LayoutParams.WRAP_CONTENT);
        titleRlLp.gravity = Gravity.CENTER;
        titleRl.setLayoutParams(titleRlLp);
        titleRl.addView(title);

        // Transparent divider 5.74% of the card width tall; with SHOW_DIVIDER_BEGINNING and END it
        // pads the top and bottom of the column.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setSize(0, (int) (bgView.getLayoutParams().width * 0.0574));
        bodyView.setDividerDrawable(drawable);
        bodyView.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_END);

        // TopBlock
        ImageView topBlockView = new ImageView(context);
        topBlockView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams topBlockViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (bgView.getLayoutParams().width * 0.0287));

        topBlockView.setLayoutParams(topBlockViewLp);

        notice = new TextView(context);
        LayoutParams noticeLayout = new LayoutParams((int) (bgView.getLayoutParams().width * 0.885), LayoutParams.WRAP_CONTENT);
        notice.setLayoutParams(noticeLayout);
        notice.setTextColor(Color.parseColor("#4D4D4D"));
        notice.setTextSize(textSizeM);
        notice.setGravity(Gravity.START);
        notice.setLineSpacing(0, 1.5f);
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        // Transparent divider 2.87% of the card width tall, shown only between the title and the
        // notice.
        GradientDrawable noticeDrawable = new GradientDrawable();
        noticeDrawable.setColor(Color.TRANSPARENT);
        noticeDrawable.setSize(0, (int) (bgView.getLayoutParams().width * 0.0287));
        ll.setDividerDrawable(noticeDrawable);
        ll.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        customScrollView = new CustomScrollView(context);
        // Caps the scroll area at Util.getHeight with factor 0.635; useVerticalLayout lowers this
        // to 0.435 to make room for stacked buttons.
        customScrollView.setMaxHeightPx(Util.getHeight(context, 0.635));
        customScrollView.addView(ll);
        customScrollView.setLayoutParams(new LayoutParams((int) (bgView.getLayoutParams().width * 0.95),
                LayoutParams.WRAP_CONTENT));
        customScrollView.setVerticalScrollBarEnabled(true);
        customScrollView.setScrollbarFadingEnabled(true);
        customScrollView.setScrollBarSize((int) (3 * scale));
        customScrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Custom thumb and track drawables are set only on API 29 and up, since these setters
        // exist from that level; older devices keep the default scrollbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable drawableDarkScrollBar = new GradientDrawable();
            drawableDarkScrollBar.setColor(Color.parseColor("#4D4D4D"));
            drawableDarkScrollBar.setSize(0, (int) (bgView.getLayoutParams().width * 0.0574));
            drawableDarkScrollBar.setCornerRadius((int) (1.5 * scale));

            GradientDrawable drawableLiteScrollBar = new GradientDrawable();
            drawableLiteScrollBar.setColor(Color.parseColor("#CCCCCA"));
            drawableLiteScrollBar.setSize(0, (int) (bgView.getLayoutParams().width * 0.0574));
            drawableLiteScrollBar.setCornerRadius((int) (1.5 * scale));

            customScrollView.setVerticalScrollbarThumbDrawable(drawableDarkScrollBar);
            customScrollView.setVerticalScrollbarTrackDrawable(drawableLiteScrollBar);
        }

        // The title sits inside the scroll view, so it scrolls away together with a long notice.
        ll.addView(titleRl);
        ll.addView(notice);
        bodyView.addView(customScrollView);

        // BottomBlock
        ImageView bottomBlockView = new ImageView(context);
        // Transparent spacer 3.82% of the card width tall between the scroll area and the buttons.
        RelativeLayout.LayoutParams bottomBlockViewLp = new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.885), (int) (bgView.getLayoutParams().width * 0.0382));
        bottomBlockView.setBackgroundColor(Color.TRANSPARENT);
        bottomBlockView.setLayoutParams(bottomBlockViewLp);
        bodyView.addView(bottomBlockView);

        // Button
        buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                new RelativeLayout.LayoutParams((int) (bgView.getLayoutParams().width * 0.885), LayoutParams.WRAP_CONTENT)));
        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setColor(Color.TRANSPARENT);
        // Square transparent divider 3.4% of the card width, shown between the buttons, so it
        // gives a gap in both the row and the stacked layout.
        btnDrawable.setSize((int) (bgView.getLayoutParams().width * 0.034), (int) (bgView.getLayoutParams().width * 0.034));
        buttonLayout.setDividerDrawable(btnDrawable);
        buttonLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Without a cancel button, cancelButton and cancelTextView stay null, and the confirm
        // button is the only child of the row.
        if (hasCancel) {
            cancelButton = new RelativeLayout(context);
            LayoutParams cancelButtonLayout = new LayoutParams((int) (bgView.getLayoutParams().width * 0.423),
                    (int) (bgView.getLayoutParams().width * 0.0945));
            cancelButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_START);
            cancelButton.setLayoutParams(cancelButtonLayout);
            cancelButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CANCEL);

            cancelTextView = new TextView(context);
            LayoutParams cancelTextViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            cancelTextViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            cancelTextView.setLayoutParams(cancelTextViewLayout);

            cancelTextView.setTextColor(Color.parseColor("#4D4D4D"));
            cancelTextView.setTextSize(textSizeM);
            cancelTextView.setTypeface(null, Typeface.BOLD);
            cancelButton.addView(cancelTextView);
            buttonLayout.addView(cancelButton);
        }

        // Each button is 42.3% of the card width wide and 9.45% tall, for example 423 by 94 px on
        // a 1000 px card.
        confirmButton = new RelativeLayout(context);
        LayoutParams confirmButtonLayout = new LayoutParams((int) (bgView.getLayoutParams().width * 0.423),
                (int) (bgView.getLayoutParams().width * 0.0945));
        confirmButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_END);
        confirmButton.setLayoutParams(confirmButtonLayout);
        confirmButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CONFIRM);


        confirmTextView = new TextView(context);
        LayoutParams confirmTextViewLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        confirmTextViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        confirmTextView.setLayoutParams(confirmTextViewLayout);

        confirmTextView.setTextColor(Color.parseColor("#FFFFFF"));
        confirmTextView.setTextSize(textSizeM);
        confirmTextView.setTypeface(null, Typeface.BOLD);
        confirmButton.addView(confirmTextView);
        buttonLayout.addView(confirmButton);

        bodyView.addView(buttonLayout);
        return bodyView;
    }

    /**
     * Copies the protected text fields into the views and picks the button layout; called after a
     * subclass sets those fields, and safe before the views exist thanks to the null checks.
     */
    protected void refresh() {
        if (title != null) {
            title.setText(titleText);
        }
        if (notice != null) {
            notice.setText(body);
            // LinkMovementMethod makes ClickableSpans in body respond to taps; without it links
            // are drawn but do nothing.
            notice.setMovementMethod(new LinkMovementMethod());
        }
        // The flag turns true when either label is wider than 88% of its button; for example a 423
        // px button gives a limit of about 372 px.
        boolean useVerticalLayout = false;
        if (cancelTextView != null && cancelButton != null) {
            cancelTextView.setText(cancelText);
            if (getTextRenderWidth(cancelTextView) > (cancelButton.getLayoutParams().width * 0.88)) {
                useVerticalLayout = true;
            } else {
                useVerticalLayout = false;
            }
        }
        // The confirm check can only set the flag, so a too-wide cancel label is not undone by a
        // confirm label that fits.
        if (confirmTextView != null && confirmButton != null) {
            confirmTextView.setText(confirmText);
            if (getTextRenderWidth(confirmTextView) > (confirmButton.getLayoutParams().width * 0.88)) {
                useVerticalLayout = true;
            }
        }
        // The switch is one way: nothing here restores the horizontal row if a later refresh finds
        // both labels fit.
        if (useVerticalLayout) {
            useVerticalLayout();
        }
    }

    /**
     * get text rendered width include letterSpacing
     */
    private float getTextRenderWidth(TextView textView) {
        // Null or empty text gives width 0, which never passes the 88% limit in refresh.
        if (textView == null || TextUtils.isEmpty(textView.getText())) {
            return 0;
        }
        String text = textView.getText().toString();
        TextPaint paint = textView.getPaint();
        float textSize = textView.getTextSize();
        float letterSpacing = textView.getLetterSpacing();
        float scaleX = textView.getScaleX();
        float textWidth = paint.measureText(text);
        if (letterSpacing != 0) {
            // Letter spacing is in ems, so it is scaled by text size and added once per gap
            // between characters; for example 0.1 spacing at 30 px over a 10-character label adds
            // 27 px.
            textWidth += letterSpacing * textSize * (text.length() - 1);
        }
        if (scaleX != 1) {
            // The view's horizontal scale stretches the drawn text, so the measured width is
            // multiplied by it.
            textWidth *= scaleX;
        }
        return textWidth;
    }

    /**
     * Stacks the buttons in a centred column, widens both to the 88.5% content width with the long
     * backgrounds, and shortens the scroll area so the taller button block still fits.
     */
    private void useVerticalLayout() {
        if (buttonLayout != null) {
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.setGravity(Gravity.CENTER);
        }
        if (customScrollView != null) {
            customScrollView.setMaxHeightPx(Util.getHeight(mContext, 0.435));
        }
        if (confirmButton != null) {
            ViewGroup.LayoutParams layoutParams = confirmButton.getLayoutParams();
            // Reuses the button's existing layout params and changes only the width; the height
            // stays 9.45% of the card width.
            layoutParams.width = (int) (bgView.getLayoutParams().width * 0.885);
            confirmButton.setLayoutParams(layoutParams);
            confirmButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CONFIRM_LONG);
        }
        if (cancelButton != null) {
            ViewGroup.LayoutParams layoutParams = cancelButton.getLayoutParams();
            layoutParams.width = (int) (bgView.getLayoutParams().width * 0.885);
            cancelButton.setLayoutParams(layoutParams);
            cancelButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CANCEL_LONG);
        }
    }

    /**
     * Does nothing when the layout was built without a cancel button.
     */
    public void setCancelListener(OnClickListener cancelListener) {
        if (cancelButton != null)
            cancelButton.setOnClickListener(cancelListener);
    }

    /**
     * The listener goes on the button container, so the whole button area, not only its label,
     * takes the tap.
     */
    public void setConfirmListener(OnClickListener confirmListener) {
        if (confirmButton != null)
            confirmButton.setOnClickListener(confirmListener);
    }

    /**
     * Gives callers the card itself, for example to animate or position it, without the
     * full-screen RelativeLayout around it.
     */
    public FrameLayout getBgView() {
        return bgView;
    }

    /**
     * 自动分割文本
     *
     * @param tv 要分割文本的TextView
     */
    private CharSequence autoSplitText(final TextView tv) {
        final CharSequence charSequence = tv.getText();
        final String rawText = tv.getText().toString(); // 原始文本
        final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // 控件可用宽度

        StringBuilder sbNewText = new StringBuilder();

        // 按照行分隔符"\r\n"进行分割
        final String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            sbNewText.append("\n");
        }

        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }

        CharSequence result = sbNewText;

        // 把“富文本”信息附加到新的文本上
        if (charSequence instanceof Spanned) {
            SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
            result = builder;

            if (sbNewText.toString().contains("\n")) {
                String[] split = sbNewText.toString().split("\n");
                int j = 0;
                for (int i = 0; i < split.length; i++) {
                    if (i < split.length - 3) {
                        j = split[i].length() + j + i;
                        builder.insert(j, "\n");
                    }
                }
            }
        }
        return result;
    }
}
