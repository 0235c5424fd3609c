/*
 * Builds a themed agreement popup entirely in code. A centred vertical column, half as wide as the
 * screen's longer side, holds a title bar and a body with notice text, an optional checkbox row
 * and skip/agree buttons. hasUpdate picks the mode: first-open puts protocol links inside the
 * checkbox label, while update lists each protocol as a clickable row and tags those named in
 * checkedProtocols. Every link opens a UserAgreementDialog through openUserAgreementDialog, and
 * the userAgreementDialog field, cleared by the dialog's close callback, stops a second one
 * opening. After layout, a posted check may move the notice into a ScrollView when the popup is
 * taller than 80% of the screen.
 */
package com.quadavio.platform.hguseragreement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quadavio.platform.hguseragreement.common.LogHelper;
import com.quadavio.platform.hguseragreement.common.utils.Language;
import com.quadavio.platform.hguseragreement.common.utils.LanguageText;
import com.quadavio.platform.hguseragreement.common.utils.MovementMethod;
import com.quadavio.platform.hguseragreement.common.utils.SkinResource;
import com.quadavio.platform.hguseragreement.common.utils.Util;
import com.quadavio.platform.hguseragreement.common.utils.view.UserAgreementDialog;
import com.quadavio.platform.hguseragreement.common.utils.view.UserAgreementDialogCallback;
import com.quadavio.platform.hguseragreement.contant.SDKConst;

import java.lang.reflect.Method;

/**
 * All views are created in the constructor and nothing rebuilds them, so language, skin and
 * hasUpdate take effect only at construction time.
 */
public class HGGameProtocolView extends RelativeLayout {
    private static final String LOG_TAG = "[HGGameProtocolView]";
    /**
     * Share of the display height the popup may fill before the notice becomes scrollable; on a
     * screen 1080 px tall the limit is 864 px.
     */
    private static final float MAX_DIALOG_HEIGHT_RATIO = 0.8f;
    /**
     * Text sizes in pixels for 14 sp and 11 sp. They are static, so every instance shares whatever
     * the latest _init call wrote.
     */
    private static int textSizeL;
    private static int textSizeS;
    /**
     * Fixed display order of the update-mode rows; these keys are also what checkedProtocols
     * entries are compared against, and "childrenPrivacy" is skipped outside the cn region.
     */
    private final String[] protocol = {"service", "childrenPrivacy", "privacy"};//需要展示的协议
    private final Language language;
    private final SkinResource skin;
    /**
     * Besides choosing the mode, this flag is read again by shouldShowCheckbox whenever the agree
     * button's look is decided.
     */
    private final boolean hasUpdate;
    /**
     * Non-null while a dialog opened from a link is showing; every span checks it before opening
     * another, and the dialog's close callback sets it back to null.
     */
    private UserAgreementDialog userAgreementDialog;


    /**
     * Fields are assigned before _init because the builders read language, skin and hasUpdate
     * through the helper methods. checkedProtocols is read only in update mode, where it must be
     * non-null because it is iterated.
     */
    public HGGameProtocolView(Context context, Language language, SkinResource skin, boolean hasUpdate, String[] checkedProtocols) {
        super(context);
        this.language = language;
        this.skin = skin;
        this.hasUpdate = hasUpdate;
        _init(context, hasUpdate, checkedProtocols);
    }

