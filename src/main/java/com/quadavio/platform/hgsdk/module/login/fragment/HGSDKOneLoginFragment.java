/*
 * Shows a one-tap phone-number login dialog. The card holds the stored number, an agreement
 * checkbox with clickable agreement links, a login button, and links to the code and password
 * login screens. Pressing login with the box ticked asks OneLoginHelper for a token and exchanges
 * it through LoginAction.tokenByOneLogin. The flow then chains getBasic, an optional paid-app
 * order query, checkIsMinor and getOauth2Code, each answering into an HGSDKCallback field whose
 * integer codes pick the next screen or dialog. Many fallbacks go through login(), which uses the
 * cached accounts, the hasReturn argument and the isCancel flag to choose the next screen. State
 * shared with the rest of the SDK lives in static SDKConst fields such as sPhone, sOperator and
 * isOneLoginViewShow.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGLoadingProxy;
import com.quadavio.platform.hgsdk.callback.HGLoginProxy;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.statuscode.StatusCodeHandler;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键登录的Fragment
 */
public class HGSDKOneLoginFragment extends BaseFragment {
    /**
     * Result code forwarded to the opener when a child login screen finishes with anything other
     * than 1; see mResultCallback.
     */
    public static final int REQUEST_CODE_VERIFY = 0;
    public static final int REQUEST_CODE_VERIFY_CANCEL = 2;
    /**
     * Full-screen container built in onCreateView; the login card is centred inside it by
     * initView.
     */
    private RelativeLayout rootView;
    /**
     * Shared loading dialog. Several steps replace it with a new instance or create one lazily,
     * and later callbacks dismiss whichever instance the field holds at that moment.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Optional text from the "msg" argument, shown once as a toast when the view is created.
     */
    private String msg;
    /**
     * Read from the "has_return" argument. It makes the back area visible and, with cached
     * accounts and isCancel still false, makes login() hand control back to the opener instead of
     * opening another screen.
     */
    private boolean hasReturn = false;
    /**
     * Set when a step of the flow is abandoned or fails. Once true, login() skips the
     * return-to-opener branch; nothing in this class sets it back to false.
     */
    private boolean isCancel = false;
    /**
     * Click counter for the transparent tap area: even values tick the checkbox and odd values
     * untick it. It is reset to 0 when the view is built and when leaving for another login
     * screen.
     */
    private int index = 0;
    /**
     * Set when the agreement-update screen is requested from loginCallBack; cleared at the start
     * of every loginResultCallBack result.
     */
    private boolean isOpenAgreement = false;
    /**
     * Set after the verify screen reports success; cleared together with isOpenAgreement in
     * loginResultCallBack.
     */
    private boolean isOpenVerify = false;

    /**
     * Agreement URL for the detected operator, filled in by initView before getSpannableString
     * runs. The operator link span is only added when this is non-empty.
     */
    private String mUrl;
    /**
     * Copy of SDKConst.sOperator taken in initView. It is compared against the three FLAG_
     * constants to pick the operator agreement label and URL.
     */
    private String mOperator;
    private static final String FLAG_CM = "CM";
    private static final String FLAG_CT = "CT";
    private static final String FLAG_CU = "CU";
    /**
     * Most recently created notice dialog. Button listeners dismiss it through this field, so a
     * newer dialog replaces the reference they act on.
     */
    private TipsDialog tipsDialog;
    /**
     * Receiver for the package-scoped exit action; recreated in every onResume and unregistered in
     * onStop.
     */
    protected BroadcastReceiver broadcastReceiver;

    /**
     * Opener's callback set through setFragmentCallback. It gets 1 from the back area and from
     * login()'s return branch, 0 on a completed login, and REQUEST_CODE_VERIFY when a child login
     * screen finishes.
     */
    private HGSDKFragmentResultCallback mFragmentResultCallback;

    /**
     * Shows msg as a toast on the host activity; most callers check isAdded() first so that
     * getActivity() is available.
     */
    private void errorMsg(String msg) {
        ToastManager.show(getActivity(), msg);
    }

    /**
     *  默认选中的一键登录view
     */
    private void initView(Context context, RelativeLayout root) {
        // The card is added to root with its params before setTopView runs, because setTopView
        // reads the card's layout params width to size the header.
        RelativeLayout layout = new RelativeLayout(context);
        layout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        // Card size comes from two ViewHelper.getWidth fractions, 0.41 and 0.38. If they gave 800
        // and 741 pixels, the texture panel below would start (int)(741 × 0.2125) = 157 pixels
        // from the card's top.
        int width = ViewHelper.getWidth(context, .41f);
        int height = ViewHelper.getWidth(context, .38f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width,
                height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(layout, layoutParams);

        setTopView(context, layout);

        // Panel holding the number, agreement row and buttons. Its fixed getDisplaySize(580)
        // height is the base for most sizes below: at 580 pixels the number sits 52 pixels down,
        // the tap area is 232 tall at 139, and the login button is 92 tall.
        RelativeLayout texturePanel = new RelativeLayout(context);
        texturePanel.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
        RelativeLayout.LayoutParams texturePanelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                HGResource.getDisplaySize(context, 580));
        texturePanelParams.setMargins(0, ((int) (layoutParams.height * 0.2125)), 0, 0);
        layout.addView(texturePanel, texturePanelParams);
        int texturePanelHeight = texturePanelParams.height;
        TextView textView = new TextView(context);
        // The literal ids 0x1010 to 0x1014 let the RelativeLayout BELOW and RIGHT_OF rules
        // reference sibling views inside the panel.
        textView.setId(0x1010);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textViewParams.setMargins(0, (int) (texturePanelHeight * 0.09), 0, 0);
        texturePanel.addView(textView, textViewParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 24));
        textView.setTextColor(HGResource.getColor(context, "color_ff4d4d4d"));
        // Shows the number held in SDKConst.sPhone. When it is empty the view stays blank but
        // keeps its place, so the tip text below does not move.
        if (!TextUtils.isEmpty(SDKConst.sPhone)) {
            textView.setText(SDKConst.sPhone);
        }
        TextView tipTextView = new TextView(context);
        tipTextView.setId(0x1011);
        RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tipTextParams.setMargins(0, (int) (texturePanelHeight * 0.02), 0, 0);
        tipTextParams.addRule(RelativeLayout.BELOW, 0x1010);
        tipTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipTextView.setTextColor(HGResource.getColor(context, "color_BDBDBD"));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        texturePanel.addView(tipTextView, tipTextParams);
        // Fixed tip text under the number; its id anchors the agreement row.
        tipTextView.setText(HGResource.getString(context, "hg_platform_unregister_phone_account"));

        // 一键登录协议布局
        RelativeLayout oneLoginLayout = new RelativeLayout(context);
        // The agreement row sits below the tip text and is itself the anchor the login button is
        // placed under.
        oneLoginLayout.setId(0x1012);
        RelativeLayout.LayoutParams oneLoginLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        oneLoginLayoutParams.addRule(RelativeLayout.BELOW, 0x1011);
        oneLoginLayoutParams.setMargins(HGResource.getDisplaySize(context, 84), HGResource.getDisplaySize(context, 58),
                HGResource.getDisplaySize(context, 77), 0);
        texturePanel.addView(oneLoginLayout, oneLoginLayoutParams);

