/*
 * Shows a real-name verification dialog that collects a name and an ID number, checks them
 * locally, and reads a birth date from the ID. realNameVerify fetches the server time, rejects
 * birth dates in the future, and compares the eighteenth birthday with the server time.
 * realNameCheckResult then either authenticates at once or first shows a minor notice that must be
 * confirmed, which sets childConfirm. verifyCallback records the minor flag and tracks the result;
 * on success it reports 0 to mCallback and closes. Abandoning reports 2, and orientation or
 * multi-window changes report 1 to the login result callback and close.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The fragment is the focus listener and text watcher for both input fields and the click listener
 * for both buttons, whose clicks are handled in onNoDoubleClick.
 */
public class HGSDKVerifyFragment extends BaseFragment implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Set to true once the user confirms the minor notice and never reset here, so a minor's later
     * verify presses skip the notice and authenticate.
     */
    private boolean childConfirm = false;
    private RelativeLayout rlRoot;
    private Button btnVerify;
    private LinearLayout inputNameView;
    private LinearLayout inputIdNumberView;
    private EditText inputName;
    private EditText inputIdNumber;
    /**
     * Replaced with a new dialog on each authentication request; verifyCallback dismisses only the
     * most recent one.
     */
    private LoadingDialog loadingDialog;

    /**
     * Receives whether the eighteenth birthday has passed by server time. Adults authenticate
     * immediately. For a minor, confirming the notice only sets childConfirm, so the user must
     * press verify again to reach the last branch, which authenticates.
     */
    private void realNameCheckResult(boolean isOld18) {
        if (isOld18) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            LoginAction.getInstance().authenticate(getActivity(),
                    inputName.getText().toString(),
                    inputIdNumber.getText().toString(),
                    verifyCallback);
        } else if (!childConfirm) {
            String tipStr = HGResource.getString(getActivity(),
                    "hg_platform_real_name_child_notice");
            String playTime1 = HGResource.getString(getActivity(),
                    "hg_platform_real_name_child_notice_time1");
            String playTime2 = HGResource.getString(getActivity(),
                    "hg_platform_real_name_child_notice_time2");
            String remindGift1 = HGResource.getString(getActivity(),
                    "hg_platform_real_name_child_notice_amount1");
            String remindGift2 = HGResource.getString(getActivity(),
                    "hg_platform_real_name_child_notice_amount2");
            String tipsStrGray = HGResource.getString(getActivity(),
                    "hg_platform_real_name_child_notice_gray_text");

            // Each highlighted string must occur in tipStr, because indexOf returns -1 otherwise
            // and setSpan rejects a negative start; only the first occurrence of each is styled.
            SpannableStringBuilder style = new SpannableStringBuilder(tipStr);
            int grayIndexStart = tipStr.indexOf(tipsStrGray);
            int playTime1NoticeStart = tipStr.indexOf(playTime1);
            int playTime2NoticeStart = tipStr.indexOf(playTime2);
            int remindGift1NoticeStart = tipStr.indexOf(remindGift1);
            int remindGift2NoticeStart = tipStr.indexOf(remindGift2);
            // The secondary text is shown in gray, while the two time phrases and the two amount
            // phrases below get the accent color plus bold.
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(),
                    "color_9B9B9B")), grayIndexStart, grayIndexStart + tipsStrGray.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(),
                    "color_text_accent")), playTime1NoticeStart,
                    playTime1NoticeStart + playTime1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), playTime1NoticeStart,
                    playTime1NoticeStart + playTime1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(),
                    "color_text_accent")), playTime2NoticeStart,
                    playTime2NoticeStart + playTime2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), playTime2NoticeStart,
                    playTime2NoticeStart + playTime2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(),
                    "color_text_accent")), remindGift1NoticeStart,
                    remindGift1NoticeStart + remindGift1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), remindGift1NoticeStart,
                    remindGift1NoticeStart + remindGift1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(),
                    "color_text_accent")), remindGift2NoticeStart,
                    remindGift2NoticeStart + remindGift2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), remindGift2NoticeStart,
                    remindGift2NoticeStart + remindGift2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                    SDKConst.DialogButtonType.TIPS);
            tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                    .setConfirmButtonText(HGResource.getString(getActivity(),
                            "hg_platform_confirm"))
                    .setCancelButtonText(HGResource.getString(getActivity(),
                            "hg_platform_real_name_return_modify"))
                    .setNoticeText(style)
                    .setNoticeOnLeft()
                    .setFadingEdgeEnable(true)
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {
                            childConfirm = true;
                        }

                        // Returning to edit leaves childConfirm false, so the notice appears again
                        // on the next attempt.
                        @Override
                        public void onCancelClick() {

                        }
                    }).show();
        } else {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            LoginAction.getInstance().authenticate(getActivity(),
                    inputName.getText().toString(),
                    inputIdNumber.getText().toString(),
                    verifyCallback);
        }
    }


    /**
     * msg is parsed as JSON to read isMinor, and in the failure branches the same msg is also used
     * as toast text.
     */
    private HGSDKCallback verifyCallback = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            boolean isMinor = false;
            // If msg is not valid JSON, isMinor stays false, the user info is not updated, and the
            // tracked event reports false.
            try {
                JSONObject jsonObject = new JSONObject(msg);
                isMinor = jsonObject.optBoolean("isMinor");
                UserConfig.getInstance().getUserInfo().setMinor(isMinor);
            } catch (Throwable ignored) {
            }
            EventProperty.obtain("hg_c_authenticate_end")
                    .loginModelAndLoginType()
                    .add("is_minor", isMinor)
                    .track(true);
            // A code of 0 means success. 100000 appends msg to the network-error text, 200100
            // shows nothing, and any other code shows msg or, when msg is empty, the
            // request-failed text followed by the code.
            if (code == 0) {
                mCallback.onFragmentResult(0, null);
                // dismissAllowingStateLoss lets the dialog close even if the result arrives after
                // the host has saved its state.
                HGSDKVerifyFragment.this.dismissAllowingStateLoss();
                log("E++++++++++");
            } else if (code == 100000) {
                ToastManager.show(getActivity(),
                        HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
            } else if (code == 200100) {
                // no toast for this code
            } else {
                if (!TextUtils.isEmpty(msg)) {
                    ToastManager.show(getActivity(), msg);
                } else {
                    ToastManager.show(getActivity(),
                            HGResource.getString(getActivity(),
                                    "hg_platform_request_failed_error_code") + code);
                }
            }
        }
    };

    /**
     * Receives 0 on successful verification and 2 when the user abandons it; it must be set before
     * a successful result, because verifyCallback calls it without a null check.
     */
    private HGSDKFragmentResultCallback mCallback;

    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // This gives loadingDialog a value before any request; realNameCheckResult still creates
        // its own dialog for each request.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Turns off the window dim so that the root layout's own background color is the
                // only shading behind the view.
                params.dimAmount = 0;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams rlRootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlRootParams);

        HGSDKVerifyView verifyView = new HGSDKVerifyView(getActivity());
        rlRoot.addView(verifyView);
        // Both buttons use this fragment as their click listener, so their presses arrive in
        // onNoDoubleClick.
        Button btnCancel = (Button) verifyView.findViewById(R.id.hg_verify_view_button_cancel);
        btnCancel.setOnClickListener(this);

        btnVerify = (Button) verifyView.findViewById(R.id.hg_verify_view_button_verify);
        btnVerify.setOnClickListener(this);

        inputNameView = (LinearLayout) verifyView.findViewById(R.id.hg_verify_view_layout_edit_name_view);
        inputIdNumberView = (LinearLayout) verifyView.findViewById(R.id.hg_verify_view_layout_edit_id_number_view);
        inputName = (EditText) verifyView.findViewById(R.id.hg_verify_view_edit_text_input_name);
        inputIdNumber = (EditText) verifyView.findViewById(R.id.hg_verify_view_edit_text_input_id_number);

        // Focus changes swap the field border between black (focused) and gray, and text changes
        // update the verify button's drawable.
        inputName.setOnFocusChangeListener(this);
        inputName.addTextChangedListener(this);
        inputIdNumber.setOnFocusChangeListener(this);
        inputIdNumber.addTextChangedListener(this);

        // Starts with the same drawable that afterTextChanged uses while input is incomplete.
        btnVerify.setBackground(null);
        btnVerify.setStateListAnimator(null);
        btnVerify.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
        return rlRoot;
    }

    @Override
    public void onNoDoubleClick(View v) {
        int id = v.getId();
        if (id == R.id.hg_verify_view_button_verify) {
            // The click is tracked before validation, so it is logged even when the input is
            // rejected.
            EventProperty.obtain("hg_c_authenticate_click")
                    .page("realName")
                    .fromPage(EventPageTracker.getLastPage())
                    .loginModelAndLoginType()
                    .track();
            realNameVerify();
        } else if (id == R.id.hg_verify_view_button_cancel) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("page", "realName");
            EventLogManager.getInstance().track("hg_ui_realName_cancel_click", map, "ui");

            // In this dialog the confirm button is labelled as cancel and does nothing here, while
            // the cancel button is labelled as confirm-out and abandons verification.
            final TipsDialog tipsDialog = new TipsDialog(getActivity(),
                    SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
            tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                    .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_abandon_verify_notice"))
                    .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"))
                    .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_confirm_out"))
                    .setClickListener(new TipsDialog.OnClickListener() {
                        @Override
                        public void onConfirmClick() {

                        }

                        @Override
                        public void onCancelClick() {
                            tipsDialog.dismiss();
                            // The fragment closes and reports 2 only when a result callback is
                            // set; otherwise only the tips dialog is dismissed.
                            if (mCallback != null) {
                                mCallback.onFragmentResult(2, null);
                                HGSDKVerifyFragment.this.dismissAllowingStateLoss();
                            }
                        }
                    });
            tipsDialog.show();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        // Only the two input fields are handled; focus changes from any other view are ignored.
        if (id == R.id.hg_verify_view_edit_text_input_name) {
            if (inputNameView != null) {
                if (hasFocus) {
                    inputNameView.setBackground(null);
                    inputNameView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputNameView));
                } else {
                    inputNameView.setBackground(null);
                    inputNameView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputNameView));
                }
            }
        } else if (id == R.id.hg_verify_view_edit_text_input_id_number) {
            if (inputIdNumberView != null) {
                if (hasFocus) {
                    inputIdNumberView.setBackground(null);
                    inputIdNumberView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputIdNumberView));
                } else {
                    inputIdNumberView.setBackground(null);
                    inputIdNumberView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputIdNumberView));
                }
            }
        }
    }

    /**
     * Validation runs in a fixed order: empty name, whitespace-only name, empty ID,
     * whitespace-only ID, then Utils.checkIdNumber. The first failure turns that field's border
     * red, shows a toast, and sends nothing; a whitespace-only ID gets the same toast as an empty
     * one.
     */
    private void realNameVerify() {
        // Clearing focus on a focused field fires onFocusChange, which sets the border to gray, so
        // any red border set afterwards is not overwritten.
        if (inputName != null) {
            inputName.clearFocus();
        }
        if (inputIdNumber != null) {
            inputIdNumber.clearFocus();
        }
        if (inputName == null
                || TextUtils.isEmpty(inputName.getText().toString())) {
            if (inputNameView != null) {
                inputNameView.setBackground(null);
                inputNameView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputNameView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_name_null"));
        } else if (TextUtils.isEmpty(inputName.getText().toString().trim())) {
            if (inputNameView != null) {
                inputNameView.setBackground(null);
                inputNameView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputNameView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_name_error"));
        } else if (inputIdNumber == null
                || TextUtils.isEmpty(inputIdNumber.getText().toString())) {
            if (inputIdNumberView != null) {
                inputIdNumberView.setBackground(null);
                inputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_null"));
        } else if (TextUtils.isEmpty(inputIdNumber.getText().toString().trim())) {
            if (inputIdNumberView != null) {
                inputIdNumberView.setBackground(null);
                inputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_null"));
        } else if (!Utils.checkIdNumber(inputIdNumber.getText().toString().trim())) {
            if (inputIdNumberView != null) {
                inputIdNumberView.setBackground(null);
                inputIdNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputIdNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_id_error"));
        } else {
            // Characters 6 through 13 of the trimmed ID are read as yyyyMMdd below; for example,
            // 20080315 gives year 2008, month 03, day 15.
            final String date = inputIdNumber.getText().toString().trim().substring(6, 14);

            // The callback does not look at code or msg; it reads the server time through
            // getServerTime, treats it as seconds, and multiplies it by 1000 to compare in
            // milliseconds.
            ServerTimeTool.getInstance().checkRequestTime(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    Calendar calendar18 = Calendar.getInstance();
                    int year18 = Integer.parseInt(date.substring(0, 4)) + 18;
                    int month18 = Integer.parseInt(date.substring(4, 6)) - 1;
                    int day18 = Integer.parseInt(date.substring(6));
                    // For 20080315 this gives 15 March 2026 at 00:00 local time. The month is
                    // zero-based, hence the -1 above, and seconds and milliseconds keep the
                    // current clock's values because set does not change them.
                    calendar18.set(year18, month18, day18, 0, 0);
                    // This calendar holds the birth date itself, which is used to reject birth
                    // dates after the current server time.
                    Calendar calendarBirth = Calendar.getInstance();
                    int birthYear = Integer.parseInt(date.substring(0, 4));
                    int birthMonth = Integer.parseInt(date.substring(4, 6)) - 1;
                    int birthDay = Integer.parseInt(date.substring(6));
                    calendarBirth.set(birthYear, birthMonth, birthDay, 0, 0);
                    // A birth date later than the server time shows the illegal-ID toast and stops
                    // without authenticating.
                    if (calendarBirth.getTimeInMillis() > Long.parseLong(ServerTimeTool.getInstance().getServerTime()) * 1000) {
                        ToastManager.show(getActivity(), HGResource.getString(
                                getActivity(), "hg_platform_real_name_input_id_illegal_notice"));
                    } else {
                        // This is non-negative when the eighteenth birthday is at or before the
                        // server time. For example, a server time in April 2026 minus 15 March
                        // 2026 is positive, so the user counts as an adult; on 14 March 2026 the
                        // result is negative.
                        long sub18stamp = Long.parseLong(ServerTimeTool.getInstance().getServerTime()) * 1000 - calendar18.getTimeInMillis();
                        boolean isOld18;
                        if (sub18stamp >= 0) {
                            isOld18 = true;
                        } else {
                            isOld18 = false;
                        }
                        realNameCheckResult(isOld18);
                    }
                }
            });
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This only changes how the verify button looks: it uses the active drawable when the name
        // is non-empty and the ID is exactly 18 characters. Pressing the button still runs the
        // full checks in realNameVerify.
        if (inputName.getText().length() > 0 && inputIdNumber.getText().length() == 18) {
            btnVerify.setBackground(null);
            btnVerify.setStateListAnimator(null);
            btnVerify.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
        } else {
            btnVerify.setBackground(null);
            btnVerify.setStateListAnimator(null);
            btnVerify.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The XOR is zero only when the new orientation equals SDKConst.mOrientation, so the
        // dialog stays open if the orientation is unchanged. Any other orientation reports 1 with
        // an empty message to the login result callback and closes the dialog.
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window mode reports 1 and closes the dialog in the same way as an
        // orientation change; leaving multi-window mode does nothing.
        if (isInMultiWindowMode) {
            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
            }
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public String onDialogPageName() {
        // This is the same page name used in this fragment's own tracking events.
        return "realName";
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        // Tracks the exposure event, including the previous page as given by EventPageTracker.
        EventProperty.obtain("hg_ui_authenticate_exposure")
                .page("realName")
                .fromPage(EventPageTracker.getLastPage())
                .loginModelAndLoginType()
                .track();
    }

}