    /**
     * The column's width is stored in its layout params here, and every builder reads it back
     * through getLayoutParams().width, so the params must be set before getTopView and
     * getFirstOpenProtocolBodyView run.
     */
    private void _init(Context context, boolean hasUpdate, String[] checkedProtocols) {
        //容器布局
        LinearLayout linearLayoutMiddle = new LinearLayout(context);
        linearLayoutMiddle.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutMiddle.setOrientation(LinearLayout.VERTICAL);

        // Must be set before any text view is created, since createActionButton and the row
        // builders read these sizes.
        textSizeL = Util.sp2Pixel(context, 14);
        textSizeS = Util.sp2Pixel(context, 11);

        //宽度为屏幕长边的一半
        int screenMaxWidth = (int) (Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * 0.5);
        // Using the longer display side gives the same width in portrait and landscape; on a 1920
        // x 1080 display it is 960 px, the width used in the examples below.
        RelativeLayout.LayoutParams layoutParamsTopMarquee = new RelativeLayout.LayoutParams(screenMaxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTopMarquee.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayoutMiddle.setLayoutParams(layoutParamsTopMarquee);

        // The title bar is added first and the body second; this order is what the posted scroll
        // check relies on.
        linearLayoutMiddle.addView(getTopView(context, linearLayoutMiddle));
        linearLayoutMiddle.addView(getFirstOpenProtocolBodyView(context, linearLayoutMiddle, hasUpdate, checkedProtocols));

        this.addView(linearLayoutMiddle);
    }

    /**
     * Builds the title bar at 16.3% of the column width (156 px for a 960 px column). Children
     * stack in the order they are added: a right-aligned decorative image 87.7% wide (841 px), the
     * centred title, then an 8 px strip along the bottom edge, each drawing over the ones before
     * it.
     */
    private RelativeLayout getTopView(Context context, LinearLayout linearLayoutMiddle) {
        RelativeLayout contentAreaRelativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams contentAreaParams = new RelativeLayout.LayoutParams(linearLayoutMiddle.getLayoutParams().width, (int) (linearLayoutMiddle.getLayoutParams().width * 0.163));
        contentAreaRelativeLayout.setLayoutParams(contentAreaParams);

        ImageView topBackgroundImageView = new ImageView(context);
        applySkinBackground(topBackgroundImageView, "game_tos_agree_top_bg");

        RelativeLayout.LayoutParams topBackgroundParams = new RelativeLayout.LayoutParams((int) (linearLayoutMiddle.getLayoutParams().width * 0.877), ViewGroup.LayoutParams.WRAP_CONTENT);
        topBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topBackgroundImageView.setLayoutParams(topBackgroundParams);

        contentAreaRelativeLayout.addView(topBackgroundImageView);

        // The dialog background goes on the bar itself, so it sits behind all three children.
        applySkinBackground(contentAreaRelativeLayout, "game_tos_agree_dialog_bg");

        TextView titleTextView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTextView.setLayoutParams(titleParams);
        // The title text differs between update and first-open mode; the colour and the 18 sp size
        // are the same in both.
        String text = getLanguageText(hasUpdate ? LanguageText.GAME_TOS_UPDATE_POPUP_TITLE : LanguageText.GAME_TOS_AGREE_POPUP_TITLE);
        titleTextView.setText(text);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.sp2Pixel(context, 18));
        titleTextView.setTextColor(getSkinColor("game_tos_agree_update_tag_text", Color.parseColor("#FFFFFF")));

        contentAreaRelativeLayout.addView(titleTextView);

        ImageView bottomStripImageView = new ImageView(context);
        // The strip copies the bar's fixed width, so it spans the whole bar; its colour comes only
        // from the skin.
        RelativeLayout.LayoutParams bottomStripParams = new RelativeLayout.LayoutParams(contentAreaRelativeLayout.getLayoutParams().width, 8);
        bottomStripParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomStripImageView.setLayoutParams(bottomStripParams);
        // Without a skin the strip gets no background and stays transparent.
        if (skin != null) {
            skin.applyBackgroundColor(bottomStripImageView, "game_tos_agree_secondary_theme", 0);
        }

        contentAreaRelativeLayout.addView(bottomStripImageView);
        return contentAreaRelativeLayout;
    }