        // Starts unchecked with no button drawable. Its look comes only from background drawables:
        // the change listener below swaps them, and a refused login swaps in the red one.
        CheckBox checkBox = new CheckBox(context);

        checkBox.setId(0x1013);
        checkBox.setChecked(false);
        checkBox.setButtonDrawable(null);

        checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(HGResource.getDisplaySize(context, 56),
                HGResource.getDisplaySize(context, 56));
        // Zero margins; its place comes only from being the first child of the agreement row, with
        // the text laid out to its right.
        checkBoxParams.setMargins(0, 0, 0, 0);
        checkBox.setLayoutParams(checkBoxParams);
        oneLoginLayout.addView(checkBox, checkBoxParams);

        TextView agreementTextView = new TextView(context);
        agreementTextView.setPadding(0, 0, 0, 0);

        // 一键登录协议布局
        RelativeLayout.LayoutParams agreementTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        agreementTextParams.setMargins(0, HGResource.getDisplaySize(context, 8), 0, 0);
        agreementTextParams.addRule(RelativeLayout.RIGHT_OF, 0x1013);
        // The agreement text is the base privacy string plus, for a known operator, that
        // operator's label. mUrl is set here and must be set before getSpannableString reads it;
        // an empty or unknown operator leaves both the suffix and mUrl unchanged.
        String myRegisterString = HGResource.getString(context, "hg_platform_onelogin_privacy");
        mOperator = SDKConst.sOperator;
        if (!TextUtils.isEmpty(mOperator)) {
            switch (mOperator) {
                case FLAG_CM:
                    myRegisterString += HGResource.getString(context, "hg_platform_onelogin_cm");
                    mUrl = HGResource.getString(context, "hg_platform_onelogin_cm_url");
                    break;
                case FLAG_CT:
                    myRegisterString += HGResource.getString(context, "hg_platform_onelogin_ct");
                    mUrl = HGResource.getString(context, "hg_platform_onelogin_ct_url");
                    break;
                case FLAG_CU:
                    myRegisterString += HGResource.getString(context, "hg_platform_onelogin_cu");
                    mUrl = HGResource.getString(context, "hg_platform_onelogin_cu_url");
                    break;
            }
        }
        // ClickableSpans only receive taps when the TextView has a movement method. The
        // transparent highlight colour keeps a tap from painting a selection background.
        agreementTextView.setText(getSpannableString(context, myRegisterString));
        agreementTextView.setMovementMethod(new MovementMethod());
        agreementTextView.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
        agreementTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 10));
        agreementTextView.setLayoutParams(agreementTextParams);
        agreementTextView.setHighlightColor(Color.TRANSPARENT);
        // Uses a resource id rather than a literal so the agreement text view can be looked up by
        // id.
        agreementTextView.setId(R.id.hg_login_view_text_view_user_agreement);
        oneLoginLayout.addView(agreementTextView);

        // Transparent tap area at the panel's left edge, 24% of the panel height down. Each
        // allowed click flips the checkbox through index parity: the first click (index 0) ticks
        // it and the second (index 1) unticks it.
        RelativeLayout fakeBtnLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams fakeBtnParams = new RelativeLayout.LayoutParams(
                ((int) (ViewHelper.getWidth(context, .41f) * 0.25)),
                ((int) (texturePanelHeight * 0.40)));
        fakeBtnParams.setMargins(0, ((int) (texturePanelHeight * 0.24)), 0, 0);
        texturePanel.addView(fakeBtnLayout, fakeBtnParams);
        index = 0;
        fakeBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks refused by Utils.isClickAllowed are dropped and do not advance index.
                if (!Utils.isClickAllowed()) {
                    return;
                }
                if (index % 2 == 0) {
                    if (checkBox != null) {
                        checkBox.setChecked(true);
                    }
                } else {
                    if (checkBox != null) {
                        checkBox.setChecked(false);
                    }
                }
                index++;
            }
        });

        Button button = new Button(context);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                // Login status (1, 3) and the click event are recorded before consent is checked,
                // so refused attempts are tracked as well.
                LoginStatus.INSTANCE.updateStatus(1, 3);
                EventProperty.obtain("hg_c_login_click").page("oneLogin").fromPage(EventPageTracker.getLastPage())
                        .loginModelAndLoginType().track();
                // Without consent the login is refused with a toast when still attached, and the
                // checkbox turns red. Its next state change restores a normal drawable through the
                // listener below.
                if (!checkBox.isChecked()) {
                    if (!isAdded()) {
                        return;
                    }
                    ToastManager.show(getActivity(), HGResource.getString(context, "hg_platform_not_agree_agreement"));
                    // 变红
                    checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_checkbox_red"));

                } else {
                    currentPhoneNumberLoginClick(context);
                }
            }
        });
        button.setId(0x1014);
        button.setAllCaps(false);
        button.setText(HGResource.getString(context, "hg_platform_phone_number_login"));
        button.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 14));
        button.setPadding(0, 0, 0, 0);
        // The default background and state animator are cleared before the drawable is applied, so
        // only the hg_sdk_btn_confirm drawable styles the button and pressing it has no elevation
        // animation.
        button.setBackground(null);
        button.setStateListAnimator(null);
        button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));

        // The button is 80% of the card width and 16% of the panel height. For example, 800 and
        // 580 pixels give a 640 × 92 pixel button.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ((int) (ViewHelper.getWidth(context, 0.41f) * 0.8)),
                ((int) (texturePanelHeight * 0.16)));
        buttonParams.addRule(RelativeLayout.BELOW, 0x1012);
        buttonParams.setMargins(0, HGResource.getDisplaySize(context, 20), 0, 0);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);


        texturePanel.addView(button, buttonParams);
        // Keeps the checkbox and login button in step. Ticked shows the selected radio and the
        // hg_sdk_icon_btn_black_ok button; unticked restores the default radio and the confirm
        // drawable. This also clears the red warning drawable.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_sel"));
                    if (button != null) {
                        button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
                    }
                } else {
                    buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
                    if (button != null) {
                        button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
                    }
                }

            }
        });

        // 其他登录方式按钮布局
        RelativeLayout otherBtnLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams otherBtnLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        otherBtnLayoutParams.addRule(RelativeLayout.BELOW, 0x1014);
        otherBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The row holding the two text links is inset by the same side margin on both ends, so the
        // left and right aligned links line up with the card's content.
        int sideMargin = HGResource.getDisplaySize(context, 85);
        otherBtnLayoutParams.setMargins(sideMargin, HGResource.getDisplaySize(context, 16), sideMargin, 0);
        texturePanel.addView(otherBtnLayout, otherBtnLayoutParams);

        TextView otherLoginButton = new TextView(context);

        otherLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                // This link and the password link both hide this dialog instead of dismissing it
                // and reset consent. They then open HGSDKLoginFragment with has_return true and
                // mResultCallback, so a result of 1 from the child brings this dialog back.
                hide();
                index = 0;
                checkBox.setChecked(false);
                HGSDKLoginFragment fragment = new HGSDKLoginFragment();
                Bundle bundle = new Bundle();
                fragment.setFragmentResultCallback(mResultCallback);
                bundle.putBoolean("has_return", true);
                // Only the mode differs from the password link: this one opens phone
                // verification-code login.
                bundle.putInt("activityMode", SDKConst.LoginActivityMode.PHONE_VERIFICATION_CODE_LOGIN);
                fragment.setArguments(bundle);
                Utils.showAndroidPackageFragment(getActivity(), fragment, "login_fragment");
            }
        });
        otherLoginButton.setText(HGResource.getString(context, "hg_platform_another_login"));
        otherLoginButton.setTextColor(ViewHelper.getAccentTextColor(context));
        otherLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        otherLoginButton.setBackgroundColor(Color.TRANSPARENT);
        otherLoginButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams otherLoginButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        otherLoginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        otherLoginButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        otherBtnLayout.addView(otherLoginButton, otherLoginButtonParams);

        TextView passwordLoginButton = new TextView(context);
        passwordLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                // Same sequence as the code-login link, with ACCOUNT_PASSWORD_LOGIN as the mode.
                hide();
                index = 0;
                checkBox.setChecked(false);
                HGSDKLoginFragment fragment = new HGSDKLoginFragment();
                fragment.setFragmentResultCallback(mResultCallback);
                Bundle bundle = new Bundle();
                bundle.putBoolean("has_return", true);
                bundle.putInt("activityMode", SDKConst.LoginActivityMode.ACCOUNT_PASSWORD_LOGIN);
                fragment.setArguments(bundle);
                Utils.showAndroidPackageFragment(getActivity(), fragment, "login_fragment");
            }
        });
        passwordLoginButton.setText(HGResource.getString(context, "hg_platform_login_with_password"));
        passwordLoginButton.setTextColor(ViewHelper.getAccentTextColor(context));
        passwordLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        passwordLoginButton.setBackgroundColor(Color.TRANSPARENT);
        passwordLoginButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams passwordLoginButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        passwordLoginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        passwordLoginButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        otherBtnLayout.addView(passwordLoginButton, passwordLoginButtonParams);
    }

    /**
     * 获取协议的SpannableString
     */
    private SpannableStringBuilder getSpannableString(final Context context, String constString) {
        // 设置不同 标签的颜色 和 单独的点击事件
        SpannableStringBuilder sp = new SpannableStringBuilder(constString);

        // Each agreement label is found in constString with indexOf and given a ClickableSpan over
        // its exact range. Each span opens UserAgreementDialog with a URL from SDKConfig and type
        // 1, 2 or 3. A label starting at 12 with length 6 gets the span 12 to 18; every label must
        // occur in constString, since a -1 start is not a valid range.
        final String userAgreement = HGResource.getString(context, "hg_platform_user_agreement");
        int indexUserAgreement = constString.indexOf(userAgreement);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context, userAgreement,
                        SDKConfig.getInstance().getUserAgreementUrl(), "oneLogin", 1);
                userAgreementDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super sets the default link colour and underline first; the overrides then
                // replace them with a fixed grey, no underline and no shadow.
                super.updateDrawState(ds);
                ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, indexUserAgreement, indexUserAgreement + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String privacyAgreement = HGResource.getString(context, "hg_platform_privacy_agreement");
        int indexPrivacyAgreement = constString.indexOf(privacyAgreement);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context, privacyAgreement,
                        SDKConfig.getInstance().getUserPrivacyUrl(), "oneLogin", 2);
                userAgreementDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
                ds.clearShadowLayer();
                ds.setUnderlineText(false);
            }
        }, indexPrivacyAgreement, indexPrivacyAgreement + privacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final String childPrivacyAgreement = HGResource.getString(context, "hg_platform_child_privacy_agreement");
        int indexChildPrivacyAgreement = constString.indexOf(childPrivacyAgreement);
        sp.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context,
                        childPrivacyAgreement,
                        SDKConfig.getInstance().getChildPrivacyUrl(),
                        "oneLogin", 3);
                userAgreementDialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
                ds.clearShadowLayer();
            }
        }, indexChildPrivacyAgreement, indexChildPrivacyAgreement + childPrivacyAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The operator label is recomputed from mOperator rather than passed in. It gets a span
        // only when both the label and mUrl are non-empty, and that span reuses type 3 with mUrl.
        String finalReadAgree = "";
        if (!TextUtils.isEmpty(mOperator)) {
            switch (mOperator) {
                case FLAG_CM:
                    finalReadAgree += HGResource.getString(context, "hg_platform_onelogin_cm");
                    break;
                case FLAG_CT:
                    finalReadAgree += HGResource.getString(context, "hg_platform_onelogin_ct");
                    break;
                case FLAG_CU:
                    finalReadAgree += HGResource.getString(context, "hg_platform_onelogin_cu");
                    break;
            }
        }
        if (!TextUtils.isEmpty(finalReadAgree) && !TextUtils.isEmpty(mUrl)) {
            // finalReadAgree is reassigned with +=, so it is not effectively final; the anonymous
            // span needs this final copy to capture it.
            String finalReadAgree1 = finalReadAgree;
            int indexReadAgreement = constString.indexOf(finalReadAgree);
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!Utils.isClickAllowed()) {
                        return;
                    }
                    UserAgreementDialog userAgreementDialog = new UserAgreementDialog(context,
                            finalReadAgree1,
                            mUrl,
                            "oneLogin", 3);
                    userAgreementDialog.show();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
                    ds.clearShadowLayer();
                }
            }, indexReadAgreement, indexReadAgreement + finalReadAgree.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return sp;
    }

    /**
     * 顶部 view
     *
     * @param context 上下文
     * @param layout  元素父card
     */
    private void setTopView(Context context, RelativeLayout layout) {
        // The header takes the card's layout params width, so the card must already have params
        // attached. Its 155-unit height also sets the height of the back and close tap areas.
        int width = ViewHelper.getWidth(context, .41f);

        RelativeLayout topContentViewLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams topViewLayoutParams
                = new RelativeLayout.LayoutParams(layout.getLayoutParams().width,
                HGResource.getDisplaySize(context, 155));
        topContentViewLayout.setLayoutParams(topViewLayoutParams);
        topContentViewLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));
        layout.addView(topContentViewLayout);

        ImageView hgLogoView = new ImageView(context);

        // The logo is 23.8% by 12.7% of the header width. An 800-pixel header gives a 190 × 101
        // pixel logo, centred in the header.
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(
                ((int) (topContentViewLayout.getLayoutParams().width * 0.238)), ((int) (topContentViewLayout.getLayoutParams().width * 0.127)));

        logoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        hgLogoView.setLayoutParams(logoParams);
        hgLogoView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_logo"));
        topContentViewLayout.addView(hgLogoView);

        RelativeLayout backLayoutView = new RelativeLayout(context);
        ImageView backView = new ImageView(context);

        backView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        backView.setLayoutParams(backParams);

        // The back and close tap areas each take 20% of the header width at full header height,
        // for example 160 pixels of an 800-pixel header. Each has its icon centred inside.
        RelativeLayout.LayoutParams backLayoutViewParams = new RelativeLayout.LayoutParams(
                ((int) (topContentViewLayout.getLayoutParams().width * 0.20)),
                (topContentViewLayout.getLayoutParams().height));
        backLayoutViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The back area keeps its space in the layout but stays invisible unless has_return was
        // passed. This works because onCreateView reads hasReturn before calling initView.
        backLayoutView.setVisibility(View.INVISIBLE);
        if (hasReturn) {
            backLayoutView.setVisibility(View.VISIBLE);
        }
        backLayoutViewParams.setMargins(0, 0, 0, 0);
        backLayoutView.setLayoutParams(backLayoutViewParams);
        backLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports 1 to the opener, when one is set, and then dismisses this dialog
                // without contacting the game's login callback.
                if (mFragmentResultCallback != null) {
                    mFragmentResultCallback.onFragmentResult(1, null);
                }
                dismissAllowingStateLoss();
            }
        });
        backLayoutView.addView(backView);
        topContentViewLayout.addView(backLayoutView);

        RelativeLayout closeLayoutView = new RelativeLayout(context);
        ImageView closeView = new ImageView(context);
        closeView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
        // The close icon is 8% of the header width, for example 64 pixels for an 800-pixel header,
        // centred in the right-hand tap area.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                (int) ((topContentViewLayout.getLayoutParams().width * 0.08)),
                (int) ((topContentViewLayout.getLayoutParams().width * 0.08)));
        closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeView.setLayoutParams(closeParams);
        RelativeLayout.LayoutParams closeLayoutViewParams = new RelativeLayout.LayoutParams(
                (int) ((topContentViewLayout.getLayoutParams().width * 0.20)), (topContentViewLayout.getLayoutParams().height));
        closeLayoutViewParams.setMargins(0, 0, 0, 0);
        closeLayoutViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeLayoutViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutView.setLayoutParams(closeLayoutViewParams);

        closeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close reports result 1 with an empty message to the game's login callback, when
                // one is registered, and then calls close().
                if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                    LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
                }
                close();
            }
        });
        closeLayoutView.addView(closeView);
        topContentViewLayout.addView(closeLayoutView);
    }


    /**
     * Given to the code and password login screens. Result 1 re-shows this hidden dialog; any
     * other result dismisses it and forwards REQUEST_CODE_VERIFY to the opener.
     */
    private HGSDKFragmentResultCallback mResultCallback = new HGSDKFragmentResultCallback() {
        @Override
        public void onFragmentResult(int resultCode, Bundle extra) {
            if (resultCode == 1) {
                show();
            } else {
                dismissAllowingStateLoss();
                if (mFragmentResultCallback != null) {
                    mFragmentResultCallback.onFragmentResult(REQUEST_CODE_VERIFY, null);
                }
            }
        }
    };

    /**
     * 当前手机号一键登录点击事件
     *
     * @param context 上下文
     */
    private void currentPhoneNumberLoginClick(Context context) {

        // A loading dialog covers the whole token exchange. Failure branches dismiss it, while the
        // success path leaves it showing for getBasic.
        mLoadingDialog = new LoadingDialog(context);
        mLoadingDialog.show();
        EventProperty.obtain("hg_c_oneLogin_start").track();
        // OneLoginHelper.requestToken answers asynchronously with a JSON object. Its "status"
        // selects the success path (200) or the errorCode handling below.
        OneLoginHelper instance = OneLoginHelper.with();

        instance.requestToken(new AbstractOneLoginListener() {

            @Override
            public void onResult(JSONObject result) {
                log("A++++++++++" + result.toString());
                int status;
                try {
                    status = result.getInt("status");
                    EventProperty.obtain("hg_c_oneLogin_end")
                            .channelCode(status).channelMsg(result.optString("msg")).track();
                    // On status 200 a new pre-fetch is started with the configured app id. Then
                    // the process_id, token and authcode fields go to LoginAction.tokenByOneLogin;
                    // a missing field throws JSONException into the empty inner catch.
                    if (status == 200) {
                        try {
                            OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
                            log("A+++++2+++++" + status);

                            LoginAction.getInstance().
                                    tokenByOneLogin(
                                            "HGSDKOneLoginFragment",
                                            getActivity(),
                                            result.getString("process_id"),
                                            result.getString("token"),
                                            result.getString("authcode"),
                                            new HGSDKCallback() {
                                                @Override
                                                public void result(int code, String msg) {
                                                    log("code" + code);
                                                    // Code 0 means the token was accepted, and the flow
                                                    // continues with getBasic into loginResultCallBack.
                                                    // 100000 shows the network error with msg, 200100
                                                    // shows nothing, and other codes show msg or the
                                                    // request-failed text with the code.
                                                    if (code == 0) {
                                                        EventProperty eventProperty = EventProperty.obtain("")
                                                                .page(EventPageTracker.getCurrentPage())
                                                                .fromPage(EventPageTracker.getLastPage());
                                                        LoginStatus.INSTANCE.updateStatus(1, 3);
                                                        LoginAction.getInstance().getBasic(getActivity(), eventProperty, loginResultCallBack);
                                                    } else if (code == 100000) {
                                                        mLoadingDialog.dismiss();
                                                        if (!isAdded()) {
                                                            return;
                                                        }
                                                        ToastManager.show(context, HGResource.getString(context, "hg_platform_network_error") + msg);
                                                    } else {
                                                        mLoadingDialog.dismiss();
                                                        switch (code) {
                                                            case 200100:
                                                                break;
                                                            default:
                                                                if (!TextUtils.isEmpty(msg)) {
                                                                    ToastManager.show(context, msg);
                                                                } else {
                                                                    if (!isAdded()) {
                                                                        return;
                                                                    }
                                                                    ToastManager.show(context, HGResource.getString(context, "hg_platform_request_failed_error_code") + code);
                                                                }
                                                                break;
                                                        }

                                                    }
                                                }
                                            });
                        } catch (JSONException e) {
                        }

                        return;
                    } else {

                        // Non-200 statuses first dismiss loading. When errorCode is -20302 and the
                        // game registered a login callback, the dialog reports 1 and closes
                        // without a toast.
                        mLoadingDialog.dismiss();
                        int errorCode = result.getInt("errorCode");
                        if (errorCode == -20302 && LoginManager.getInstance().getHgLoginResultCallback() != null) {
                            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
                            close();
                            return;
                        }
                        mLoadingDialog.dismiss();
                        int errorCode1 = result.getInt("errorCode");
                        String mErrorInfo = "";
                        // Known error codes map to network, SIM or cellular hints. Any other code
                        // shows the request-failed text followed by the code, for example -20999
                        // gives that text plus "-20999".
                        switch (errorCode1) {
                            case -20200:
                                if (!isAdded()) {
                                    return;
                                }
                                mErrorInfo = HGResource.getString(context, "hg_platform_one_login_please_check_network");
                                break;
                            case -20106:
                            case -20203:
                                if (!isAdded()) {
                                    return;
                                }
                                mErrorInfo = HGResource.getString(context, "hg_platform_one_login_please_check_sim");
                                break;
                            case -20202:
                                if (!isAdded()) {
                                    return;
                                }
                                mErrorInfo = HGResource.getString(context, "hg_platform_one_login_please_open_cellular_network");
                                break;
                        }

                        if (!TextUtils.isEmpty(mErrorInfo)) {
                            ToastManager.show(context, mErrorInfo);
                        } else {
                            if (!isAdded()) {
                                return;
                            }
                            ToastManager.show(context, HGResource.getString(context, "hg_platform_request_failed_error_code") + errorCode1);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Receives the getBasic result, either from the one-tap exchange or after a pending deletion
     * is cancelled in showAccountDeletingDialog. It clears both open flags and dismisses loading
     * on any non-zero code before branching.
     */
    private HGSDKCallback loginResultCallBack = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            log("loginResultCallBack code +++++++++++++" + code);
            isOpenAgreement = false;
            isOpenVerify = false;
            if (code != 0) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
            switch (code) {
                case 0:
                    // On code 0 the flow continues to queryAppOrder only when the user has
                    // accepted the latest agreement. Otherwise it is routed into loginCallBack's
                    // 200109 agreement-update case.
                    if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
                        queryAppOrder();
                    } else {
                        loginCallBack.result(200109, "");
                    }
                    break;
                // Code 10 hides this dialog and shows msg in a notice. When both
                // SDKConst.sBanEndTs and sBanReason are set, each is coloured and bolded where it
                // appears in msg, so both must occur in msg for their ranges to be valid.
                case 10:
                    hide();
                    SpannableStringBuilder tips = new SpannableStringBuilder(msg);
                    if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {
                        tips.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")), msg.indexOf(SDKConst.sBanEndTs),
                                msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tips.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(SDKConst.sBanEndTs),
                                msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tips.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")), msg.indexOf(SDKConst.sBanReason),
                                msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tips.setSpan(new StyleSpan(Typeface.BOLD), msg.indexOf(SDKConst.sBanReason),
                                msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (!isAdded()) {
                        return;
                    }
                    // 显示提示弹框
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                            SDKConst.DialogButtonType.TIPS)
                            .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(tips).
                                    setNoticeOnLeft().setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    if (tipsDialog != null) {
                                        tipsDialog.dismiss();
                                    }
                                    // Confirming the notice dismisses it and falls back to
                                    // login().
                                    login();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                    tipsDialog.show();
                    break;
                case 1:
                    if (!isAdded()) {
                        return;
                    }
                    // Case 1 appends msg, not a code, to the request-failed text.
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + msg);
                    break;
                case 200105:
                    hide();
                    // Opens the verify screen while this dialog is hidden; its outcome comes back
                    // through a new ResultCallbackHGSDK.
                    HGSDKVerifyFragment hGSDKVerifyFragment = new HGSDKVerifyFragment();
                    hGSDKVerifyFragment.setFragmentCallback(new ResultCallbackHGSDK());
                    Utils.showAndroidPackageFragment(getActivity(), hGSDKVerifyFragment,
                            "verify_fragment");

                    break;
                case 100000:
                    if (!isAdded()) {
                        return;
                    }
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                    break;
                case 200101:
                    // Removes the cached user matching the current token, then shows msg; this
                    // dialog stays as it is.
                    UserConfig.getInstance().removeUserCacheByToken(getActivity(),
                            UserConfig.getInstance().getToken(), "ongLogin->basic->loginResultCallBack->TOKEN_ERROR");
                    ToastManager.show(getActivity(), msg);
                    break;
                case 200102:
                    // Hides this dialog and asks about the pending deletion. A confirmed cancel
                    // re-runs getBasic into this same callback.
                    hide();
                    showAccountDeletingDialog(msg, loginResultCallBack);
                    break;
                case 200100:
                    if (!isAdded()) {
                        return;
                    }
                    // Code 200100 shows the request-failed text followed by the code itself
                    // instead of msg.
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                    break;

                default:
                    if (!isAdded()) {
                        return;
                    }
                    // An empty msg is replaced with the request-failed text plus the code, for
                    // example 5000 gives that text followed by "5000".
                    if (TextUtils.isEmpty(msg)) {
                        msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    }
                    errorMsg(msg);
                    break;
            }
        }
    };

    /**
     * Picks the next screen after the flow is abandoned or interrupted. With cached accounts, it
     * either hands control back to an opener that passed has_return (when nothing was cancelled)
     * or opens quick login. Without cached accounts, it reopens one-tap when a valid pre-fetch
     * result and number exist, and otherwise opens verification-code login.
     */
    private void login() {
        if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            if (hasReturn && !isCancel) {
                if (mFragmentResultCallback != null) {
                    mFragmentResultCallback.onFragmentResult(1, null);
                }
                dismissAllowingStateLoss();
            } else {
                // Quick login needs the activity to host the new fragment, so a detached instance
                // does nothing.
                if (getActivity() == null) return;
                HGSDKLoginFragment fragment = new HGSDKLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("activityMode", SDKConst.LoginActivityMode.QUICK_LOGIN);
                fragment.setArguments(bundle);
                dismissAllowingStateLoss();
                Utils.showAndroidPackageFragment(getActivity(), fragment, "login_fragment");
            }
        } else {
            // 看下一键登录的数据是否已经获取到了
            if (!OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                // An invalid pre-fetch result clears the stored number and operator before a new
                // pre-fetch starts. The validity check just below then runs straight after that
                // call.
                SDKConst.sPhone = "";
                SDKConst.sOperator = "";
                OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
            }
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
                // Opens one-tap again with false and a result callback that ignores its result;
                // this instance is not dismissed in this branch.
                Utils.showOneLoginFragment(getActivity(), false, new HGSDKFragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int resultCode, Bundle extra) {

                    }
                });
            } else {
                if (getActivity() == null) return;
                HGSDKLoginFragment fragment = new HGSDKLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("activityMode", SDKConst.LoginActivityMode.PHONE_VERIFICATION_CODE_LOGIN);
                fragment.setArguments(bundle);
                dismissAllowingStateLoss();
                Utils.showAndroidPackageFragment(getActivity(), fragment, "login_fragment");
            }
        }
    }

    /**
     * 查询是否是付费游戏
     */
    private void queryAppOrder() {
        // With the paid-app feature on, this logs a start event with login_model 1 and login_type
        // 3 and shows loading, creating the dialog if none exists. It then asks PayAction for the
        // app order, answering into mCallback. With the feature off it goes straight to
        // checkIsMinor with loginCallBack.
        if (SDKConfig.getInstance().isEnablePaidApp()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("login_model", 1);
            map.put("login_type", 3);
            EventLogManager.getInstance().track("hg_c_queryAppOrder_start", map, "client");
            if (mLoadingDialog == null) {
                mLoadingDialog = new LoadingDialog(getActivity());
            }
            mLoadingDialog.show();
            PayAction.getInstance().queryAppOrder(getActivity(), mCallback);
        } else {
            LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
        }
    }

    /**
     * Result of the app-order query. Every result first logs an end event carrying paid_app and
     * the status as text, then dismisses loading before branching.
     */
    HGSDKCallback mCallback = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("login_model", 1);
            map.put("login_type", 3);
            map.put("paid_app", SDKConst.PaidApp.isPaidApp);
            map.put("hg_s_status", String.valueOf(code));
            EventLogManager.getInstance().track("hg_c_queryAppOrder_end", map, "client", true);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (code == 0) {
                log("SDKConfig.getInstance().isEnablePaidApp():" + SDKConst.PaidApp.isPaidApp);
                // When SDKConst.PaidApp.isPaidApp is true the flow continues to checkIsMinor. When
                // it is false and the app name or amount is empty, it falls back to login(),
                // marking isCancel only if accounts are cached.
                if (SDKConst.PaidApp.isPaidApp) {
                    LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
                } else {
                    if (TextUtils.isEmpty(SDKConfig.getInstance().getAppName()) ||
                            TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
                        // 失败直接进行下一步操作
                        mLoadingDialog.dismiss();
                        if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                            isCancel = true;
                        }
                        login();
                    } else {
                        if (!isAdded()) {
                            return;
                        }
                        // The literal "game" in the title string is replaced with the app name.
                        // The amount is parsed as a double, so "6.00" is logged as product_price
                        // 6.0, and a non-numeric amount makes parseDouble throw.
                        String title = HGResource.getString(getActivity(), "hg_platform_app_paid_game_title")
                                .replace("game", SDKConfig.getInstance().getAppName());
                        double money = Double.parseDouble(SDKConfig.getInstance().getAppAmount());
                        HashMap<String, Object> appBrandMap = new HashMap<>();
                        appBrandMap.put("page", "appPurchase");
                        appBrandMap.put("from_page", "oneLogin");
                        appBrandMap.put("product_price", money);
                        appBrandMap.put("product_id", "");
                        appBrandMap.put("order_data", "appPurchase");
                        EventLogManager.getInstance().track("hg_ui_appPurchase_exposure", appBrandMap, "ui");
                        // This dialog stays hidden while the app-pay screen shows. Only result 0
                        // from that screen continues to checkIsMinor.
                        hide();
                        Utils.showAppPayFragment(getActivity(), (resultCode, extra) -> {
                            if (resultCode == 0) {
                                LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
                            }
                        });
                    }
                }
            } else if (code == 100000) {
                mLoadingDialog.dismiss();
                isCancel = true;
                login();
                if (!isAdded()) {
                    return;
                }
                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
            } else {
                // 失败直接进行下一步操作
                mLoadingDialog.dismiss();
                isCancel = true;
                login();
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    errorMsg(msg);
                } else {
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                }
            }
        }
    };

    // 检测用户是否实名
    private HGSDKCallback loginCallBack = new HGSDKCallback() {
        // Shared handler for checkIsMinor, getOauth2Code and several retry paths, so one switch
        // covers codes coming from more than one request. Any non-zero code first dismisses
        // loading.
        @Override
        public void result(int code, String msg) {
            log("loginCallBack code++++++++++" + code + "++++++++++++msg++++++++" + msg);
            if (code != 0) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
            switch (code) {
                // Code 0 shows loading, hides this dialog and requests the OAuth2 code, whose
                // result comes back into this same callback.
                case 0:
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(getActivity());
                    }
                    mLoadingDialog.show();

                    hide();
                    LoginAction.getInstance().getOauth2Code(getActivity(), loginCallBack);
                    break;
                case 1:
                    if (!isAdded()) {
                        return;
                    }
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + msg);
                    break;
                // Goes straight to login() without setting isCancel or showing a message.
                case 200100:
                    login();
                    return;
                case 100000:
                    // With cached accounts isCancel is set, so login() opens quick login instead
                    // of returning to the opener; the network error toast follows.
                    if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                        isCancel = true;
                    }
                    login();
                    if (!isAdded()) {
                        return;
                    }
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                    break;
                // Completes the login. It enables auto-login when SDKConfig allows it, starts a
                // new pre-fetch, shows the welcome view and closes this dialog. Only then does it
                // report 0 with msg to the game's callback and 0 to the opener.
                case 200001:
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                    }
                    if (getActivity() != null && SDKConfig.getInstance().getEnableAutoLogin()) {
                        UserConfig.getInstance().setIsAutoLogin(getActivity(), true);
                    }
                    OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
                    Utils.showWelcomeView(getActivity());
                    close();
                    if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                        LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(0, msg);
                    }
                    if (mFragmentResultCallback != null) {
                        mFragmentResultCallback.onFragmentResult(0, null);
                    }
                    break;
                // Shows msg first, then removes the cached user for the current token;
                // loginResultCallBack does the same two steps in the other order.
                case 200101:
                    ToastManager.show(getActivity(), msg);
                    UserConfig.getInstance().removeUserCacheByToken(getActivity(),
                            UserConfig.getInstance().getToken(), "ongLogin->grant->loginCallBack->TOKEN_ERROR");
                    break;
                case 200102:
                    hide();
                    showAccountDeletingDialog(msg, loginCallBack);
                    break;
                // Offers to recover game data whose deletion is pending. Continue calls
                // cancelUnbind and resumes with queryAppOrder on code 0; abandon logs a cancel
                // event and falls back to login().
                case 200106:
                    if (!isAdded()) {
                        return;
                    }
                    String recoverNotice = HGResource.getString(getActivity(), "hg_platform_delete_game_data_recover_notice");
                    // {time}替换为19位时间后，{time2}的位置后移13位
                    int timeStart = recoverNotice.indexOf("{time}");
                    int time2Start = recoverNotice.indexOf("{time2}") + 13;
                    // Positions come from the template but are applied to msg, which must be the
                    // template with both placeholders replaced by 19-character times. For example,
                    // {time} at 10 and {time2} at 40 give bold accent spans 10 to 29 and 53 to 72.
                    SpannableStringBuilder recoverTips = new SpannableStringBuilder(msg);
                    int timeEnd = timeStart + 19;
                    recoverTips.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                            timeStart, timeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recoverTips.setSpan(new StyleSpan(Typeface.BOLD), timeStart, timeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int time2End = time2Start + 19;
                    recoverTips.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                            time2Start, time2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    recoverTips.setSpan(new StyleSpan(Typeface.BOLD), time2Start, time2End, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                            SDKConst.DialogButtonType.CONFIRM)
                            .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(recoverTips)
                            .setNoticeOnLeft()
                            .isClose(true)
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_continue_login"))
                            .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // A new loading dialog replaces the field. cancelUnbind's
                                    // result dismisses it, and only code 0 closes the notice;
                                    // other codes keep it open with a toast.
                                    mLoadingDialog = new LoadingDialog(getActivity());
                                    mLoadingDialog.show();
                                    LoginAction.getInstance().cancelUnbind(getActivity(), new HGSDKCallback() {
                                        @Override
                                        public void result(int code, String msg) {
                                            mLoadingDialog.dismiss();
                                            switch (code) {
                                                case 0:
                                                    if (tipsDialog != null) {
                                                        tipsDialog.dismiss();
                                                    }
                                                    queryAppOrder();
                                                    break;
                                                case 1:
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                                    break;
                                                case 100000:
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                                    break;
                                                default:
                                                    if (!isAdded()) {
                                                        return;
                                                    }
                                                    if (TextUtils.isEmpty(msg)) {
                                                        msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                                                    }
                                                    errorMsg(msg);
                                                    break;
                                            }
                                        }
                                    }, true);
                                }

                                @Override
                                public void onCancelClick() {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("page", "deleteOpenidLogin");
                                    EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui");
                                    if (tipsDialog != null) {
                                        tipsDialog.dismiss();
                                    }
                                    if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                                        isCancel = true;
                                    }
                                    login();
                                }
                            });
                    tipsDialog.show();
                    break;
                // Shows msg in a notice built with extra TipsDialog arguments. Confirming
                // dismisses it, marks isCancel when accounts are cached and calls login().
                case 106:
                    if (!isAdded()) {
                        return;
                    }
                    // 显示提示弹框
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                            SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                            .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                            .setNoticeText(msg)
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // 是否跳转QuickLoginPage
                                    if (tipsDialog != null) {
                                        tipsDialog.dismiss();
                                    }
                                    if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                                        isCancel = true;
                                    }
                                    login();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                    tipsDialog.show();
                    break;
                case 200105:
                    // Same as loginResultCallBack's 200105: hide, then open the verify screen with
                    // a new ResultCallbackHGSDK.
                    hide();
                    HGSDKVerifyFragment hGSDKVerifyFragment = new HGSDKVerifyFragment();
                    hGSDKVerifyFragment.setFragmentCallback(new ResultCallbackHGSDK());
                    Utils.showAndroidPackageFragment(getActivity(), hGSDKVerifyFragment,
                            "verify_fragment");
                    break;
                case 200103:
                    // Logs the anti-addiction exposure before the attach check, then shows the
                    // notice. Confirming dismisses loading and calls login() without setting
                    // isCancel.
                    hide();
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("page", "antiAddiction");
                    map.put("from_page", "oneLogin");
                    EventLogManager.getInstance().track("hg_ui_antiAddiction_exposure", map, "ui");
                    if (!isAdded()) {
                        return;
                    }
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
                            .setTitle(HGResource.getString(getActivity(), "hg_platform_anti_addiction_notice_title"))
                            .setNoticeOnLeft()
                            .setNoticeText(HGResource.getString(getActivity(), "hg_platform_anti_addiction_notice_text"))
                            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                            .setClickListener(new TipsDialog.OnClickListener() {
                                @Override
                                public void onConfirmClick() {
                                    // 防沉迷【200103】退出重登
                                    mLoadingDialog.dismiss();
                                    login();
                                }

                                @Override
                                public void onCancelClick() {
                                }
                            });
                    tipsDialog.show();
                    break;
                case 200109:
                    // Hides this dialog and opens the agreement-update screen. Cancel logs an
                    // event and falls back to login(); confirm calls updateAgreement and, on code
                    // 0, closes that screen and resumes with queryAppOrder.
                    hide();
                    Utils.showAgreementUpdate(getActivity(), new AgreementUpdateFragment.OnClickListener() {
                        @Override
                        public void onCancelClick() {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("page", "privacyupdate");
                            EventLogManager.getInstance().track("hg_ui_privacyUpdate_cancel_click", map, "ui");
                            if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                                isCancel = true;
                            }
                            login();
                        }

                        @Override
                        public void onConfirmClick(AgreementUpdateFragment fragment) {
                            mLoadingDialog = new LoadingDialog(getActivity());
                            mLoadingDialog.show();
                            LoginAction.getInstance().updateAgreement(getActivity(), new HGSDKCallback() {
                                @Override
                                public void result(int code, String msg) {
                                    mLoadingDialog.dismiss();
                                    switch (code) {
                                        case 0:
                                            if (fragment != null) {
                                                fragment.dismissAllowingStateLoss();
                                            }
                                            queryAppOrder();
                                            break;
                                        case 1:
                                            if (!isAdded()) {
                                                return;
                                            }
                                            errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                            break;
                                        case 100000:
                                            if (!isAdded()) {
                                                return;
                                            }
                                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                            break;
                                        default:
                                            if (!isAdded()) {
                                                return;
                                            }
                                            if (TextUtils.isEmpty(msg)) {
                                                msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                                            }
                                            errorMsg(msg);
                                            break;
                                    }
                                }
                            }, true);
                        }
                    });
                    // Marked as soon as the agreement screen is requested, not after the user
                    // answers.
                    isOpenAgreement = true;
                    break;
                // Java matches case labels regardless of where they appear, so this default only
                // runs for codes none of the listed cases name, including the 4000xx cases placed
                // after it.
                default:
                    // Falls back to login(), marking isCancel when accounts are cached, then shows
                    // msg or the request-failed text with the code.
                    if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                        isCancel = true;
                    }
                    login();
                    if (!isAdded()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        errorMsg(msg);
                    } else {
                        errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                    }
                    break;
                // Test-device binding is handed to StatusCodeHandler. Its proxies show or dismiss
                // this fragment's loading dialog and route to login(), and loginCallBack receives
                // the follow-up result.
                case 400001:
                    // 测试设备登录-检验绑定
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBind(getActivity(), msg, new HGLoadingProxy() {
                        @Override
                        public void dismiss() {
                            if (mLoadingDialog != null) {
                                mLoadingDialog.dismiss();
                            }
                        }

                        @Override
                        public void show() {
                            if (mLoadingDialog == null) {
                                mLoadingDialog = new LoadingDialog(getActivity());
                            }
                            mLoadingDialog.show();
                        }
                    }, new HGLoginProxy() {
                        @Override
                        public void routeToQuickLoginPage() {
                            login();
                        }
                    }, loginCallBack);
                    break;
                // For this bind limit, and the 400004 one below, StatusCodeHandler decides what to
                // show. Its routeToQuickLoginPage call means login() here.
                case 400002:
                    // 测试设备登录-绑定数量达到上限-跳转到QuickLoginPage
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(getActivity(), new HGLoginProxy() {
                        @Override
                        public void routeToQuickLoginPage() {
                            login();
                        }
                    });
                    break;
                case 400004:
                    StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(getActivity(), new HGLoginProxy() {
                        @Override
                        public void routeToQuickLoginPage() {
                            login();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * BaseFragment hook that reports result 1 with an empty message to the game's login callback,
     * when one is registered.
     */
    @Override
    protected void notifyGameCallBackIfUnexpectedFinish() {
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // XOR of two ints is 0 only when they are equal, so an unchanged orientation returns early
        // (2 ^ 2 = 0, while 1 ^ 2 = 3). Any change reports 1 to the game and dismisses.
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
        }
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The shared SDKConst.isOneLoginViewShow flag is true while the view exists; onDestroyView
        // and onDestroy both clear it.
        SDKConst.isOneLoginViewShow = true;
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0f;//设置去除背景蒙版
                window.setAttributes(lp);
            }
        }
        // The verify manager is initialised with the host activity each time the view is created.
        GT4VerifyManager.getInstance().init(getActivity());
        // Arguments must be read before initView, because setTopView uses hasReturn for the back
        // area's visibility.
        Bundle arguments = getArguments();
        if (arguments != null) {
            hasReturn = arguments.getBoolean("has_return");
            msg = arguments.getString("msg");
        }
        if (!TextUtils.isEmpty(msg)) {
            ToastManager.show(getActivity(), msg);
        }
        rootView = new RelativeLayout(getActivity());
        // -1 is MATCH_PARENT for both width and height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        rootView.setLayoutParams(params);
        initView(getActivity(), rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKConst.isOneLoginViewShow = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SDKConst.isOneLoginViewShow = false;
    }

    @Override
    public String onDialogPageName() {
        return "oneLogin";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();

        // Logs the exposure event each time the page resumes, with the last tracked page as its
        // source.
        EventProperty.obtain("hg_ui_oneLogin_exposure")
                .page("oneLogin")
                .fromPage(EventPageTracker.getLastPage())
                .track();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // split-screen mode.
        if (isInMultiWindowMode) {
            // Entering multi-window mode reports 1 to the game and dismisses the dialog; leaving
            // it does nothing.
            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A receiver still registered from an earlier resume is removed first, so at most one
        // stays live. The exception from unregistering one that is already gone is printed and
        // ignored.
        if (broadcastReceiver != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dismisses the dialog when the package-specific action arrives: "Exit_OneLogin_Fragment_"
        // followed by the package name.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;
                if (action.equals("Exit_OneLogin_Fragment_" + context.getPackageName())) {
                    dismissAllowingStateLoss();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        if (getActivity() != null) {
            intentFilter.addAction("Exit_OneLogin_Fragment_" + getActivity().getPackageName());
            // From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(broadcastReceiver, intentFilter);
            }
        }
        // When isHide() reports true, hide() is applied again after resume.
        if (isHide()) {
            hide();
        }
    }

    @Override
    public void onStop() {
        // Unregisters and clears the receiver, so the exit broadcast is not received while stopped
        // and onResume registers a new one.
        super.onStop();
        if (getActivity() != null) {
            try {
                if (broadcastReceiver != null) {
                    getActivity().unregisterReceiver(broadcastReceiver);
                    broadcastReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set before the dialog is used so the opener gets back and success results. With no callback
     * set, those reports are skipped.
     */
    public void setFragmentCallback(HGSDKFragmentResultCallback fragmentCallback) {
        mFragmentResultCallback = fragmentCallback;
    }

    /**
     * 验证页面的结果回调
     */
    private class ResultCallbackHGSDK implements HGSDKFragmentResultCallback {

        /**
         * Verification success sets isOpenVerify and resumes like a basic-info success:
         * queryAppOrder if the latest agreement is accepted, else the 200109 case. Any other
         * result falls back to login(), marking isCancel when accounts are cached.
         */
        @Override
        public void onFragmentResult(int resultCode, Bundle data) {
            // 验证成功
            if (resultCode == 0) {
                isOpenVerify = true;
                if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
                    queryAppOrder();
                } else {
                    loginCallBack.result(200109, "");
                }
            } else {
                if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
                    isCancel = true;
                }
                login();
            }
        }
    }

    /**
     * Highlights SDKConst.sDeleteRequestTs and sDeleteCommitTs in hunMsg, so both must occur in it
     * for the span ranges to be valid. Continue cancels the deletion and, on code 0, re-runs
     * getBasic into hgSdkCallback, the callback that raised 200102, so the flow resumes where it
     * stopped.
     */
    private void showAccountDeletingDialog(String hunMsg, HGSDKCallback hgSdkCallback) {
        SpannableStringBuilder tipsCallback = new SpannableStringBuilder(hunMsg);
        tipsCallback.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                hunMsg.indexOf(SDKConst.sDeleteRequestTs),
                hunMsg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsCallback.setSpan(new StyleSpan(Typeface.BOLD),
                hunMsg.indexOf(SDKConst.sDeleteRequestTs),
                hunMsg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsCallback.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                hunMsg.indexOf(SDKConst.sDeleteCommitTs),
                hunMsg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsCallback.setSpan(new StyleSpan(Typeface.BOLD),
                hunMsg.indexOf(SDKConst.sDeleteCommitTs),
                hunMsg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!isAdded()) {
            return;
        }
        tipsDialog = new TipsDialog(getActivity(),
                SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.CONFIRM)
                .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                .setNoticeText(tipsCallback)
                .setNoticeOnLeft()
                // 是否展示close
                .isClose(true)
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_continue_login"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
                .setDialogCallBack((type, fragment1) -> {
                            // 关闭弹框 重走一遍流程
                            if (type == SDKConst.DialogCallBackType.YES) {
                                // A new loading dialog replaces the field and is dismissed when
                                // cancelDeleteAccount answers.
                                mLoadingDialog = new LoadingDialog(getActivity());
                                mLoadingDialog.show();
                                LoginAction.getInstance().cancelDeleteAccount(getActivity(), new HGSDKCallback() {
                                    @Override
                                    public void result(int code, String msg) {
                                        if (mLoadingDialog != null) {
                                            mLoadingDialog.dismiss();
                                        }
                                        switch (code) {
                                            case 0:
                                                fragment1.dismissAllowingStateLoss();
                                                EventProperty eventProperty = EventProperty.obtain("")
                                                        .page(EventPageTracker.getCurrentPage())
                                                        .fromPage(EventPageTracker.getLastPage());
                                                LoginAction.getInstance().getBasic(getActivity(), eventProperty, hgSdkCallback);
                                                break;
                                            case 1:
                                            // Codes 1 and 100000 prefix the network-error text and
                                            // fall through to the toast. A prefixed msg is never
                                            // empty, so the code fallback only applies to other
                                            // codes with an empty msg.
                                            case 100000:
                                                msg = HGResource.getString(getActivity(), "hg_platform_network_error") + msg;
                                                // fall through
                                            default:
                                                if (TextUtils.isEmpty(msg)) {
                                                    msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                                                }
                                                ToastManager.show(getActivity(), msg);
                                                break;
                                        }
                                    }
                                });
                            } else {
                                // Any callback type other than YES counts as abandon: it logs the
                                // cancel event, dismisses the dialog and calls login() without
                                // touching isCancel.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("page", "deleteOpenidLogin");
                                EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", map, "ui");
                                fragment1.dismissAllowingStateLoss();
                                login();
                            }
                        }
                );
        tipsDialog.show();
    }
}