    /**
     * Builds the body: a FrameLayout with two decorative corner images behind a vertical content
     * column. The column holds the notice block, then the checkbox row when shouldShowCheckbox
     * holds, then the button row. All sizes scale with the column width; for 960 px the content
     * column is 864 px wide and the gaps between sections are 36 px.
     */
    public FrameLayout getFirstOpenProtocolBodyView(final Context context, final LinearLayout linearLayoutMiddle, final boolean hasUpdate, final String[] checkedProtocols) {
        //最外层根布局
        FrameLayout bodyFrameLayout = new FrameLayout(context);
        // With clipping off, children may draw past the frame's bounds instead of being cut at its
        // edges.
        bodyFrameLayout.setClipChildren(false);
        bodyFrameLayout.setClipToPadding(false);
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bodyFrameLayout.setLayoutParams(frameLayoutParams);
        applySkinBackground(bodyFrameLayout, "game_tos_agree_dialog_body");

        int parentWidth = linearLayoutMiddle.getLayoutParams().width;

        ImageView topImageView = new ImageView(context);
        applySkinMipmapBackground(topImageView, "game_tos_agree_bg_top");
        // The top-left image is 64% by 11.7% of the column width (614 x 112 px for 960) and is
        // stretched to that box with FIT_XY.
        FrameLayout.LayoutParams layoutParamsTopImageView = new FrameLayout.LayoutParams((int) (parentWidth * 0.640), (int) (parentWidth * 0.117));
        layoutParamsTopImageView.gravity = Gravity.TOP | Gravity.START;
        topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        topImageView.setLayoutParams(layoutParamsTopImageView);
        bodyFrameLayout.addView(topImageView);

        ImageView bottomImageView = new ImageView(context);
        // The bottom-right image is 792 x 211 px for 960. The same numbers go to
        // applyRoundedBottomSkinImage, so the bitmap is scaled to the frame size before its
        // corners are rounded.
        int bottomWidth = (int) (parentWidth * 0.825);
        int bottomHeight = (int) (parentWidth * 0.220);
        applyRoundedBottomSkinImage(bottomImageView, "game_tos_agree_bg_bottom", bottomWidth, bottomHeight, context);
        FrameLayout.LayoutParams layoutParamsBottomImageView = new FrameLayout.LayoutParams(bottomWidth, bottomHeight);
        layoutParamsBottomImageView.gravity = Gravity.END | Gravity.BOTTOM;
        bottomImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomImageView.setLayoutParams(layoutParamsBottomImageView);
        bodyFrameLayout.addView(bottomImageView);

        // The content column is added after both images, so it draws on top of them.
        LinearLayout bodyLayout = new LinearLayout(context);
        // The content column is drawn with a software layer.
        bodyLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        int bodyLayoutWidth = (int) (parentWidth * 0.9);
        FrameLayout.LayoutParams layoutParamsBodyLayout = new FrameLayout.LayoutParams(bodyLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsBodyLayout.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setLayoutParams(layoutParamsBodyLayout);
        GradientDrawable spacerDivider = new GradientDrawable();
        spacerDivider.setColor(0x00000000);
        // A transparent divider used only as vertical spacing; its height, 3.8% of the column
        // width (36 px for 960), becomes each gap.
        spacerDivider.setSize(0, (int) (linearLayoutMiddle.getLayoutParams().width * 0.038));
        bodyLayout.setDividerDrawable(spacerDivider);
        // Adds the gap before the first section, between sections and after the last one.
        bodyLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE | LinearLayout.SHOW_DIVIDER_END);
        bodyLayout.setClipChildren(false);
        bodyLayout.setClipToPadding(false);

        TextView noticeTextView = new TextView(context);
        LinearLayout.LayoutParams layoutParamsNoticeTextView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeTextView.setLayoutParams(layoutParamsNoticeTextView);

        // In update mode the cn region gets notice text whose outline phrase links to the update
        // overview, and other regions get plain text. MovementMethod is attached only on the
        // branch that carries a clickable span.
        if (hasUpdate) {
            noticeTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            String mainText = getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_TEXT);
            if (isCnRegion()) {
                String outlinePPTextStr = getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_OUTLINE);
                SpannableString mainTextSpannableString = getSpannableString(context, mainText, outlinePPTextStr);
                noticeTextView.setText(mainTextSpannableString);
                noticeTextView.setMovementMethod(new MovementMethod());
            } else {
                noticeTextView.setText(mainText);
            }
        } else {
            noticeTextView.setGravity(Gravity.START);
            String mainText = getLanguageText(LanguageText.GAME_TOS_AGREE_POPUP_TEXT);
            noticeTextView.setText(mainText);
        }

        // Applied after both branches, so size and colour are the same whichever text was chosen.
        noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        noticeTextView.setTextColor(getSkinColor("game_tos_agree_text_primary", Color.parseColor("#4D4D4D")));

        LinearLayout noticeLayout = new LinearLayout(context);
        noticeLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParamsNoticeLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeLayout.setLayoutParams(layoutParamsNoticeLayout);
        // Reuses the same spacer, placed only between the notice text and the protocol list.
        noticeLayout.setDividerDrawable(spacerDivider);
        noticeLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        noticeLayout.addView(noticeTextView);

        LinearLayout protocolListLayout = new LinearLayout(context);
        protocolListLayout.setOrientation(LinearLayout.VERTICAL);
        protocolListLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParamsProtocolListLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        protocolListLayout.setLayoutParams(layoutParamsProtocolListLayout);
        GradientDrawable protocolListDivider = new GradientDrawable();
        protocolListDivider.setColor(0x00000000);
        // The gap between protocol rows equals the dotted-line gap: 8 dp unless the skin overrides
        // it.
        protocolListDivider.setSize(0, getUpdateProtocolDottedLineGap(context));
        protocolListLayout.setDividerDrawable(protocolListDivider);
        protocolListLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Three link labels are built up front, one per protocol, and each span covers its whole
        // label. They use the primary text colour with no underline or shadow, so each label looks
        // like plain text but still responds to taps.
        SpannableString spannableString = new SpannableString(getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_TOS));
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public synchronized void onClick(@NonNull final View widget) {
                // The click goes on only when Util.isClickAllowed() returns true.
                if (!Util.isClickAllowed()) {
                    return;
                }

                // Opens nothing while an earlier dialog is still open; the field is cleared only
                // by that dialog's close callback.
                if (userAgreementDialog == null) {
                    openUserAgreementDialog(context, SDKConst.UrlInfo.getServiceUrl());
                }
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getSkinColor("game_tos_agree_text_primary", Color.parseColor("#4D4D4D")));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Children-privacy label; it is used only when shouldShowChildrenPrivacy holds.
        SpannableString spannableStringCP = new SpannableString(getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_CP));
        spannableStringCP.setSpan(new ClickableSpan() {
            @Override
            public synchronized void onClick(@NonNull final View widget) {
                if (!Util.isClickAllowed()) {
                    return;
                }
                if (userAgreementDialog == null) {
                    openUserAgreementDialog(context, SDKConst.UrlInfo.getChildrenPrivacyUrl());
                }
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getSkinColor("game_tos_agree_text_primary", Color.parseColor("#4D4D4D")));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 0, spannableStringCP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Privacy label, built the same way as the service label but opening the privacy URL.
        SpannableString spannableStringPP = new SpannableString(getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_PP));
        spannableStringPP.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull final View widget) {
                if (!Util.isClickAllowed()) {
                    return;
                }
                if (userAgreementDialog == null) {
                    openUserAgreementDialog(context, SDKConst.UrlInfo.getPrivacyUrl());
                }
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getSkinColor("game_tos_agree_text_primary", Color.parseColor("#4D4D4D")));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 0, spannableStringPP.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (hasUpdate) {
            // Walks protocol in its fixed order, so rows appear as service, childrenPrivacy,
            // privacy whatever order checkedProtocols uses. Example: in region cn with
            // checkedProtocols {"privacy"}, three rows are added and only the privacy row gets the
            // tag; in any other region the childrenPrivacy row is skipped and two rows remain.
            for (String protocolName : protocol) {
                if ("childrenPrivacy".equals(protocolName) && !shouldShowChildrenPrivacy()) {
                    continue;
                }
                boolean checked = false;
                // Linear search: duplicate entries in checkedProtocols change nothing, and names
                // outside protocol never match.
                for (final String checkedProtocol : checkedProtocols) {
                    if (protocolName.equals(checkedProtocol)) {
                        checked = true;
                        break;
                    }
                }
                // protocolName always comes from protocol, so exactly one case runs for each row
                // added.
                switch (protocolName) {
                    case "service":
                        protocolListLayout.addView(getUpdateProtocolText(context, linearLayoutMiddle, spannableString, checked));
                        break;
                    case "childrenPrivacy":
                        protocolListLayout.addView(getUpdateProtocolText(context, linearLayoutMiddle, spannableStringCP, checked));
                        break;
                    case "privacy":
                        protocolListLayout.addView(getUpdateProtocolText(context, linearLayoutMiddle, spannableStringPP, checked));
                        break;
                }
            }
        }

        // In the first-open case, protocolListLayout is built but never attached, so no protocol rows
        // appear.
        if (hasUpdate) {
            noticeLayout.addView(protocolListLayout);
        }
        bodyLayout.addView(noticeLayout);

        // A horizontal row holding the checkbox and its label on a rounded, tinted background,
        // with the two aligned at the top.
        LinearLayout linearLayoutCheckBox = new LinearLayout(context);
        linearLayoutCheckBox.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutCheckBox.setBaselineAligned(false);
        linearLayoutCheckBox.setGravity(Gravity.TOP);
        int popupHorizontalPadding = (int) (linearLayoutMiddle.getLayoutParams().width * 0.012);
        int checkboxGap = (int) (parentWidth * 0.012);
        int radioButtonSize = (int) (linearLayoutMiddle.getLayoutParams().width * 0.042);
        // Sized so padding, checkbox, gap and label fill the content column exactly. For 960:
        // padding 11, gap 11, checkbox 40, so the label gets 864 - 22 - 40 - 11 = 791 px.
        int checkboxTextWidth = bodyLayoutWidth - popupHorizontalPadding * 2 - radioButtonSize - checkboxGap;
        LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutCheckBox.setLayoutParams(checkboxLayoutParams);
        linearLayoutCheckBox.setPadding(popupHorizontalPadding, popupHorizontalPadding, popupHorizontalPadding, popupHorizontalPadding);
        linearLayoutCheckBox.setClipChildren(false);
        linearLayoutCheckBox.setClipToPadding(false);
        linearLayoutCheckBox.setId(0x0115_0003);
        // The background's corner size reuses the padding value; restoreCheckboxAreaBackground
        // repeats the same call on every check change.
        linearLayoutCheckBox.setBackground(Util.getButtonImg(popupHorizontalPadding, getSkinColorHex("game_tos_agree_checkbox_area_normal", "#F5F6FA")));

        // Both buttons come from createActionButton, so they share centred text, zero padding and
        // textSizeL.
        Button skipButton = createActionButton(context);
        Button agreeButton = createActionButton(context);

        // Each button is 42% by 9.5% of the column width (403 x 91 px for 960). Agree adds a 3.5%
        // left margin (33 px), so the pair takes 839 px of the 864 px column.
        LinearLayout.LayoutParams layoutParamsSkipButton = new LinearLayout.LayoutParams((int) (linearLayoutMiddle.getLayoutParams().width * 0.42), (int) (linearLayoutMiddle.getLayoutParams().width * 0.095));
        skipButton.setLayoutParams(layoutParamsSkipButton);
        applySkinBackground(skipButton, "game_tos_agree_button_cancel");
        skipButton.setText(getLanguageText(LanguageText.GAME_TOS_AGREE_POPUP_BUTTON_CANCEL));
        skipButton.setTextColor(getSkinColor("game_tos_agree_button_cancel_text", Color.parseColor("#3A3A3C")));
        skipButton.setId(0x0115_0000);

        LinearLayout.LayoutParams layoutParamsAgreeButton = new LinearLayout.LayoutParams((int) (linearLayoutMiddle.getLayoutParams().width * 0.42), (int) (linearLayoutMiddle.getLayoutParams().width * 0.095));
        layoutParamsAgreeButton.leftMargin = (int) (linearLayoutMiddle.getLayoutParams().width * 0.035);
        agreeButton.setLayoutParams(layoutParamsAgreeButton);
        // When the checkbox is shown it starts unchecked, so agree starts in the disabled look; in
        // cn update mode there is no checkbox and agree starts in the agree look. Only the
        // background and text colour change here.
        if (shouldShowCheckbox()) {
            applySkinBackground(agreeButton, "game_tos_agree_button_disable");
            agreeButton.setTextColor(getSkinColor("game_tos_agree_button_disable_text", Color.parseColor("#EEEEEE")));
        } else {
            applySkinBackground(agreeButton, "game_tos_agree_button_agree");
            agreeButton.setTextColor(getSkinColor("game_tos_agree_button_agree_text", Color.parseColor("#FFFFFF")));
        }
        agreeButton.setText(getLanguageText(LanguageText.GAME_TOS_AGREE_POPUP_BUTTON_AGREE));
        agreeButton.setId(0x0115_0001);

        CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(false);
        // The platform check mark is removed; the skin backgrounds radio_default and radio_sel
        // draw the two states instead.
        checkBox.setButtonDrawable(null);
        checkBox.setGravity(Gravity.CENTER);
        applySkinBackground(checkBox, "game_tos_agree_radio_default");
        checkBox.setId(0x0115_0002);

        LinearLayout.LayoutParams layoutParamsCheckBox = new LinearLayout.LayoutParams(radioButtonSize, radioButtonSize);
        layoutParamsCheckBox.gravity = Gravity.TOP;
        checkBox.setLayoutParams(layoutParamsCheckBox);
        // On every change the row first gets its normal background back, then the checkbox image
        // and, while shouldShowCheckbox holds, the agree button's look are swapped to match the
        // new state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                restoreCheckboxAreaBackground(linearLayoutCheckBox, popupHorizontalPadding);

                if (isChecked) {
                    applySkinBackground(checkBox, "game_tos_agree_radio_sel");
                    if (shouldShowCheckbox()) {
                        applySkinBackground(agreeButton, "game_tos_agree_button_agree");
                        agreeButton.setTextColor(getSkinColor("game_tos_agree_button_agree_text", Color.parseColor("#FFFFFF")));
                    }
                } else {
                    applySkinBackground(checkBox, "game_tos_agree_radio_default");
                    if (shouldShowCheckbox()) {
                        applySkinBackground(agreeButton, "game_tos_agree_button_disable");
                        agreeButton.setTextColor(getSkinColor("game_tos_agree_button_disable_text", Color.parseColor("#EEEEEE")));
                    }
                }
            }
        });
        linearLayoutCheckBox.addView(checkBox);

        TextView checkboxTextView = new TextView(context);
        LinearLayout.LayoutParams layoutParamsCheckboxTextView = new LinearLayout.LayoutParams(checkboxTextWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsCheckboxTextView.gravity = Gravity.TOP;
        layoutParamsCheckboxTextView.leftMargin = checkboxGap;
        checkboxTextView.setLayoutParams(layoutParamsCheckboxTextView);
        // Update mode shows plain checkbox text. First-open mode builds protocol links inside the
        // label through getCheckboxAgreementText, which is why only that branch sets
        // MovementMethod.
        if (hasUpdate) {
            String checkboxText = getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_CHECKBOX_TEXT);
            checkboxTextView.setText(checkboxText);
        } else {
            checkboxTextView.setText(getCheckboxAgreementText(context, LanguageText.GAME_TOS_AGREE_POPUP_AGREE_CHECKBOX_TEXT));
            checkboxTextView.setMovementMethod(new MovementMethod());
        }
        // A transparent highlight keeps a tapped link from being tinted.
        checkboxTextView.setHighlightColor(Color.TRANSPARENT);
        checkboxTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        checkboxTextView.setTextColor(getSkinColor("game_tos_agree_text_secondary", Color.parseColor("#666666")));
        checkboxTextView.setIncludeFontPadding(false);
        // Unlimited lines, so long text wraps inside the fixed 791 px width instead of being cut
        // off.
        checkboxTextView.setSingleLine(false);
        checkboxTextView.setMaxLines(Integer.MAX_VALUE);

        linearLayoutCheckBox.addView(checkboxTextView);

        // The row is always built, but it is attached only when shouldShowCheckbox holds, that is,
        // in every case except cn update mode.
        if (shouldShowCheckbox()) {
            bodyLayout.addView(linearLayoutCheckBox, checkboxLayoutParams);
        }

        LinearLayout buttonRowLayout = new LinearLayout(context);
        buttonRowLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonRowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParamsButtonRowLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonRowLayout.setLayoutParams(layoutParamsButtonRowLayout);

        buttonRowLayout.addView(skipButton);
        buttonRowLayout.addView(agreeButton);

        // Added last, so the buttons always sit below the notice and the checkbox row.
        bodyLayout.addView(buttonRowLayout, layoutParamsButtonRowLayout);

        bodyFrameLayout.addView(bodyLayout);
        // Must run after bodyLayout is attached to bodyFrameLayout and the top view is already
        // child 0 of the popup, because the posted check reads both.
        applyNoticeScrollIfNeeded(context, linearLayoutMiddle, bodyLayout, noticeLayout);

        return bodyFrameLayout;
    }

    /**
     * Posts its check so it runs after layout, when heights are known. If the popup is taller than
     * maxHeight, the notice gets whatever height is left after the title bar and the body's other
     * content, inside a ScrollView placed at its old index. Example: a 1080 px screen gives
     * maxHeight 864; with popup 1000, title 156, body 844 and notice 500, the room left is 864 -
     * 156 - 344 = 364, so the notice scrolls in a 364 px window.
     */
    private void applyNoticeScrollIfNeeded(final Context context, final LinearLayout popupLayout, final LinearLayout bodyLayout, final LinearLayout noticeLayout) {
        bodyLayout.post(new Runnable() {
            @Override
            public void run() {
                // Stops the notice being wrapped a second time if the runnable runs again after
                // the move.
                if (noticeLayout.getParent() instanceof ScrollView) {
                    return;
                }
                int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * MAX_DIALOG_HEIGHT_RATIO);
                if (popupLayout.getHeight() <= maxHeight) {
                    return;
                }

                // Child 0 of the column is the title bar; if the column has no children, that
                // height counts as 0.
                View topImage = popupLayout.getChildCount() > 0 ? popupLayout.getChildAt(0) : null;
                int topImageHeight = topImage != null ? topImage.getHeight() : 0;
                // bodyLayout height minus notice height is the space taken by the gaps, checkbox
                // row and buttons, which stay fully visible.
                int noticeAvailableHeight = maxHeight - topImageHeight - (bodyLayout.getHeight() - noticeLayout.getHeight());
                // Nothing is wrapped when the other content alone fills the limit, or when the
                // notice already fits in the room left.
                if (noticeAvailableHeight <= 0 || noticeLayout.getHeight() <= noticeAvailableHeight) {
                    return;
                }

                // The index is saved before removal so the ScrollView takes the notice's exact
                // slot, keeping the order of sections and dividers.
                int noticeIndex = bodyLayout.indexOfChild(noticeLayout);
                if (noticeIndex < 0) {
                    return;
                }

                bodyLayout.removeView(noticeLayout);
                ScrollView scrollView = new ScrollView(context);
                scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                scrollView.setVerticalScrollBarEnabled(true);
                // With fillViewport off, the notice keeps its own wrap-content height inside the
                // fixed-height window.
                scrollView.setFillViewport(false);
                applyScrollBarStyle(context, scrollView);
                LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        noticeAvailableHeight);
                scrollView.setLayoutParams(scrollViewParams);
                scrollView.addView(noticeLayout, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // Re-inserted at the saved index, so the scrolling notice stays above the checkbox
                // and button rows.
                bodyLayout.addView(scrollView, noticeIndex);
            }
        });
    }

    /**
     * Overlays the scroll bar inside the content and applies a custom thumb. On API 29 and above
     * the public setter is used; below that the same method is looked up by reflection, and any
     * failure is only logged, leaving the default thumb.
     */
    private void applyScrollBarStyle(final Context context, final ScrollView scrollView) {
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        Drawable thumb = buildScrollBarThumbDrawable(context);
        if (thumb == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setVerticalScrollbarThumbDrawable(thumb);
            return;
        }

        try {
            Method method = View.class.getDeclaredMethod("setVerticalScrollbarThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollView, thumb);
        } catch (Exception e) {
            LogHelper.Log(1, LOG_TAG + " custom scrollbar unavailable below API 29");
        }
    }

    /**
     * Uses the skin's thumb drawable when there is one. Otherwise it builds a rounded rectangle 4
     * dp wide whose corner radius is half the width, unless the skin gives either dimension. At
     * density 2.0 that is 8 px wide with a 4 px radius.
     */
    private Drawable buildScrollBarThumbDrawable(final Context context) {
        if (skin != null) {
            Drawable drawable = skin.getDrawable("game_tos_agree_scrollbar_thumb");
            if (drawable != null) {
                // mutate gives this drawable its own state, so the thumb setup does not change
                // other users of the same skin drawable.
                return drawable.mutate();
            }
        }

        float defaultWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        float width = skin != null ? skin.getDimension("game_tos_agree_scrollbar_width", defaultWidth) : defaultWidth;
        float radius = skin != null ? skin.getDimension("game_tos_agree_scrollbar_radius", width / 2) : width / 2;

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int color = getSkinColor("game_tos_agree_scrollbar", Color.parseColor("#D9D9D9"));
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        int size = (int) width;
        drawable.setSize(size, size);
        return drawable;
    }

    /**
     * Returns empty text when no language is set, so every view is still built, just with blank
     * labels.
     */
    private String getLanguageText(final int languageNum) {
        if (language == null) {
            return "";
        }
        return language.getString(languageNum);
    }

    /**
     * Link span for the first-open checkbox label. Unlike the update rows, it is coloured with the
     * secondary theme colour, and it opens protocolUrl under the same one-dialog guard.
     */
    private ClickableSpan createProtocolClickableSpan(final Context context, final String text, final String protocolUrl) {
        return new ClickableSpan() {
            @Override
            public synchronized void onClick(@NonNull final View widget) {
                if (!Util.isClickAllowed()) {
                    return;
                }

                if (userAgreementDialog == null) {
                    openUserAgreementDialog(context, protocolUrl);
                }
            }

            @Override
            public void updateDrawState(@NonNull final TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getSkinColor("game_tos_agree_secondary_theme", Color.parseColor("#FFD800")));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
    }

    private void applyProtocolLinkIfPresent(final Context context, final SpannableString spannableString, final String plainText, final int languageId, final String protocolUrl) {
        String keyword = getLanguageText(languageId);
        if (keyword == null || keyword.isEmpty() || plainText == null || plainText.isEmpty()) {
            return;
        }

        int start = plainText.indexOf(keyword);
        if (start < 0) {
            return;
        }

        spannableString.setSpan(
                createProtocolClickableSpan(context, keyword, protocolUrl),
                start,
                start + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Links up to three keywords in the first-open checkbox label: the service title, the
     * children-privacy title only in cn, and the privacy keyword. Every search runs against the
     * same plainText, so each keyword is found by its own position in the original text.
     */
    private SpannableString getCheckboxAgreementText(final Context context, final int languageId) {
        String plainText = getLanguageText(languageId);
        SpannableString spannableString = new SpannableString(plainText);

        applyProtocolLinkIfPresent(context, spannableString, plainText, LanguageText.GAME_TOS_UPDATE_POPUP_TOS, SDKConst.UrlInfo.getServiceUrl());
        if (shouldShowChildrenPrivacy()) {
            applyProtocolLinkIfPresent(context, spannableString, plainText, LanguageText.GAME_TOS_UPDATE_POPUP_CP, SDKConst.UrlInfo.getChildrenPrivacyUrl());
        }
        applyProtocolLinkIfPresent(context, spannableString, plainText, LanguageText.GAME_TOS_AGREE_POPUP_AGREE_CHECKBOX_URL_PPTEXT, SDKConst.UrlInfo.getPrivacyUrl());

        return spannableString;
    }

    /**
     * Both colour helpers return the given default when no skin is set, so colours still resolve
     * without a skin.
     */
    private int getSkinColor(final String skinKey, final int defaultColor) {
        if (skin == null) {
            return defaultColor;
        }
        return skin.getColor(skinKey, defaultColor);
    }

    private String getSkinColorHex(final String skinKey, final String defaultColor) {
        if (skin == null) {
            return defaultColor;
        }
        return skin.getColorHex(skinKey, defaultColor);
    }

    /**
     * setStateListAnimator(null) removes the platform Button's press animation, so only the skin
     * background and text colour show the button's state.
     */
    private Button createActionButton(final Context context) {
        Button button = new Button(context);
        button.setStateListAnimator(null);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        return button;
    }

    private void applySkinColor(final View view, final String skinKey, final int defaultColor) {
        if (skin != null) {
            skin.applyBackgroundColor(view, skinKey, defaultColor);
        }
    }

    /**
     * Each skin helper does nothing without a skin, so the view keeps its platform default
     * background.
     */
    private void applySkinBackground(final View view, final String skinKey) {
        if (skin != null) {
            skin.applyBackgroundResource(view, skinKey);
        }
    }

    private void applySkinMipmapBackground(final View view, final String skinKey) {
        if (skin != null) {
            skin.applyMipmapBackground(view, skinKey);
        }
    }

    /**
     * Reapplies the row's normal background with the same radius and colour used when it was
     * built; it runs on every check change.
     */
    private void restoreCheckboxAreaBackground(final LinearLayout linearLayout, final int popupHorizontalPadding) {
        linearLayout.setBackground(Util.getButtonImg(popupHorizontalPadding, getSkinColorHex("game_tos_agree_checkbox_area_normal", "#F5F6FA")));
    }

    /**
     * Without a skin nothing is set. If the mipmap is missing or cannot become a bitmap, it falls
     * back to applyMipmapImage. Otherwise the bitmap is rescaled only when its size differs from
     * the target, then its corners are rounded with the skin radius, 12 dp by default (36 px at
     * density 3.0).
     */
    private void applyRoundedBottomSkinImage(final ImageView imageView, final String skinKey, final int targetWidth, final int targetHeight, final Context context) {
        if (skin == null) {
            return;
        }

        Drawable drawable = skin.getMipmap(skinKey);
        if (drawable == null) {
            skin.applyMipmapImage(imageView, skinKey);
            return;
        }

        Bitmap bitmap = Util.drawableToBitmap(drawable);
        if (bitmap == null) {
            skin.applyMipmapImage(imageView, skinKey);
            return;
        }

        if (bitmap.getWidth() != targetWidth || bitmap.getHeight() != targetHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
        }

        float defaultRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        float radius = skin.getDimension("game_tos_agree_dialog_body_bottom_radius", defaultRadius);
        imageView.setImageBitmap(Util.getRoundedCornerBitmap(bitmap, radius));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Both region checks return false when no language is set, so a null language behaves like an
     * unknown region.
     */
    private boolean isCnRegion() {
        return language != null && "cn".equals(language.getCurrentRegion());
    }

    private boolean isSgRegion() {
        return language != null && "sg".equals(language.getCurrentRegion());
    }

    /**
     * The children-privacy row and link appear only in region cn.
     */
    private boolean shouldShowChildrenPrivacy() {
        return isCnRegion();
    }

    /**
     * False only in cn update mode: first-open mode always shows the checkbox, and update mode
     * shows it outside cn.
     */
    private boolean shouldShowCheckbox() {
        return !isCnRegion() || !hasUpdate;
    }

    /**
     * 8 dp unless the skin gives a value, cut down to a whole pixel count: 8 dp at density 1.5
     * gives 12 px.
     */
    private int getUpdateProtocolDottedLineGap(final Context context) {
        float defaultGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        if (skin != null) {
            return (int) skin.getDimension("game_tos_agree_update_protocol_dotted_line_gap", defaultGap);
        }
        return (int) defaultGap;
    }

    private TextView getProtocolText(final Context context,
                                     final SpannableString text) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        textView.setTextColor(getSkinColor("game_tos_agree_text_primary", Color.parseColor("#4D4D4D")));
        textView.setGravity(Gravity.CENTER);
        textView.setMovementMethod(new MovementMethod());
        return textView;
    }

    /**
     * Builds one update-mode row: the link label fills 85% of the row width on the left, a tag
     * sits at the right for checked protocols, and a 5 px dotted line follows with a top margin
     * equal to the row gap. For 960 the row is 864 px wide and the label 734 px.
     */
    private LinearLayout getUpdateProtocolText(final Context context, final LinearLayout linearLayoutMiddle, final SpannableString text, final boolean checked) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (linearLayoutMiddle.getLayoutParams().width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout rowLabelLayout = new RelativeLayout(context);
        rowLabelLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(context);
        // Reads back the row width set just above, so the label width follows the column width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (rowLayout.getLayoutParams().width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        textView.setTextColor(getSkinColor("game_tos_agree_text_primary", Color.parseColor("#4D4D4D")));
        textView.setGravity(Gravity.LEFT);
        textView.setMovementMethod(new MovementMethod());
        rowLabelLayout.addView(textView);
        if (checked) {
            TextView tagTextView = new TextView(context);
            RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tagLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            tagTextView.setLayoutParams(tagLayoutParams);
            String tagText = getLanguageText(LanguageText.GAME_TOS_UPDATE_POPUP_TAG);
            tagTextView.setText(tagText);
            tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
            tagTextView.setTextColor(getSkinColor("game_tos_agree_secondary_theme", Color.parseColor("#FFD800")));
            rowLabelLayout.addView(tagTextView);
        }
        rowLayout.addView(rowLabelLayout);
        ImageView dottedLineImageView = new ImageView(context);
        // The dotted-line background is drawn with a software layer.
        dottedLineImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        applySkinBackground(dottedLineImageView, "game_tos_agree_shape_dotted_line");
        int dottedLineHeight = 5;
        int dottedLineTopGap = getUpdateProtocolDottedLineGap(context);
        LinearLayout.LayoutParams layoutParamsDottedLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dottedLineHeight);
        layoutParamsDottedLine.topMargin = dottedLineTopGap;
        dottedLineImageView.setLayoutParams(layoutParamsDottedLine);
        rowLayout.addView(dottedLineImageView);
        return rowLayout;
    }

    /**
     * Creates and shows the dialog with the URL resolved for the region. The field is set before
     * show, so further taps find it non-null until isClose resets it.
     */
    private void openUserAgreementDialog(final Context context, final String url) {
        userAgreementDialog = new UserAgreementDialog(context,
                resolveProtocolUrl(url),
                language,
                skin,
                new UserAgreementDialogCallback() {
                    @Override
                    public void isClose() {
                        userAgreementDialog = null;
                    }
                });
        userAgreementDialog.show();
    }

    /**
     * Only the sg region changes the URL: every {language} placeholder is replaced with the
     * current language, or with en-us when that is empty. Empty URLs and other regions come back
     * unchanged. Example: ".../{language}/tos" with language ja-jp becomes ".../ja-jp/tos".
     */
    private String resolveProtocolUrl(final String protocolUrl) {
        if (TextUtils.isEmpty(protocolUrl) || !isSgRegion()) {
            return protocolUrl;
        }

        // language cannot be null here, since isSgRegion returned true.
        String currentLanguage = language.getCurrentLanguage();
        if (TextUtils.isEmpty(currentLanguage)) {
            currentLanguage = "en-us";
        }
        return protocolUrl.replace("{language}", currentLanguage);
    }

    /**
     * Links the first occurrence of outlineText inside text to the update overview URL, in the
     * secondary theme colour. Text that does not contain the phrase, or an empty phrase, is
     * returned without a link.
     */
    private SpannableString getSpannableString(final Context context, final String text, final String outlineText) {
        int start = text.indexOf(outlineText);
        SpannableString spannableString = new SpannableString(text);

        if (start >= 0 && outlineText != null && !outlineText.isEmpty()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public synchronized void onClick(@NonNull final View widget) {
                    if (!Util.isClickAllowed()) {
                        return;
                    }

                    if (userAgreementDialog == null) {
                        openUserAgreementDialog(context, SDKConst.UrlInfo.getUpdateOverview());
                    }

                }

                @Override
                public void updateDrawState(@NonNull final TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getSkinColor("game_tos_agree_secondary_theme", Color.parseColor("#FFD800")));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, start, start + outlineText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }
}
