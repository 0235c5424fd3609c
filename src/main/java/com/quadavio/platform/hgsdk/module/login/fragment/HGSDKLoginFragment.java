/*
 * Runs the SDK login dialog and takes a user from a chosen login method through to a reported
 * result. hgsdkLoginView holds a view state: 1 is the cached-account quick login, 2 is phone plus
 * SMS code and 3 is account plus password. The one-tap and TapTap buttons lead into the same
 * chain. Every token request reports to loginResultCallBack. On code 0 that callback runs
 * queryAppOrder, which goes through mCallback when paid apps are enabled and then checkIsMinor and
 * getOauth2Code, all of which report to loginCallBack. Code 200001 there reports success to the
 * game and parent callbacks and closes the dialog. Failures go through the abandonLogin overloads,
 * which pick state 1, the one-tap fragment or state 2. Every refreshView must be followed by
 * bindView so the widget fields point at the views of the new state.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGLoadingProxy;
import com.quadavio.platform.hgsdk.callback.HGLoginProxy;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.business.NewApi;
import com.quadavio.platform.hgsdk.http.business.OnTokenByTapTapCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.AutoLoginManager;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.statuscode.StatusCodeHandler;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.AnimationManager;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.ServerTimeTool;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.NoDoubleClick;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the focus, checked-change and text listener for every input, so each
 * handler first works out which field or view state it is dealing with. Click handling comes
 * through onNoDoubleClick, and bindView wires views to it with setOnClickListener(this).
 */
public class HGSDKLoginFragment extends BaseFragment implements
    View.OnFocusChangeListener,
    CompoundButton.OnCheckedChangeListener,
    TextWatcher {

    /**
     * Request codes 0, 1 and 2, each defined from REQUEST_CODE_VERIFY so the three stay
     * consecutive.
     */
    public static final int REQUEST_CODE_VERIFY = 0;
    public static final int REQUEST_CODE_RP_VERIFY = REQUEST_CODE_VERIFY + 1;
    public static final int REQUEST_CODE_VERIFY_CANCEL = REQUEST_CODE_VERIFY + 2;

    private RelativeLayout rlRoot;
    private HGSDKLoginView hgsdkLoginView;
    private LoadingDialog loadingDialog;
    private RelativeLayout btnReturn;
    private ImageView iconPhone;
    private ImageView iconAuthCode;
    private Button btnRecentLogin;
    private Button btnAuthCodeLogin;
    private TextView btnSendAuthCode;
    private TextView recentPhoneTextView;
    private RelativeLayout cleanInputPhone;
    private EditText inputPhoneNumber;
    private EditText inputAuthCode;
    private LinearLayout bgView;
    private View btnOneLogin;
    private View btnTapLogin;
    private ImageView iconOneLogin;
    private TextView textOneLogin;
    private View btnPassLogin;
    private ImageView iconPassLogin;
    private TextView textPassLogin;
    private ImageView iconTapLogin;
    private TextView textTapLogin;
    private LinearLayout inputAuthCodeView;
    private LinearLayout inputPhoneNumberView;
    /**
     * Created with the fragment so onCreateView can fill it before passing it to the
     * HGSDKLoginView constructor; show() refills it from the UserConfig cache each time the dialog
     * reappears.
     */
    private CacheAccountListAdapter cacheAccountListAdapter = new CacheAccountListAdapter();
    private LinearLayout accountView;
    private RelativeLayout accountListView;
    private RelativeLayout cleanInputAccount;
    private Button btnPasswordLogin;
    private EditText inputAccount;
    private EditText inputPassword;
    private LinearLayout inputAccountView;
    private LinearLayout inputPasswordView;
    private ImageView iconAccount;
    private ImageView iconPassword;
    private RelativeLayout bodyView;
    private CheckBox checkAgreement;
    private TextView recentLoginNotice;
    private TextView accountListRecentLoginNotice;
    private TextView accountListRecentPhoneText;
    private TipsDialog tipsDialog;
    /**
     * Read from the "activityMode" argument, defaulting to SDKConst.LoginActivityMode.QUICK_LOGIN,
     * and handed to the HGSDKLoginView constructor.
     */
    private int activityMode;
    /**
     * Account used by the state-1 auto-login button. bindView sets it to the head of the cache
     * list, tapping a row in the account list replaces it, and deleting position 0 moves it to the
     * new head.
     */
    private UserConfig.CacheUserInfo recentUserInfo;
    /**
     * Whole seconds left on the send-code countdown. onTick writes it, onFinish zeroes it, and
     * bindView reads it so a rebuilt state-2 layout can show the disabled "resend" label again.
     */
    private long countdownTime = 0;
    /**
     * Set to true when the server answers 200115 and the password view is opened; cleared whenever
     * state 2 is bound.
     */
    private boolean isOneLogin = false;
    /**
     * Reset to false on every loginResultCallBack result and in onCreateView; set to true once the
     * agreement-update fragment has been opened from loginCallBack 200109.
     */
    private boolean isOpenAgreement = false;
    /**
     * Reset on every loginResultCallBack result; set to true when the verify fragment reports
     * success (request code 0) to ResultCallbackHGSDK.
     */
    private boolean isOpenVerify = false;
    /**
     * Comes from the "has_return" argument. When true, the return button closes this dialog and
     * reports 1 to mFragmentResultCallback instead of stepping back between view states.
     */
    private boolean hasReturn = false;
    /**
     * Parent-supplied listener. It gets 1 when this dialog hands control back (return button, or
     * one-tap view already open) and 0 after a successful login.
     */
    private HGSDKFragmentResultCallback mFragmentResultCallback;
    /**
     * Send-code countdown, built in onCreateView and started only by sendAuthCodeCountDown.
     * onDestroy finishes, cancels and drops it.
     */
    private CountDownTimerTool.CountDownTimerUtils loginCountDownTimer;
    /**
     * Background Timer that recolours the one-tap label once a second while state 2 is bound.
     * startCheckTokenResult replaces it, and stopCheckTokenResult and onDestroy cancel it.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set when the password view is opened from state 2. It makes the return button step back to
     * state 2 even when hasReturn would otherwise close the dialog; it is cleared on that step
     * back.
     */
    private boolean isClickPassLogin = false;

    /**
     * Gives the game's login callback the same cancel result (1, empty message) that the cancel
     * button sends, for a dialog that ends without going through a normal exit.
     */
    @Override
    protected void notifyGameCallBackIfUnexpectedFinish() {
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * One watcher serves every EditText, so it branches on the view state rather than on the field
     * that changed. In state 2 the phone clear button shows only while the phone field has focus
     * and text, and the auth-code button turns to the ready drawable when checkPhoneAuthCodeStatus
     * passes. For example, 11 phone digits, a 6-digit code and a ticked agreement give the ready
     * drawable. State 3 does the same with the account field and checkAccountStatus.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (hgsdkLoginView.getViewState() == 2) {
            if (inputPhoneNumber != null && inputPhoneNumber.hasFocus() && inputPhoneNumber.getText().length() > 0) {
                if (cleanInputPhone != null) {
                    cleanInputPhone.setVisibility(View.VISIBLE);
                }
            } else {
                if (cleanInputPhone != null) {
                    cleanInputPhone.setVisibility(View.INVISIBLE);
                }
            }
            if (checkPhoneAuthCodeStatus()) {
                btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
            } else {
                btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
            }
        } else if (hgsdkLoginView.getViewState() == 3) {
            if (inputAccount != null && inputAccount.hasFocus() && inputAccount.getText().length() > 0) {
                if (cleanInputAccount != null) {
                    cleanInputAccount.setVisibility(View.VISIBLE);
                }
            } else {
                if (cleanInputAccount != null) {
                    cleanInputAccount.setVisibility(View.INVISIBLE);
                }
            }
            if (checkAccountStatus()) {
                btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
            } else {
                btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
            }
        }
    }

    /**
     * Only the agreement box is handled. Ticking it swaps in the selected drawable and re-tests
     * the current form. Unticking it always resets the login button to its default drawable,
     * because both status checks require the box to be ticked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.hg_login_view_check_box_check_agreement) {
            if (isChecked) {
                buttonView.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_radio_sel"));
                if (hgsdkLoginView.getViewState() == 2 && checkPhoneAuthCodeStatus()) {
                    btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                } else if (hgsdkLoginView.getViewState() == 3 && checkAccountStatus()) {
                    btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                }
            } else {
                buttonView.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_radio_default"));
                if (hgsdkLoginView.getViewState() == 2) {
                    btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                } else if (hgsdkLoginView.getViewState() == 3) {
                    btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                }
            }

        }
    }

    /**
     * Visual readiness only: phone text length of at least 11, auth code length of exactly 6, and
     * agreement ticked. For example, a 5-character code gives false. authCodeLogin repeats
     * stricter checks (trim, Utils.isPhoneNum) before sending anything.
     */
    private boolean checkPhoneAuthCodeStatus() {
        return inputPhoneNumber != null && inputPhoneNumber.getText().length() >= 11
            && inputAuthCode != null && inputAuthCode.getText().length() == 6
            && checkAgreement != null && checkAgreement.isChecked();
    }

    /**
     * Both fields just need to be non-empty, so a password of spaces counts as ready here;
     * passwordLogin rejects it after trimming.
     */
    private boolean checkAccountStatus() {
        return inputAccount != null && inputAccount.getText().length() != 0
            && inputPassword != null && inputPassword.getText().length() != 0
            && checkAgreement != null && checkAgreement.isChecked();
    }

    /**
     * Cancels any earlier timer before creating a new one, so at most one poll runs at a time. The
     * task fires at once and then every 1000 ms on the Timer's own thread, and it posts each
     * colour change to the UI thread with runOnUiThread. A detached fragment (getActivity() null)
     * skips the update.
     */
    private void startCheckTokenResult() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Same test that tryOneLogin uses as its gate, so the label is in the accent
                // colour exactly when tapping it would open the one-tap fragment rather than show
                // the "unavailable" toast.
                if (!TextUtils.isEmpty(SDKConst.sPhone) && OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                    if (textOneLogin != null) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textOneLogin.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
                                }
                            });
                        }
                    }
                } else {
                    if (textOneLogin != null) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textOneLogin.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                                }
                            });
                        }
                    }
                }
            }
        };
        // The icon alpha set in bindView is not refreshed here; the poll only changes the text
        // colour.
        timer = new Timer();
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Stops the one-tap label poll. Called when state 1 or 3 is bound, where that label is not
     * part of the layout.
     */
    private void stopCheckTokenResult() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
    }

    /**
     * Logs in as recentUserInfo. getBasic takes no token argument, so the cached token and device
     * token are written into UserConfig first and the shared loginResultCallBack handles the
     * outcome. The status pair (2, 0) is the same one onDialogPageResume records for view state 1.
     */
    private void autoLogin() {
        LoginStatus.INSTANCE.updateStatus(2, 0);
        UserConfig.getInstance().setToken(recentUserInfo.getToken());
        UserConfig.getInstance().setDeviceToken(recentUserInfo.getDeviceToken());
        showLoading();
        EventProperty eventProperty = EventProperty.obtain("")
            .page(EventPageTracker.getCurrentPage())
            .fromPage(EventPageTracker.getLastPage());
        LoginAction.getInstance().getBasic(getActivity(),
            eventProperty,
            loginResultCallBack);
    }


    /**
     * The XOR test in the existing comment is zero exactly when both orientations are equal; for
     * example 1 ^ 1 = 0, while 1 ^ 2 = 3 falls through to the cancel path.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log("onConfigurationChanged++++++onConfigurationChanged++++++");
        log("newConfig.orientation++++++++" + newConfig.orientation);

        // Past this check (the orientation changed), login is reported as cancelled (result 1) and
        // the dialog is dismissed.
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
        }
        dismissAllowingStateLoss();
    }

    /**
     * If the base class reports the dialog as hidden, for instance because one-tap or another
     * fragment was opened after hide(), hide() is called again so the resume does not bring the
     * login card back on top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isHide()) {
            hide();
        }
    }

    /**
     * Looks up the widgets of the layout for the current view state and attaches this fragment's
     * listeners to them. Callers run it straight after every hgsdkLoginView.refreshView, so the
     * fields always refer to views of the visible state. It also sizes bgView through
     * refreshBgView and starts or stops the one-tap poll.
     */
    private void bindView() {
        LinkedList<UserConfig.CacheUserInfo> userInfos = UserConfig.getInstance().getCacheUserInfos();
        int viewState = hgsdkLoginView.getViewState();
        // State 1 needs at least one cached account, because case 1 calls getFirst, which throws
        // NoSuchElementException on an empty LinkedList. With an empty cache the view is switched
        // to state 2 before the switch runs.
        if (hgsdkLoginView.getViewState() == 1 && userInfos.isEmpty()) {
            hgsdkLoginView.refreshView(2);
            viewState = 2;
        }
        switch (viewState) {
            case 1:
                // The head of the cache list becomes the account shown and used by autoLogin;
                // picking another row from the list replaces it later.
                recentUserInfo = userInfos.getFirst();
                btnReturn.setVisibility(View.INVISIBLE);
                recentPhoneTextView = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_recent_account);
                recentPhoneTextView.setText(recentUserInfo.getPhone());
                btnRecentLogin = (Button) hgsdkLoginView.findViewById(R.id.hg_login_view_button_auto_login);
                btnRecentLogin.setOnClickListener(this);
                hgsdkLoginView.findViewById(R.id.hg_login_view_button_other_login).setOnClickListener(this);
                hgsdkLoginView.findViewById(R.id.hg_login_view_button_account_list).setOnClickListener(this);
                hgsdkLoginView.findViewById(R.id.hg_login_view_button_account_list_dismiss).setOnClickListener(this);
                accountView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_auto_login_view);
                accountListView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_account_list_view);
                accountListView.setOnClickListener(this);
                accountListRecentPhoneText = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_account_list_recent_text);
                accountListRecentLoginNotice = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_account_list_recent_login_notice);
                recentLoginNotice = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_recent_login_notice);

                bodyView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_auto_login_view_background);
                // State 1 has no one-tap label, so the poll from a previous state-2 bind is
                // stopped.
                stopCheckTokenResult();
                // State 1 gets the fixed-aspect card size; states 2 and 3 pass 2 and get a
                // wrap-content height.
                refreshBgView(1);
                break;

            case 2:
                isOneLogin = false;
                // The return button shows when the caller asked for one or when cached accounts
                // exist for it to go back to state 1; with neither it is hidden.
                if (hasReturn) {
                    btnReturn.setVisibility(View.VISIBLE);
                } else {
                    if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
                        btnReturn.setVisibility(View.VISIBLE);
                    } else {
                        btnReturn.setVisibility(View.INVISIBLE);
                    }
                }
                btnOneLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_button_one_login);
                iconOneLogin = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_icon_one_login);
                textOneLogin = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_one_login);
                // Some layouts have no separate label for the one-tap button; the button itself is
                // then a TextView and is used as the label, so textOneLogin is never null below.
                if (textOneLogin == null && btnOneLogin instanceof TextView) {
                    textOneLogin = (TextView) btnOneLogin;
                }
                // Starting look of the one-tap entry: full alpha and accent text when the
                // pre-fetched token is valid, 0.3 alpha and grey text when it is not. The poll
                // started at the end of this case keeps the text colour current afterwards.
                if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                    if (iconOneLogin != null) {
                        iconOneLogin.setAlpha(1f);
                    }
                    textOneLogin.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
                } else {
                    if (iconOneLogin != null) {
                        iconOneLogin.setAlpha(0.3f);
                    }
                    textOneLogin.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                }
                btnOneLogin.setOnClickListener(this);

                btnTapLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_button_tap_login);
                iconTapLogin = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_icon_tap_login);
                textTapLogin = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_tap_login);
                // The TapTap and password entries are optional in the layout, so they get a click
                // listener only when present.
                if (btnTapLogin != null) {
                    btnTapLogin.setOnClickListener(this);
                }

                btnPassLogin = hgsdkLoginView.findViewById(R.id.hg_login_view_button_use_password_login);
                iconPassLogin = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_icon_use_password_login);
                textPassLogin = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_use_password_login);
                if (btnPassLogin != null) {
                    btnPassLogin.setOnClickListener(this);
                }

                btnAuthCodeLogin = (Button) hgsdkLoginView.findViewById(R.id.hg_login_view_button_auth_login);
                btnAuthCodeLogin.setOnClickListener(this);
                btnSendAuthCode = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_button_send_auth_code);
                btnSendAuthCode.setOnClickListener(this);
                // Puts the running countdown back on a freshly bound button. For example,
                // countdownTime 42 gives "42" followed by the resend string, greyed and disabled
                // until onFinish restores it.
                if (countdownTime > 0) {
                    btnSendAuthCode.setEnabled(false);
                    String message = HGResource.getString(getActivity(), "hg_platform_resend_count_down");
                    btnSendAuthCode.setText(countdownTime + message);
                    btnSendAuthCode.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
                }

                inputAuthCodeView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_auth_code_view);
                inputPhoneNumberView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_phone_view);
                inputPhoneNumber = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_phone_number);
                inputPhoneNumber.setOnFocusChangeListener(this);
                inputPhoneNumber.addTextChangedListener(this);
                inputAuthCode = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_auth_code);
                inputAuthCode.setOnFocusChangeListener(this);
                inputAuthCode.addTextChangedListener(this);
                checkAgreement = (CheckBox) hgsdkLoginView.findViewById(R.id.hg_login_view_check_box_check_agreement);
                checkAgreement.setOnCheckedChangeListener(this);
                // Agreement text is built with the "login" tag here and the "password" tag in
                // state 3, and gets a MovementMethod so links in it respond to taps.
                TextView agreementTextView = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_user_agreement);
                agreementTextView.setText(Utils.getAgreementClick(HGResource.getString(getActivity(), "hg_platform_read_agreement"),
                    getActivity(), false, "login"));
                agreementTextView.setMovementMethod(new MovementMethod());
                // Every bind of state 2 starts with the agreement unticked. Because the listener
                // is already attached, unticking a previously ticked box runs onCheckedChanged,
                // which resets the box and button drawables.
                checkAgreement.setChecked(false);

                iconPhone = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_phone);
                iconAuthCode = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_auth_code);
                cleanInputPhone = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_clean_input_phone);
                cleanInputPhone.setOnClickListener(this);
                // Hidden until the phone field has focus and text, as afterTextChanged and
                // onFocusChange decide.
                cleanInputPhone.setVisibility(View.INVISIBLE);
                bodyView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_auth_code_login_view_background);

                startCheckTokenResult();
                refreshBgView(2);
                break;
            case 3:
                // State 3 is always reached from another state, so its return button is always
                // shown.
                btnReturn.setVisibility(View.VISIBLE);


                btnPasswordLogin = (Button) hgsdkLoginView.findViewById(R.id.hg_login_view_button_password_login);
                btnPasswordLogin.setOnClickListener(this);

                inputAccountView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_account_view);
                inputPasswordView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_edit_password_view);
                inputAccount = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_account);
                inputAccount.setOnFocusChangeListener(this);
                inputAccount.addTextChangedListener(this);
                inputPassword = (EditText) hgsdkLoginView.findViewById(R.id.hg_login_view_edit_text_input_password);
                inputPassword.setOnFocusChangeListener(this);
                inputPassword.addTextChangedListener(this);
                checkAgreement = (CheckBox) hgsdkLoginView.findViewById(R.id.hg_login_view_check_box_check_agreement);
                checkAgreement.setOnCheckedChangeListener(this);
                TextView passAgreementTextView = (TextView) hgsdkLoginView.findViewById(R.id.hg_login_view_text_view_user_agreement);
                passAgreementTextView.setText(Utils.getAgreementClick(HGResource.getString(getActivity(), "hg_platform_read_agreement"),
                    getActivity(), false, "password"));
                passAgreementTextView.setMovementMethod(new MovementMethod());

                iconAccount = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_account);
                iconPassword = (ImageView) hgsdkLoginView.findViewById(R.id.hg_login_view_image_view_icon_edit_password);
                // The agreement box is reset to unticked here as well, after the listener is
                // attached, as in state 2.
                checkAgreement.setChecked(false);
                cleanInputAccount = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_clean_input_account);
                cleanInputAccount.setOnClickListener(this);
                cleanInputAccount.setVisibility(View.INVISIBLE);
                bodyView = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_password_login_view_background);

                stopCheckTokenResult();
                // Password view uses the same wrap-content card sizing as state 2.
                refreshBgView(2);
                break;

            default:
                break;
        }
        // A rebind cancels the shared send-code countdown only when none is running. While one
        // runs, countdownTime keeps its last value, which is what state 2 reads to restore the
        // disabled label.
        if (loginCountDownTimer != null && countdownTime <= 0) {
            loginCountDownTimer.onFinish();
            loginCountDownTimer.cancel();
        }
    }

    /**
     * Checks the phone length (at least 11) and the agreement, then requests a code with type 2.
     * On code 0 the response text goes to sendAuthCodeCountDown, which starts the countdown only
     * if its JSON status is 0. Network code 100000 appends msg to the network-error text. Other
     * codes read msg as {"body":"<json>"} and show the inner "msg" when both "msg" and "status"
     * are present, e.g. body {"msg":"x","status":3} shows "x". Otherwise the generic text plus the
     * code is shown. Code 200100 shows no toast.
     */
    private void sendPhoneCode() {
        if (inputPhoneNumber != null) {
            // Clearing focus first runs onFocusChange, which sets the grey frame. Only after that
            // can the red error frame below be applied without being overwritten.
            inputPhoneNumber.clearFocus();
        }
        if (inputPhoneNumber == null || inputPhoneNumber.getText().length() < 11) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_illegal_phone_number"));
            return;
        }

        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }

        // The loading dialog stays up for the request; the callback hides it before it looks at
        // the code.
        showLoading();
        LoginAction.getInstance().sendPhoneCode(getActivity(), inputPhoneNumber.getText().toString(),
            2, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    hideLoading();
                    switch (code) {
                        case 0:
                            sendAuthCodeCountDown(msg);
                            break;
                        case 100000:
                            ToastManager.show(getActivity(),
                                HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                            break;
                        default:
                            String errorMsg;
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                JSONObject msgBody = new JSONObject(jsonObject.getString("body"));
                                if (msgBody.has("msg") && msgBody.has("status")) {
                                    errorMsg = msgBody.getString("msg");
                                } else {
                                    errorMsg = HGResource.getString(getActivity(),
                                        "hg_platform_request_failed_error_code") + code;
                                }
                            } catch (JSONException e) {
                                errorMsg = HGResource.getString(getActivity(),
                                    "hg_platform_request_failed_error_code") + code;
                            }
                            if (code != 200100) {
                                ToastManager.show(getActivity(), errorMsg);
                            }
                            break;
                    }

                }
            });
    }

    /**
     * Checks in a fixed order, and the first failure marks its field with the red frame, toasts
     * and returns. The phone must not be empty, must not be blank after trim, and must pass
     * Utils.isPhoneNum. The code must not be empty, must not be blank, and must be at least 6
     * characters after trim. Then the agreement must be ticked. The texts are sent as typed to
     * tokenByPhoneCode, and the result goes to loginResultCallBack.
     */
    private void authCodeLogin() {
        if (inputPhoneNumber != null) {
            inputPhoneNumber.clearFocus();
        }
        if (inputAuthCode != null) {
            inputAuthCode.clearFocus();
        }
        if (inputPhoneNumber == null || TextUtils.isEmpty(inputPhoneNumber.getText().toString())) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null"));
            return;
        } else if (TextUtils.isEmpty(inputPhoneNumber.getText().toString().trim())) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_null"));
            return;
        } else if (!Utils.isPhoneNum(inputPhoneNumber.getText().toString().trim())) {
            if (inputPhoneNumberView != null) {
                inputPhoneNumberView.setBackground(null);
                inputPhoneNumberView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_phone_num_error"));
            return;
        }

        if (inputAuthCode == null || TextUtils.isEmpty(inputAuthCode.getText().toString())) {
            if (inputAuthCodeView != null) {
                inputAuthCodeView.setBackground(null);
                inputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        } else if (TextUtils.isEmpty(inputAuthCode.getText().toString().trim())) {
            if (inputAuthCodeView != null) {
                inputAuthCodeView.setBackground(null);
                inputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_null"));
            return;
        } else if (inputAuthCode.getText().toString().trim().length() < 6) {
            if (inputAuthCodeView != null) {
                inputAuthCodeView.setBackground(null);
                inputAuthCodeView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPhoneNumberView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_auth_code_error"));
            return;
        }

        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }
        showLoading();
        LoginAction.getInstance().tokenByPhoneCode(getActivity(), inputPhoneNumber.getText().toString(),
            inputAuthCode.getText().toString(), loginResultCallBack);
    }

    /**
     * Password counterpart of authCodeLogin. Each field is rejected when empty or blank after
     * trim, the agreement is required, and the texts as typed go to tokenByPhonePassword with the
     * result sent to loginResultCallBack. Unlike the phone path, neither the account nor the
     * password format is checked here.
     */
    private void passwordLogin() {
        if (inputAccount != null) {
            inputAccount.clearFocus();
        }
        if (inputPassword != null) {
            inputPassword.clearFocus();
        }
        if (inputAccount == null || TextUtils.isEmpty(inputAccount.getText().toString())) {
            if (inputAccountView != null) {
                inputAccountView.setBackground(null);
                inputAccountView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputAccountView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_null"));
            return;
        } else if (TextUtils.isEmpty(inputAccount.getText().toString().trim())) {
            if (inputAccountView != null) {
                inputAccountView.setBackground(null);
                inputAccountView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputAccountView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_error"));
            return;
        }

        if (inputPassword == null || TextUtils.isEmpty(inputPassword.getText().toString())) {
            if (inputPasswordView != null) {
                inputPasswordView.setBackground(null);
                inputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_pass_null"));
            return;
        } else if (TextUtils.isEmpty(inputPassword.getText().toString().trim())) {
            if (inputPasswordView != null) {
                inputPasswordView.setBackground(null);
                inputPasswordView.setBackground(ViewHelper.whiteShapeRedStrokeDrawable(getActivity(), inputPasswordView));
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_toast_account_pass_error"));
            return;
        }

        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }
        showLoading();
        LoginAction.getInstance().tokenByPhonePassword(getActivity(), inputAccount.getText().toString(),
            inputPassword.getText().toString(), loginResultCallBack);
    }

    /**
     * TapTap login, gated on the agreement. Any earlier TapTap session is logged out first, so
     * loginWithScopes asks again for the "public_profile" scope. Cancel and failure only toast and
     * track an end event. On success the access token's kid and macKey go into a {type:1, kid,
     * macKey} object, which is Base64 encoded and exchanged through NewApi.tokenByTapTapLogin.
     */
    private void taptapLogin() {
        if (checkAgreement == null || !checkAgreement.isChecked()) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
            checkAgreement.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
            return;
        }
        EventProperty.obtain("c_login_thirdParty_start").
            thirdPartyType("taptap")
            .track();
        TapTapLogin.logout();
        TapTapLogin.loginWithScopes(getActivity(), new String[]{"public_profile"},
            new TapTapCallback<TapTapAccount>() {
                @Override
                public void onCancel() {
                    EventProperty.obtain("c_login_thirdParty_end")
                        .thirdPartyType("taptap")
                        .channelMsg("user cancel")
                        .track();
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_taptap_cancel"));
                }

                @Override
                public void onFail(TapTapException exception) {
                    EventProperty.obtain("c_login_thirdParty_end")
                        .thirdPartyType("taptap")
                        .channelMsg(exception.getMessage())
                        .track();
                    ULog.d("[TapLogin] login exception: " + exception.getMessage());
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_taptap_failed"));
                }

                @Override
                public void onSuccess(TapTapAccount profile) {
                    EventProperty.obtain("c_login_thirdParty_end")
                        .thirdPartyType("taptap")
                        .channelMsg("success")
                        .track();
                    String accessTokenBase64 = "";
                    try {
                        JSONObject authToken = new JSONObject();
                        authToken.put("type", 1);
                        authToken.put("kid", profile.getAccessToken().getKid());
                        authToken.put("macKey", profile.getAccessToken().getMacKey());
                        ULog.d("[TapLogin] login success");
                        // org.json on Android writes "/" as "\/" in toString(); removing the
                        // backslashes turns those escapes back into plain slashes before encoding.
                        String accessToken = authToken.toString().replaceAll("\\\\", "");
                        // NO_WRAP keeps the Base64 text on one line, with no newline characters
                        // inside the posted token.
                        accessTokenBase64 = Base64.encodeToString(accessToken.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    } catch (JSONException e) {
                        ULog.e("[TapLogin] get token exception: " + e.getMessage());
                    }
                    showLoading();
                    // If building the JSON failed, the exchange still runs, with accessTokenBase64
                    // left at its initial value.
                    NewApi.tokenByTapTapLogin(getActivity(), accessTokenBase64, new OnTokenByTapTapCallback() {
                        @Override
                        public void onFail(int code, String message) {
                            hideLoading();
                            if (message != null && !message.isEmpty()) {
                                ToastManager.show(getActivity(), message);
                            } else {
                                ToastManager.show(getActivity(), HGResource.getString(getActivity(),
                                    "hg_platform_request_failed_error_code") + code);
                            }
                        }

                        @Override
                        public void onNeedBindPhone(String ticket) {
                            hideLoading();
                            showTapTapBindPhoneDialog(ticket);
                        }

                        @Override
                        public void onSuccess() {
                            hideLoading();
                            EventProperty eventProperty = EventProperty.obtain("")
                                .page(EventPageTracker.getCurrentPage())
                                .fromPage(EventPageTracker.getLastPage());
                            // Status pair (1, 5) marks the TapTap method before getBasic loads the
                            // account, the same pair the bind-phone success path records.
                            LoginStatus.INSTANCE.updateStatus(1, 5);
                            LoginAction.getInstance().getBasic(getActivity(),
                                eventProperty,
                                loginResultCallBack);
                        }
                    });
                }
            });
    }

    /**
     * Hides the login card and opens the bind-phone fragment with the ticket as its "ticket"
     * argument. Result 1 means the user left without binding, and the card is shown again. Any
     * other result is treated as a bound account and continues with getBasic into
     * loginResultCallBack under status (1, 5).
     */
    private void showTapTapBindPhoneDialog(String ticket) {
        if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
            bgView.clearAnimation();
            bgView.setVisibility(View.INVISIBLE);
        }
        HGSDKBindPhoneFragment hgSdkBindPhoneFragment = new HGSDKBindPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        hgSdkBindPhoneFragment.setArguments(bundle);
        hgSdkBindPhoneFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int requestCode, Bundle result) {
                if (requestCode == 1) {
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                } else {
                    EventProperty eventProperty = EventProperty.obtain("")
                        .page(EventPageTracker.getCurrentPage())
                        .fromPage(EventPageTracker.getLastPage());
                    LoginStatus.INSTANCE.updateStatus(1, 5);
                    LoginAction.getInstance().getBasic(getActivity(),
                        eventProperty,
                        loginResultCallBack);
                }
            }
        });
        Utils.showAndroidPackageFragment(getActivity(), hgSdkBindPhoneFragment, "bind_phone_fragment");
    }

    /**
     * Opens the one-tap login only when the pre-fetched token is valid and SDKConst.sPhone is set;
     * otherwise it shows the "unavailable" toast. With hasReturn, an already open one-tap view
     * gets control back through mFragmentResultCallback(1) and this dialog dismisses itself; if
     * none is open, a new one-tap fragment is opened. Without hasReturn, this dialog hides and
     * animates out first. In each opened case, one-tap result 1 brings the card back and any other
     * result dismisses and closes this dialog.
     */
    private void tryOneLogin() {
        if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
            // Marks that this dialog handed over to one-tap; the default branch of
            // loginResultCallBack checks this flag to choose abandonLogin(msg) over a plain toast.
            isAutoOneLogin = true;
            if (hasReturn) {
                if (SDKConst.isOneLoginViewShow) {
                    log("ASSA+++++++++++++");
                    if (mFragmentResultCallback != null) {
                        mFragmentResultCallback.onFragmentResult(1, null);
                    }
                    dismissAllowingStateLoss();
                } else {
                    Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int requestCode, Bundle result) {
                            if (requestCode == 1) {
                                show();
                                bgView.setVisibility(View.VISIBLE);
                                bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                            } else {
                                dismissAllowingStateLoss();
                                close();
                            }
                        }
                    });
                }
            } else {
                hide();
                bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                bgView.setVisibility(View.INVISIBLE);
                Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle result) {
                        if (requestCode == 1) {
                            show();
                            bgView.setVisibility(View.VISIBLE);
                            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                        } else {
                            dismissAllowingStateLoss();
                            close();
                        }
                    }
                });
            }
        } else {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_one_login_is_unavailable"));
        }
    }

    /**
     * Creates the dialog on first use and shows it only if it is not already showing, so nested
     * calls do not stack dialogs; hideLoading is the matching call.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShow()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call before any loading was shown, or after onDestroy has set the dialog to null.
     */
    private void hideLoading() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShow()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Focus styling per field. Gaining focus gives the black frame and the selected icon, and for
     * the phone and account fields the clear button when they already hold text. Losing focus
     * gives the grey frame and the default icon, hides the clear button, and re-tests the form so
     * the login button drawable matches the final text. Each branch does nothing until its frame
     * layout has been bound.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int viewId = v.getId();
        if (viewId == R.id.hg_login_view_edit_text_input_phone_number) {
            if (inputPhoneNumberView != null) {
                if (hasFocus) {
                    if (inputPhoneNumber != null && inputPhoneNumber.getText().length() > 0) {
                        if (cleanInputPhone != null) {
                            cleanInputPhone.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cleanInputPhone != null) {
                            cleanInputPhone.setVisibility(View.INVISIBLE);
                        }
                    }
                    iconPhone.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_sel"));
                    inputPhoneNumberView.setBackground(null);
                    inputPhoneNumberView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputPhoneNumberView));
                } else {
                    if (cleanInputPhone != null) {
                        cleanInputPhone.setVisibility(View.INVISIBLE);
                    }
                    iconPhone.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_default"));
                    inputPhoneNumberView.setBackground(null);
                    inputPhoneNumberView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputPhoneNumberView));

                    if (checkPhoneAuthCodeStatus()) {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        } else if (viewId == R.id.hg_login_view_edit_text_input_account) {
            if (inputAccountView != null) {
                if (hasFocus) {
                    if (inputAccount != null && inputAccount.getText().length() > 0) {
                        if (cleanInputAccount != null) {
                            cleanInputAccount.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (cleanInputAccount != null) {
                            cleanInputAccount.setVisibility(View.INVISIBLE);
                        }
                    }
                    iconAccount.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_sel"));
                    inputAccountView.setBackground(null);
                    inputAccountView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputAccountView));
                } else {
                    if (cleanInputAccount != null) {
                        cleanInputAccount.setVisibility(View.INVISIBLE);
                    }
                    iconAccount.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_user_default"));
                    inputAccountView.setBackground(null);
                    inputAccountView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputAccountView));

                    if (checkAccountStatus()) {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        } else if (viewId == R.id.hg_login_view_edit_text_input_auth_code) {
            // The auth-code and password fields have no clear button, so only the icon, the frame
            // and, on blur, the login button are updated.
            if (inputAuthCodeView != null) {
                if (hasFocus) {
                    iconAuthCode.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_sel"));
                    inputAuthCodeView.setBackground(null);
                    inputAuthCodeView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputPhoneNumberView));
                } else {
                    iconAuthCode.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_default"));
                    inputAuthCodeView.setBackground(null);
                    inputAuthCodeView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputPhoneNumberView));

                    if (checkPhoneAuthCodeStatus()) {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnAuthCodeLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        } else if (viewId == R.id.hg_login_view_edit_text_input_password) {
            if (inputPasswordView != null) {
                if (hasFocus) {
                    iconPassword.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_sel"));
                    inputPasswordView.setBackground(null);
                    inputPasswordView.setBackground(ViewHelper.whiteShapeBlackStrokeDrawable(getActivity(), inputPasswordView));
                } else {
                    iconPassword.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_password_default"));
                    inputPasswordView.setBackground(null);
                    inputPasswordView.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(getActivity(), inputPasswordView));

                    if (checkAccountStatus()) {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_icon_btn_black_ok"));
                    } else {
                        btnPasswordLogin.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_btn_confirm"));
                    }
                }
            }
        }

    }

    /**
     * Each time the dialog is shown again the account list is refilled from UserConfig, so
     * accounts removed or added while it was hidden (for instance on a 200101 token error) appear
     * correctly.
     */
    @Override
    public void show() {
        super.show();
        if (cacheAccountListAdapter != null) {
            cacheAccountListAdapter.setData(UserConfig.getInstance().getCacheUserInfos());
            cacheAccountListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the dialog in a set order. It clears SDKConst.isBasic, turns off window dimming,
     * creates the root layout and countdown, starts the one-tap token pre-fetch, reads the
     * arguments, builds the login view with the filled adapter, and wires the return and cancel
     * buttons. Only then does it call bindView, which needs btnReturn and bgView to be set. It
     * then hides the dialog and either waits for a config reload or shows the card at once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        SDKConst.isBasic = false;
        //背景变化
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A dimAmount of 0 switches off the window's own dim; the backdrop comes only from
                // rlRoot's color_66000000 background.
                layoutParams.dimAmount = 0.0f;
                window.setAttributes(layoutParams);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rootParams);

        isOpenAgreement = false;
        // The countdown runs for 60050 ms and ticks every 1000 ms. onTick turns the remaining
        // milliseconds into whole seconds by integer division, e.g. 60050 / 1000 = 60 and 59990 /
        // 1000 = 59.
        loginCountDownTimer = new CountDownTimerTool.CountDownTimerUtils(60050L, 1000L,
            loginCountDownTimerCallback);
        Bundle bundle = getArguments();
        // The token pre-fetch starts on every open, so availability can change while the dialog is
        // up. The state-2 poll and the gates in tryOneLogin and the other-login button re-check it
        // at the moment of use.
        OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
        if (bundle != null) {
            activityMode = bundle.getInt("activityMode", SDKConst.LoginActivityMode.QUICK_LOGIN);
            hasReturn = bundle.getBoolean("has_return");
        }
        cacheAccountListAdapter.setData(UserConfig.getInstance().getCacheUserInfos());
        hgsdkLoginView = new HGSDKLoginView(getActivity(), this, activityMode, cacheAccountListAdapter);
        if (dialog != null) {
            // Any touch on the window's decor view closes an open account list. Returning true
            // consumes the touch there.
            dialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (accountListView != null && accountListView.getVisibility() != View.INVISIBLE) {
                        dismissAccountList();
                    }
                    return true;
                }
            });
        }

        GT4VerifyManager.getInstance().init(getActivity());

        btnReturn = (RelativeLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_button_return);
        btnReturn.setOnClickListener(this);
        btnReturn.setVisibility(View.INVISIBLE);
        // The return button starts hidden and is shown at once when the caller asked for one;
        // bindView may change its visibility again for the initial state.
        if (hasReturn) {
            btnReturn.setVisibility(View.VISIBLE);
        }
        hgsdkLoginView.findViewById(R.id.hg_login_view_button_cancel).setOnClickListener(this);

        bgView = (LinearLayout) hgsdkLoginView.findViewById(R.id.hg_login_view_layout_background_view);

        bindView();

        hide();

        // When the server config must be reloaded, the card stays invisible behind the loading
        // dialog and is shown from the callback whatever result code reloadConfig reports.
        if (ServerTimeTool.getInstance().needReloadConfig()) {
            bgView.setVisibility(View.INVISIBLE);
            showLoading();
            LoginAction.getInstance().reloadConfig(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    hideLoading();
                    show();
                    bgView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            show();
            bgView.setVisibility(View.VISIBLE);

        }

        rlRoot.addView(hgsdkLoginView);
        return rlRoot;
    }

    /**
     * Entering multi-window mode reports a cancel (1) to the game and dismisses the dialog;
     * leaving multi-window mode does nothing here.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Click dispatch by view id for every view that bindView or onCreateView wired to this
     * fragment.
     */
    @Override
    public void onNoDoubleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.hg_login_view_button_return) {
            // Return closes the dialog only when the caller asked for a return button and the
            // password view was not opened from here. Otherwise it steps back one state: 2 goes to
            // 1 if cached accounts exist, 3 goes to 2, and in state 2 with no cache it rebinds
            // state 2 where it is. It then rebinds and clears isClickPassLogin.
            if (hasReturn && !isClickPassLogin) {
                EventPageTracker.popPage();
                dismissAllowingStateLoss();
                if (mFragmentResultCallback != null) {
                    mFragmentResultCallback.onFragmentResult(1, null);
                }
            } else {
                if (hgsdkLoginView.getViewState() == 2
                    && !UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
                    bgView.startAnimation(AnimationManager.getInstance().getViewScaleAnimation());
                    hgsdkLoginView.refreshView(1);
                } else if (hgsdkLoginView.getViewState() == 3) {
                    hgsdkLoginView.refreshView(2);
                }
                bindView();
                bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                isClickPassLogin = false;
            }
        } else if (viewId == R.id.hg_login_view_button_auto_login) {
            autoLogin();

        } else if (viewId == R.id.hg_login_view_button_cancel) {
            // Cancel pops the page tracker, reports 1 to the game and closes the dialog.
            EventPageTracker.popPage();
            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
            }
            close();

        } else if (viewId == R.id.hg_login_view_button_other_login) {
            // "Other login" from the account screen. With hasReturn it behaves like the hasReturn
            // branch of tryOneLogin but skips its availability check. Without hasReturn it opens
            // one-tap when the pre-fetched token is valid and a phone is known, and otherwise goes
            // to the SMS-code view.
            if (hasReturn) {
                log("ASSA++++++1+++++++");
                if (SDKConst.isOneLoginViewShow) {
                    log("ASSA+++++++++++++");
                    if (mFragmentResultCallback != null) {
                        mFragmentResultCallback.onFragmentResult(1, null);
                    }
                    dismissAllowingStateLoss();
                } else {
                    Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int requestCode, Bundle result) {
                            if (requestCode == 1) {
                                show();
                                bgView.setVisibility(View.VISIBLE);
                                bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                            } else {
                                dismissAllowingStateLoss();
                                close();
                            }
                        }
                    });
                }
            } else {
                log("ASSA+++++++2++++++");
                if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
                    hide();
                    bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                    bgView.setVisibility(View.INVISIBLE);
                    isAutoOneLogin = true;
                    Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                        @Override
                        public void onFragmentResult(int requestCode, Bundle result) {
                            if (requestCode == 1) {
                                show();
                                bgView.setVisibility(View.VISIBLE);
                                bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                            } else {
                                dismissAllowingStateLoss();
                                close();
                            }
                        }
                    });
                } else {
                    hgsdkLoginView.refreshView(2);
                    if (btnReturn.getVisibility() == View.INVISIBLE) {
                        btnReturn.setVisibility(View.VISIBLE);
                    }
                    bindView();
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                }
            }
        } else if (viewId == R.id.hg_login_view_button_use_password_login) {
            // Opens the password view. The flag makes the next press of return step back to state
            // 2 instead of closing the dialog.
            hgsdkLoginView.refreshView(3);
            if (btnReturn.getVisibility() == View.INVISIBLE) {
                btnReturn.setVisibility(View.VISIBLE);
            }
            isClickPassLogin = true;
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
        } else if (viewId == R.id.hg_login_view_button_tap_login) {
            taptapLogin();
        } else if (viewId == R.id.hg_login_view_button_account_list) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("page", "quickLogin");
            EventLogManager.getInstance().track("hg_ui_quickLogin_choose_click", param, "ui");
            if (accountListView != null && accountListView.getVisibility() != View.VISIBLE) {
                // The list header shows the currently selected account, which is recentUserInfo
                // and not necessarily the head of the cache.
                accountListRecentPhoneText.setText(recentUserInfo.getPhone());
                accountListView.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.hg_login_view_button_account_list_dismiss) {
            dismissAccountList();
        } else if (viewId == R.id.hg_login_view_button_send_auth_code) {
            EventProperty.obtain("hg_c_clickPhoneCode")
                .page("login")
                .fromPage(EventPageTracker.getLastPage())
                .sendType(1)
                .track();
            sendPhoneCode();

        } else if (viewId == R.id.hg_login_view_button_auth_login) {
            // Records status (1, 1) before validation runs, so the pair is set even if
            // authCodeLogin rejects the input. onDialogPageResume records the same pair for state
            // 2.
            LoginStatus.INSTANCE.updateStatus(1, 1);
            EventProperty.obtain("hg_c_login_click")
                .page("login")
                .fromPage(EventPageTracker.getLastPage())
                .loginModelAndLoginType()
                .track();
            authCodeLogin();

        } else if (viewId == R.id.hg_login_view_button_password_login) {
            // Status (1, 2) is recorded for the password method before passwordLogin validates,
            // matching onDialogPageResume for state 3.
            LoginStatus.INSTANCE.updateStatus(1, 2);
            EventProperty.obtain("hg_c_login_click")
                .page("password")
                .fromPage(EventPageTracker.getLastPage())
                .loginModelAndLoginType()
                .track();
            passwordLogin();

        } else if (viewId == R.id.hg_login_view_button_one_login) {
            tryOneLogin();
        } else if (viewId == R.id.hg_login_view_button_clean_input_account) {
            if (inputAccount != null) {
                inputAccount.getText().clear();
            }
            cleanInputAccount.setVisibility(View.INVISIBLE);

        } else if (viewId == R.id.hg_login_view_button_clean_input_phone) {
            if (inputPhoneNumber != null) {
                inputPhoneNumber.getText().clear();
            }
            cleanInputPhone.setVisibility(View.INVISIBLE);

        } else if (viewId == R.id.hg_login_view_layout_account_list_view) {
            accountListView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Deletes one cached account. Out-of-range positions and null entries are ignored. The entry's
     * token is logged out, and whatever code comes back, the token is also removed from the local
     * cache. With accounts left, deleting position 0 makes the new head the selected account; for
     * example, deleting A from [A, B, C] selects B, while deleting C keeps the selection. With
     * none left, the list closes and the dialog moves to one-tap or to state 2.
     */
    private void deleteAccount(List<UserConfig.CacheUserInfo> cacheUserList, final int position) {
        if (cacheUserList != null && !cacheUserList.isEmpty() && position >= 0 && position < cacheUserList.size()) {
            if (!(cacheUserList.get(position) == null)) {
                final String cacheUserToken = cacheUserList.get(position).getToken();
                // The loading dialog shown by the row's confirm button is hidden as the first step
                // of this callback.
                LoginAction.getInstance().logout(getActivity(), cacheUserToken, new HGSDKCallback() {
                    @Override
                    public void result(int code, String msg) {
                        hideLoading();
                        UserConfig.getInstance().removeUserCacheByToken(getActivity(), cacheUserToken, "HGSDKLoginFragment->deleteAccount->logout");
                        final List<UserConfig.CacheUserInfo> localCacheUserList = UserConfig.getInstance().getCacheUserInfos();
                        if (!localCacheUserList.isEmpty()) {
                            if (position == 0) {
                                recentUserInfo = localCacheUserList.get(position);
                                accountListRecentPhoneText.setText(recentUserInfo.getPhone());
                            }
                            if (getActivity() != null) {
                                // The adapter update is posted to the UI thread, because this
                                // callback may run off it and notifyDataSetChanged must run on the
                                // UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cacheAccountListAdapter.setData(localCacheUserList);
                                        cacheAccountListAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            dismissAccountList();
                            if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
                                hide();
                                bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                                bgView.setVisibility(View.INVISIBLE);
                                isAutoOneLogin = true;
                                // Opened with false and no back handling; the dialog dismisses
                                // itself right after handing over, and result 0 from the one-tap
                                // fragment also dismisses it.
                                Utils.showOneLoginFragment(getActivity(), false, new HGSDKFragmentResultCallback() {
                                    @Override
                                    public void onFragmentResult(int requestCode, Bundle result) {
                                        if (requestCode == 0) {
                                            dismissAllowingStateLoss();
                                        }
                                    }
                                });
                                dismissAllowingStateLoss();
                            } else {
                                // No cached accounts and no one-tap token, so the SMS-code view is
                                // the only login screen left.
                                hgsdkLoginView.refreshView(2);
                                bindView();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Closes the account list and shows the auto-login panel with recentUserInfo's phone.
     * accountView is set only when state 1 is bound, so the panel step is skipped in the other
     * states.
     */
    private void dismissAccountList() {
        if (accountView != null) {
            recentPhoneTextView.setText(recentUserInfo.getPhone());
            accountView.setVisibility(View.VISIBLE);
        }
        if (accountListView != null && accountListView.getVisibility() != View.INVISIBLE) {
            accountListView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Rows for the cached-account list. setData clears and refills its own list, so later changes
     * to UserConfig's list are not shown until setData runs again from show() or deleteAccount.
     */
    public class CacheAccountListAdapter extends BaseAdapter {
        private List<UserConfig.CacheUserInfo> cacheUserList = new ArrayList<>();

        private void setData(List<UserConfig.CacheUserInfo> cacheUserInfos) {
            cacheUserList.clear();
            cacheUserList.addAll(cacheUserInfos);
        }

        @Override
        public int getCount() {
            return cacheUserList.size();
        }

        @Override
        public Object getItem(int i) {
            return cacheUserList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is the position, as positions are the only key this adapter uses.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // The row view comes from hgsdkLoginView. The third argument is true only for position
            // 0, the head of the cache list.
            View itemView = hgsdkLoginView.getRecentLoginItemView(cacheUserList.get(position).getPhone(),
                cacheUserList.get(position).getLastLoginTime(),
                position == 0 ? true: false);
            itemView.findViewById(R.id.hg_login_view_button_account_list_delete).setOnClickListener(new NoDoubleClick() {
                @Override
                public void onNoDoubleClick(View v) {
                    // The delete button asks for confirmation first. Confirm shows loading and
                    // calls deleteAccount with this row's position, captured when the row was
                    // built; cancel does nothing.
                    TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM,
                        false, false, 1, false)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_delete_account_text"))
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm_delete"))
                        .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick() {
                                showLoading();
                                deleteAccount(cacheUserList, position);
                            }
                        });
                    tipsDialog.show();
                }
            });
            itemView.findViewById(R.id.hg_login_view_text_view_account_list_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a row's phone selects that account for the auto-login button. The
                    // two "recent login" notices show only when the head of the list, position 0,
                    // is picked, and then the list closes.
                    recentUserInfo = cacheUserList.get(position);
                    if (recentLoginNotice != null) {
                        if (position == 0) {
                            recentLoginNotice.setVisibility(View.VISIBLE);
                        } else {
                            recentLoginNotice.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (accountListRecentLoginNotice != null) {
                        if (position == 0) {
                            accountListRecentLoginNotice.setVisibility(View.VISIBLE);
                        } else {
                            accountListRecentLoginNotice.setVisibility(View.INVISIBLE);
                        }
                    }
                    dismissAccountList();
                }
            });
            return itemView;
        }
    }

    /**
     * Sizes and centres the login card. The width is ViewHelper.getHeight(activity, 0.41f) in
     * portrait or ViewHelper.getWidth(activity, 0.41f) in landscape. State 1 then fixes height =
     * width / 1.24, e.g. a width of 620 gives (int)(620 / 1.24) = 500; other states use
     * WRAP_CONTENT. It returns early before bgView exists or when the fragment is detached,
     * because getResources() throws IllegalStateException on a detached fragment.
     */
    private void refreshBgView(int viewState) {
        if (bgView == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams;
        if (viewState == 1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(
                    ViewHelper.getHeight(getActivity(), 0.41f),
                    (int) (ViewHelper.getHeight(getActivity(), 0.41f) / 1.24));
            } else {
                layoutParams = new RelativeLayout.LayoutParams(
                    ViewHelper.getWidth(getActivity(), 0.41f),
                    (int) (ViewHelper.getWidth(getActivity(), 0.41f) / 1.24));
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(
                    ViewHelper.getHeight(getActivity(), 0.41f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(
                    ViewHelper.getWidth(getActivity(), 0.41f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setLayoutParams(layoutParams);
    }

    /**
     * Releases the dialog's timers and loading dialog before the base teardown. Calling the
     * countdown's onFinish before cancel resets countdownTime to 0 and restores the send button
     * label.
     */
    @Override
    public void onDestroy() {
        hideLoading();
        loadingDialog = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask = null;
        }
        if (loginCountDownTimer != null) {
            loginCountDownTimer.onFinish();
            loginCountDownTimer.cancel();
            loginCountDownTimer = null;
        }
        super.onDestroy();
        log("onDestroy++++++login+++++++");
    }

    /**
     * Handles the paid-app order query started by queryAppOrder. On 0, a true
     * SDKConst.PaidApp.isPaidApp goes straight to checkIsMinor. Otherwise a missing app name or
     * amount either ends a silent login with cancel (1) or falls back through abandonLogin, and
     * with both present the pay fragment opens and only its result 0 goes on to checkIsMinor.
     * Network error 100000 falls back only while SDKConst.isBasic is set; other codes toast and
     * fall back.
     */
    HGSDKCallback mCallback = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            EventProperty
                .obtain("hg_c_queryAppOrder_end")
                .loginModelAndLoginType()
                .add("paid_app", SDKConst.PaidApp.isPaidApp)
                .track(true);
            log("mCallback++++++++++++" + code);
            if (code == 0) {
                log("SDKConfig.getInstance().isEnablePaidApp():" + SDKConst.PaidApp.isPaidApp);
                if (SDKConst.PaidApp.isPaidApp) {
                    LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
                } else {
                    if (hgsdkLoginView != null) {
                        hgsdkLoginView.clean();
                    }
                    if (TextUtils.isEmpty(SDKConfig.getInstance().getAppName()) ||
                        TextUtils.isEmpty(SDKConfig.getInstance().getAppAmount())) {
                        hideLoading();
                        if (AutoLoginManager.getInstance().isSilentLogin()) {
                            close();
                            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
                            }
                        } else {
                            abandonLogin();
                        }
                    } else {
                        // requireContext throws if the fragment is no longer attached when the
                        // order result arrives.
                        Utils.showAppPayFragment(requireContext(), (resultCode, data) -> {
                            if (resultCode == 0) {
                                LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
                            }
                        });
                    }

                }
            } else if (code == 100000) {
                hideLoading();
                ToastManager.show(getActivity(),
                    HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                if (SDKConst.isBasic) {
                    abandonLogin();
                }
            } else {
                hideLoading();
                if (!TextUtils.isEmpty(msg)) {
                    errorMsg(msg);
                } else {
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                }
                abandonLogin();
            }
        }
    };

    //  获取基础信息后进行的处理
    private HGSDKCallback loginResultCallBack = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            isOpenAgreement = false;
            isOpenVerify = false;
            if (code != 0) {
                hideLoading();
            }
            switch (code) {
                case 0:
                    if (hgsdkLoginView != null) {
                        hgsdkLoginView.clean();
                    }
                    // The loading shown by the request stays up, and is shown again if needed,
                    // through the order query, since code 0 skipped the hide above.
                    if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
                        showLoading();
                        queryAppOrder();
                    } else {
                        // A synthetic 200109 sends an outdated agreement into loginCallBack's
                        // agreement-update branch without a server round trip.
                        loginCallBack.result(200109, "");
                    }
                    break;
                // Account notice with the end time and reason in msg highlighted. The card is
                // hidden behind a one-button dialog whose confirm restores it and falls back
                // through abandonLogin.
                case 10:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    SpannableStringBuilder tips = new SpannableStringBuilder(msg);
                    if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {

                        // Each span runs from indexOf(text) to indexOf(text) + length, exclusive.
                        // For example, msg "abcXYZ" with sBanEndTs "XYZ" gives the span 3 to 6.
                        // Both texts must occur in msg, since setSpan throws on a start of -1.
                        tips.setSpan(
                            new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                            msg.indexOf(SDKConst.sBanEndTs),
                            msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tips.setSpan(new StyleSpan(Typeface.BOLD),
                            msg.indexOf(SDKConst.sBanEndTs),
                            msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tips.setSpan(
                            new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                            msg.indexOf(SDKConst.sBanReason),
                            msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        tips.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            msg.indexOf(SDKConst.sBanReason),
                            msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setNoticeText(tips)
                        .setNoticeOnLeft()
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick() {
                                if (hgsdkLoginView != null) {
                                    hgsdkLoginView.clean();
                                }
                                if (tipsDialog != null) {
                                    tipsDialog.dismiss();
                                }
                                if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                                    bgView.setVisibility(View.VISIBLE);
                                }
                                abandonLogin();
                            }
                        });
                    tipsDialog.show();
                    break;

                case 1:
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + msg);
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    abandonLogin();
                    break;
                // Network errors restore the card but fall back to another view only while
                // SDKConst.isBasic is set; onCreateView clears that flag when the dialog opens.
                case 100000:
                    errorMsg(HGResource.getString(getActivity(),
                        "hg_platform_network_error") + msg);
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    if (SDKConst.isBasic) {
                        abandonLogin();
                    }
                    break;
                // Extra verification is needed. The card is hidden and the verify fragment's
                // outcome goes to ResultCallbackHGSDK.
                case 200105:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    if (hgsdkLoginView != null) {
                        hgsdkLoginView.clean();
                    }
                    HGSDKVerifyFragment hgsdkVerifyFragment = new HGSDKVerifyFragment();
                    hgsdkVerifyFragment.setFragmentCallback(new ResultCallbackHGSDK());
                    Utils.showAndroidPackageFragment(getActivity(), hgsdkVerifyFragment, "verify_fragment");
                    break;
                // Token rejected. The token currently in UserConfig is removed from the cache.
                // From state 1 the fallback goes through abandonLogin(msg). From other states
                // one-tap opens if its token is valid; unlike tryOneLogin, no phone check is made
                // here. Otherwise the error is shown and the SMS-code view is rebuilt.
                case 200101:
                    UserConfig.getInstance().removeUserCacheByToken(getActivity(),
                        UserConfig.getInstance().getToken(), "HGSDKLoginFragment->basic->loginResultCallBack->TOKEN_ERROR");
                    if (hgsdkLoginView.getViewState() == 1) {
                        abandonLogin(msg);
                    } else {
                        if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                            isAutoOneLogin = true;
                            hide();
                            bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                            bgView.setVisibility(View.INVISIBLE);
                            Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int requestCode, Bundle result) {
                                    if (requestCode == 1) {
                                        show();
                                        bgView.setVisibility(View.VISIBLE);
                                        bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                                    } else {
                                        dismissAllowingStateLoss();
                                        close();
                                    }
                                }
                            });
                        } else {
                            ToastManager.show(getActivity(), msg);
                            show();
                            hgsdkLoginView.refreshView(2);
                            if (btnReturn.getVisibility() == View.INVISIBLE) {
                                btnReturn.setVisibility(View.VISIBLE);
                            }
                            bindView();
                            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
                        }

                    }
                    break;
                // No toast for 200100. If the card was hidden the dialog returns to state 2;
                // either way the card plays its enter animation.
                case 200100:
                    show();
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        hgsdkLoginView.refreshView(2);
                        bindView();
                        bgView.setVisibility(View.VISIBLE);
                    }

                    if (bgView != null) {
                        bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
                    }
                    break;
                // This handler is passed on, so after the user cancels the deletion, the getBasic
                // result comes back here.
                case 200102:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    showAccountDeletingDialog(msg, loginResultCallBack);
                    break;
                // Both codes toast any message and return to the SMS-code view.
                case 200110:
                case 200114:
                    if (!TextUtils.isEmpty(msg)) {
                        errorMsg(msg);
                    }
                    show();
                    hgsdkLoginView.refreshView(2);
                    bindView();
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                    break;
                // Returns to the account screen when cached accounts remain, otherwise to the
                // SMS-code view.
                case 200111:
                    show();
                    if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
                        hgsdkLoginView.refreshView(1);
                    } else {
                        hgsdkLoginView.refreshView(2);
                    }
                    bindView();
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                    break;
                // msg carries a one-tap result as JSON with "process_id", "token" and "authcode".
                // Those go to tokenByOneLogin, and success loads the account with getBasic under
                // status (1, 3). A failure toasts unless the code is 200100 and rebuilds state 2;
                // so does a JSON error or an empty msg.
                case 200112:
                    if (!TextUtils.isEmpty(msg)) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            LoginAction.getInstance().tokenByOneLogin("HGSDKLoginFragment loginResultCallBack",
                                getActivity(), jsonObject.getString("process_id"),
                                jsonObject.getString("token"),
                                jsonObject.getString("authcode"),
                                new HGSDKCallback() {
                                    @Override
                                    public void result(int code, String msg) {
                                        if (code == 0) {
                                            EventProperty eventProperty = EventProperty
                                                .obtain("")
                                                .page(EventPageTracker.getCurrentPage())
                                                .fromPage(EventPageTracker.getLastPage());
                                            LoginStatus.INSTANCE.updateStatus(1, 3);
                                            LoginAction.getInstance().getBasic(getActivity(),
                                                eventProperty, loginResultCallBack);
                                        } else {
                                            hideLoading();
                                            if (code != 200100) {
                                                if (!TextUtils.isEmpty(msg)) {
                                                    errorMsg(msg);
                                                } else {
                                                    errorMsg(HGResource
                                                        .getString(getActivity(), "hg_platform_request_failed_error_code")
                                                        + code);
                                                }
                                            }
                                            show();
                                            hgsdkLoginView.refreshView(2);
                                            bgView.setVisibility(View.VISIBLE);
                                            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                                            bindView();
                                        }
                                    }
                                });
                            // Loading is shown after the request has been dispatched; the nested
                            // callback hides it only on failure, because getBasic's result arrives
                            // here again.
                            showLoading();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            show();
                            hgsdkLoginView.refreshView(2);
                            bindView();
                            bgView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    show();
                    hgsdkLoginView.refreshView(2);
                    bindView();
                    bgView.setVisibility(View.VISIBLE);
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                    break;

                // The flow ends as a cancel: loading is hidden, the dialog closed and 1 reported
                // to the game.
                case 200113:
                    hideLoading();
                    close();
                    if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                        LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
                    }
                    break;

                // The server asks for the password screen; isOneLogin records that this came from
                // a server code.
                case 200115:
                    isOneLogin = true;
                    show();
                    hgsdkLoginView.refreshView(3);
                    bindView();
                    bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                    break;

                // Unlisted codes fall back to the generic text plus the code when msg is empty. If
                // this dialog had handed over to one-tap, abandonLogin(msg) picks the next screen;
                // otherwise only a toast appears and the current view stays.
                default:
                    log("ishide++++++++++++" + HGSDKLoginFragment.super.isHide());
                    log("show++++++++++++" + isShow);
                    log("isAutoOneLogin++++++++++++" + isAutoOneLogin);
                    if (TextUtils.isEmpty(msg)) {
                        msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    }
                    if (isAutoOneLogin) {
                        abandonLogin(msg);
                    } else {
                        errorMsg(msg);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the send-code response as JSON. Status 0 starts the countdown while the timer exists.
     * Any other status, including 100 to 105, shows the response's "msg" field. Invalid JSON or a
     * missing field only prints the stack trace, with no toast and no countdown.
     */
    private void sendAuthCodeCountDown(String msg) {
        String returnMsg;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (jsonObject.getInt("status") == 0 && loginCountDownTimer != null) {
                loginCountDownTimer.start();
                return;
            } else if (jsonObject.getInt("status") >= 100 && jsonObject.getInt("status") <= 105) {
                returnMsg = jsonObject.getString("msg");
            } else {
                //其他问题
                returnMsg = jsonObject.getString("msg");
            }
            ToastManager.show(getActivity(), returnMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fallback after a failed or abandoned login. Cached accounts lead back to state 1. With an
     * empty cache, a valid one-tap token opens the one-tap fragment with back navigation, where
     * result 1 restores this card and any other result closes the dialog. Otherwise the SMS-code
     * view is rebuilt. bgView must already exist.
     */
    private void abandonLogin() {
        if (UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                isAutoOneLogin = true;
                hide();
                bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                bgView.setVisibility(View.INVISIBLE);
                Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle result) {
                        if (requestCode == 1) {
                            show();
                            bgView.setVisibility(View.VISIBLE);
                            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                        } else {
                            dismissAllowingStateLoss();
                            close();
                        }
                    }
                });
            } else {
                show();
                bgView.setVisibility(View.VISIBLE);
                hgsdkLoginView.refreshView(2);
                bindView();
                bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
            }
        } else {
            show();
            bgView.setVisibility(View.VISIBLE);
            hgsdkLoginView.refreshView(1);
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
        }
    }

    /**
     * Same routing as abandonLogin(), after filling a "from_page" map from type: 1 gives
     * "privacyupdate", 2 "deleteOpenidLogin" and 3 "antiAddiction", while any other type leaves
     * the map empty.
     */
    private void abandonLogin(int type) {
        HashMap<String, Object> param = new HashMap<>();
        switch (type) {
            case 1:
                param.put("from_page", "privacyupdate");
                break;
            case 2:
                param.put("from_page", "deleteOpenidLogin");
                break;
            case 3:
                param.put("from_page", "antiAddiction");
                break;
            default:
                break;
        }
        if (UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                isAutoOneLogin = true;
                hide();
                bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                bgView.setVisibility(View.INVISIBLE);
                Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle result) {
                        if (requestCode == 1) {
                            show();
                            bgView.setVisibility(View.VISIBLE);
                            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                        } else {
                            dismissAllowingStateLoss();
                            close();
                        }
                    }
                });
            } else {
                show();
                bgView.setVisibility(View.VISIBLE);
                hgsdkLoginView.refreshView(2);
                bindView();
                bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
            }
        } else {
            show();
            bgView.setVisibility(View.VISIBLE);
            hgsdkLoginView.refreshView(1);
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
        }
    }

    /**
     * Fallback that carries a message. With an empty cache and a valid one-tap token, the message
     * goes to the one-tap fragment (opened with false) and this dialog dismisses itself at once
     * without calling hide() first. In the other branches msg is toasted, and the view returns to
     * state 2 or state 1 as in abandonLogin().
     */
    private void abandonLogin(String msg) {
        if (UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                isAutoOneLogin = true;
                bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                bgView.setVisibility(View.INVISIBLE);
                Utils.showOneLoginFragment(getActivity(), false, msg, new HGSDKFragmentResultCallback() {
                    @Override
                    public void onFragmentResult(int requestCode, Bundle result) {
                        if (requestCode == 1) {
                            show();
                            bgView.setVisibility(View.VISIBLE);
                            bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());

                        } else {
                            dismissAllowingStateLoss();
                            close();
                        }
                    }
                });
                dismissAllowingStateLoss();
            } else {
                ToastManager.show(getActivity(), msg);
                show();
                bgView.setVisibility(View.VISIBLE);
                hgsdkLoginView.refreshView(2);
                bindView();
                bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
            }
        } else {
            ToastManager.show(getActivity(), msg);
            show();
            bgView.setVisibility(View.VISIBLE);
            hgsdkLoginView.refreshView(1);
            bindView();
            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
        }
    }

    /**
     * Drives the send-code button. Ticks disable it and show the remaining seconds in grey, and
     * finish re-enables it with the normal label and accent colour. Ticks are skipped while the
     * button is unbound or the fragment detached, while countdownTime is still reset on finish.
     */
    private CountDownTimerTool.CountDownTimerCallback loginCountDownTimerCallback = new CountDownTimerTool.CountDownTimerCallback() {
        @Override
        public void onFinish() {
            countdownTime = 0;
            if (btnSendAuthCode != null) {
                btnSendAuthCode.setEnabled(true);
                btnSendAuthCode.setText(HGResource.getString(getActivity(), "hg_platform_send_auth_code"));
                btnSendAuthCode.setTextColor(ViewHelper.getAccentTextColor(getActivity()));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (btnSendAuthCode != null && getActivity() != null) {
                btnSendAuthCode.setEnabled(false);
                String message = HGResource.getString(getActivity(), "hg_platform_resend_count_down");
                countdownTime = millisUntilFinished / 1000;
                btnSendAuthCode.setText(countdownTime + message);
                btnSendAuthCode.setTextColor(HGResource.getColor(getActivity(), "color_9B9B9B"));
            }
        }
    };

    /**
     * Second stage, reached from checkIsMinor, from getOauth2Code (which reports back here), from
     * device verification and from the test-device handler. Code 0 hides the card and requests the
     * OAuth2 code. 200001 is final success: the auto-login preference is saved when enabled, the
     * welcome view shows, the game gets 0 with msg and the parent gets 0, and the dialog closes.
     * Other codes open their dialogs or fall back through abandonLogin.
     */
    private HGSDKCallback loginCallBack = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            log("loginCallBack code++++++++++" + code + "++++++++++++msg++++++++" + msg);
            if (code != 0) {
                hideLoading();
            }
            switch (code) {
                case 0:
                    showLoading();
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    LoginAction.getInstance().getOauth2Code(getActivity(), loginCallBack);
                    break;
                // The agreement has changed. Cancel tracks the event, restores the card and falls
                // back with abandonLogin(1). Confirm sends updateAgreement: success dismisses the
                // update fragment and restarts at queryAppOrder, while errors only toast and leave
                // that fragment open.
                case 200109:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    Utils.showAgreementUpdate(getActivity(), new AgreementUpdateFragment.OnClickListener() {
                        @Override
                        public void onCancelClick() {
                            HashMap<String, Object> param = new HashMap<>();
                            param.put("page", "privacyupdate");
                            EventLogManager.getInstance().track("hg_ui_privacyUpdate_cancel_click", param, "ui");
                            if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                                bgView.setVisibility(View.VISIBLE);
                            }
                            abandonLogin(1);
                        }

                        @Override
                        public void onConfirmClick(final AgreementUpdateFragment fragment) {
                            showLoading();
                            LoginAction.getInstance().updateAgreement(getActivity(), new HGSDKCallback() {
                                @Override
                                public void result(int code, String msg) {
                                    hideLoading();
                                    switch (code) {
                                        case 0:
                                            if (fragment != null) {
                                                fragment.dismissAllowingStateLoss();
                                            }
                                            queryAppOrder();
                                            break;
                                        case 1:
                                            errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                            break;
                                        case 100000:
                                            ToastManager.show(getActivity(), HGResource.getString(getActivity(),
                                                "hg_platform_network_error") + msg);
                                            break;
                                        default:
                                            if (!TextUtils.isEmpty(msg)) {
                                                errorMsg(msg);
                                            } else {
                                                errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                                            }
                                            break;
                                    }
                                }
                            }, true);
                        }
                    });
                    isOpenAgreement = true;
                    break;

                // Ends as a cancel here too, with the game told 1, although show() runs before the
                // dismiss.
                case 200113:
                    show();
                    if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                        LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
                    }
                    dismissAllowingStateLoss();
                    break;

                case 1:
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + msg);
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    abandonLogin();
                    break;

                case 200110:
                case 200114:
                    if (!TextUtils.isEmpty(msg)) {
                        errorMsg(msg);
                    }
                    show();
                    hgsdkLoginView.refreshView(2);
                    bindView();
                    bgView.setVisibility(View.VISIBLE);
                    bgView.setAlpha(1f);
                    break;

                // Only this code completes a login. The game callback gets 0 and the server's msg
                // before this dialog dismisses and closes.
                case 200001:
                    hideLoading();
                    if (getActivity() != null && SDKConfig.getInstance().getEnableAutoLogin()) {
                        UserConfig.getInstance().setIsAutoLogin(getActivity(), true);
                    }
                    Utils.showWelcomeView(getActivity());
                    if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                        LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(0, msg);
                    }
                    if (mFragmentResultCallback != null) {
                        mFragmentResultCallback.onFragmentResult(0, null);
                    }
                    dismissAllowingStateLoss();
                    close();
                    break;

                case 100000:
                    errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    if (SDKConst.isBasic) {
                        abandonLogin();
                    }
                    break;
                // Same token-error handling as in loginResultCallBack, except that the fallback to
                // state 2 does not call show() first.
                case 200101:
                    UserConfig.getInstance().removeUserCacheByToken(getActivity(),
                        UserConfig.getInstance().getToken(), "HGSDKLoginFragment->grant->loginCallBack->TOKEN_ERROR");
                    if (hgsdkLoginView.getViewState() == 1) {
                        abandonLogin(msg);
                    } else {
                        if (OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
                            isAutoOneLogin = true;
                            hide();
                            bgView.startAnimation(AnimationManager.getInstance().getViewOutAnimation(300L));
                            bgView.setVisibility(View.INVISIBLE);
                            Utils.showOneLoginFragment(getActivity(), true, new HGSDKFragmentResultCallback() {
                                @Override
                                public void onFragmentResult(int requestCode, Bundle result) {
                                    if (requestCode == 1) {
                                        show();
                                        bgView.setVisibility(View.VISIBLE);
                                        bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                                    } else {
                                        dismissAllowingStateLoss();
                                        close();
                                    }
                                }
                            });
                        } else {
                            ToastManager.show(getActivity(), msg);
                            bgView.setVisibility(View.VISIBLE);
                            hgsdkLoginView.refreshView(2);
                            if (btnReturn.getVisibility() == View.INVISIBLE) {
                                btnReturn.setVisibility(View.VISIBLE);
                            }
                            bindView();
                            bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
                        }

                    }
                    break;
                // Unlike loginResultCallBack, 200100 here goes through the general abandonLogin
                // fallback.
                case 200100:
                    show();
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    abandonLogin();
                    break;
                case 200111:
                    show();
                    if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
                        hgsdkLoginView.refreshView(1);
                    } else {
                        hgsdkLoginView.refreshView(2);
                    }
                    bindView();
                    bgView.setVisibility(View.VISIBLE);
                    bgView.setAlpha(1f);
                    break;
                // Same one-tap token exchange as in loginResultCallBack. A JSON error here
                // rebuilds state 2 without calling show() or animating the card.
                case 200112:
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        LoginAction.getInstance().tokenByOneLogin("HGSDKLoginFragment loginCallBack", getActivity(),
                            jsonObject.getString("process_id"),
                            jsonObject.getString("token"),
                            jsonObject.getString("authcode"),
                            new HGSDKCallback() {
                                @Override
                                public void result(int code, String msg) {
                                    if (code == 0) {
                                        EventProperty eventProperty = EventProperty
                                            .obtain("")
                                            .page(EventPageTracker.getCurrentPage())
                                            .fromPage(EventPageTracker.getLastPage());
                                        LoginStatus.INSTANCE.updateStatus(1, 3);
                                        LoginAction.getInstance().getBasic(getActivity(),
                                            eventProperty, loginResultCallBack);
                                    } else {
                                        hideLoading();
                                        if (code != 200100) {
                                            if (!TextUtils.isEmpty(msg)) {
                                                errorMsg(msg);
                                            } else {
                                                errorMsg(HGResource
                                                    .getString(getActivity(), "hg_platform_request_failed_error_code")
                                                    + code);
                                            }
                                        }
                                        show();
                                        hgsdkLoginView.refreshView(2);
                                        bgView.setVisibility(View.VISIBLE);
                                        bgView.startAnimation(AnimationManager.getInstance().getLoadInAnimation());
                                        bindView();
                                    }
                                }
                            });
                        showLoading();
                    } catch (JSONException e) {
                        hgsdkLoginView.refreshView(2);
                        bindView();
                        bgView.setVisibility(View.VISIBLE);
                    }
                    break;

                case 200115:
                    isOneLogin = true;
                    show();
                    hgsdkLoginView.refreshView(3);
                    bindView();
                    bgView.setVisibility(View.VISIBLE);
                    bgView.setAlpha(1f);
                    break;

                // This callback is passed on, so after the user cancels the deletion, the getBasic
                // result lands in loginCallBack instead of loginResultCallBack.
                case 200102:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    if (hgsdkLoginView != null) {
                        hgsdkLoginView.clean();
                    }
                    showAccountDeletingDialog(msg, this);
                    break;

                // Age-restriction notice. The card is hidden and the single confirm button
                // restores it and falls back through abandonLogin(3).
                case 200103:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    hideLoading();
                    EventProperty.obtain("hg_ui_antiAddiction_exposure")
                        .page("antiAddiction")
                        .fromPage(EventPageTracker.getLastPage())
                        .track();
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_anti_addiction_notice_title"))
                        .setNoticeOnLeft()
                        .setNoticeText(HGResource.getString(getActivity(), "hg_platform_anti_addiction_notice_text"))
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick() {
                                hideLoading();
                                if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                                    show();
                                    bgView.setVisibility(View.VISIBLE);
                                }
                                abandonLogin(3);
                            }
                        });
                    tipsDialog.show();
                    break;

                // Device-limit handling is delegated to StatusCodeHandler, and its route-back hook
                // returns here through abandonLogin.
                case 400004:
                    // 游戏设备绑定数量超限
                    StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(
                        getActivity(),
                        new HGLoginProxy() {
                            @Override
                            public void routeToQuickLoginPage() {
                                abandonLogin();
                            }
                        });
                    break;

                case 200105:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    HGSDKVerifyFragment hgsdkVerifyFragment = new HGSDKVerifyFragment();
                    hgsdkVerifyFragment.setFragmentCallback(new ResultCallbackHGSDK());
                    Utils.showAndroidPackageFragment(getActivity(), hgsdkVerifyFragment, "verify_fragment");
                    break;

                // Device verification. Result 0 retries getOauth2Code, result 1 restores the card
                // and falls back, and any other request code is fed back into this callback with
                // the bundle's "msg". For example, 200101 is then handled as a token error.
                case 109:
                    hideLoading();
                    Utils.showDeviceVerify(getActivity(), HGSDKDeviceVerifyFragment.TYPE_LOGIN_VERIFY,
                        null, new HGSDKFragmentResultCallback() {
                            @Override
                            public void onFragmentResult(int requestCode, Bundle result) {
                                if (requestCode == 0) {
                                    showLoading();
                                    LoginAction.getInstance().getOauth2Code(getActivity(), loginCallBack);
                                } else if (requestCode == 1) {
                                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                                        bgView.setVisibility(View.VISIBLE);
                                    }
                                    abandonLogin();
                                } else {
                                    loginCallBack.result(requestCode, result.getString("msg"));
                                }
                            }
                        });
                    break;

                // Server notice with msg as the text; confirm dismisses it, restores the card and
                // falls back.
                case 106:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                        SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setNoticeText(msg)
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {

                            }

                            @Override
                            public void onConfirmClick() {
                                if (tipsDialog != null) {
                                    tipsDialog.dismiss();
                                }
                                if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                                    bgView.setVisibility(View.VISIBLE);
                                }
                                abandonLogin();
                            }
                        });
                    tipsDialog.show();
                    break;
                // Continue-or-abandon notice. Continue calls cancelUnbind, and on 0 dismisses the
                // dialog and restarts at queryAppOrder. Abandon tracks the event and falls back
                // with abandonLogin(2).
                case 200106:
                    if (bgView != null && bgView.getVisibility() == View.VISIBLE) {
                        bgView.clearAnimation();
                        bgView.setVisibility(View.INVISIBLE);
                    }
                    String title = HGResource.getString(getActivity(), "hg_platform_delete_game_data_recover_notice");

                    // Span positions come from the offsets of the "{time}" and "{time2}"
                    // placeholders in the localized template, not from searching msg. Each
                    // highlight covers 19 characters, so msg must reach index + 19 for both spans,
                    // or setSpan throws IndexOutOfBoundsException.
                    int index1 = title.indexOf("{time}");
                    int index2 = title.indexOf("{time2}") + 13;
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        index1, index1 + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                        index1, index1 + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
                        index2, index2 + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                        index2, index2 + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
                        .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                        .setNoticeText(spannableStringBuilder)
                        .setNoticeOnLeft()
                        .isClose(true)
                        .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_continue_login"))
                        .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
                        .setClickListener(new TipsDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {
                                HashMap<String, Object> param = new HashMap<>();
                                param.put("page", "deleteOpenidLogin");
                                EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", param, "ui");
                                if (tipsDialog != null) {
                                    tipsDialog.dismiss();
                                }
                                if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                                    bgView.setVisibility(View.VISIBLE);
                                }
                                abandonLogin(2);
                            }

                            @Override
                            public void onConfirmClick() {
                                showLoading();
                                LoginAction.getInstance().cancelUnbind(getActivity(), new HGSDKCallback() {
                                    @Override
                                    public void result(int code, String msg) {
                                        hideLoading();
                                        switch (code) {
                                            case 0:
                                                if (tipsDialog != null) {
                                                    tipsDialog.dismiss();
                                                }
                                                queryAppOrder();
                                                break;
                                            case 1:
                                                errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                                break;
                                            case 100000:
                                                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
                                                break;
                                            default:
                                                if (!TextUtils.isEmpty(msg)) {
                                                    errorMsg(msg);
                                                } else {
                                                    errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
                                                }
                                                break;
                                        }
                                    }
                                }, true);
                            }
                        });
                    tipsDialog.show();
                    break;

                case 400002:
                    // 测试设备绑定数量超限
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(
                        getActivity(),
                        new HGLoginProxy() {
                            @Override
                            public void routeToQuickLoginPage() {
                                abandonLogin();
                            }
                        });
                    break;

                // Test-device binding is handed off with proxies for the loading dialog and the
                // route-back, plus loginCallBack so the handler can continue the chain.
                case 400001:
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBind(
                        getActivity(), msg,
                        new HGLoadingProxy() {
                            @Override
                            public void dismiss() {
                                hideLoading();
                            }

                            @Override
                            public void show() {
                                showLoading();
                            }
                        },
                        new HGLoginProxy() {
                            @Override
                            public void routeToQuickLoginPage() {
                                abandonLogin();
                            }
                        }, loginCallBack);
                    break;

                // Any other code shows msg, or the generic text plus the code, and falls back
                // through abandonLogin.
                default:

                    if (TextUtils.isEmpty(msg)) {
                        msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code;
                    }
                    errorMsg(msg);
                    abandonLogin();
                    break;
            }
        }
    };

    /**
     * Dialog with both timestamps in msg highlighted; each must occur in msg or setSpan throws on
     * a start of -1. YES cancels the deletion, and on success dismisses and runs getBasic into the
     * given callback. On failure it toasts, adding the network-error prefix for codes 1 and
     * 100000, and the dialog stays open. The other choice tracks the event, restores the card,
     * dismisses the dialog and falls back.
     */
    private void showAccountDeletingDialog(String msg, HGSDKCallback callback) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
            msg.indexOf(SDKConst.sDeleteRequestTs),
            msg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
            msg.indexOf(SDKConst.sDeleteRequestTs),
            msg.indexOf(SDKConst.sDeleteRequestTs) + SDKConst.sDeleteRequestTs.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent")),
            msg.indexOf(SDKConst.sDeleteCommitTs),
            msg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),
            msg.indexOf(SDKConst.sDeleteCommitTs),
            msg.indexOf(SDKConst.sDeleteCommitTs) + SDKConst.sDeleteCommitTs.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
            .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
            .setNoticeText(spannableStringBuilder)
            .setNoticeOnLeft()
            .isClose(true)
            .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_continue_login"))
            .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
            .setDialogCallBack((type, dialogFragment) -> {
                if (type == SDKConst.DialogCallBackType.YES) {
                    showLoading();
                    // 取消账号注销流程
                    LoginAction.getInstance().cancelDeleteAccount(getActivity(), new HGSDKCallback() {
                        @Override
                        public void result(int resultCode, String result) {
                            hideLoading();
                            if (resultCode == 0) {
                                dialogFragment.dismissAllowingStateLoss();
                                EventProperty eventProperty = EventProperty
                                    .obtain("")
                                    .page(EventPageTracker.getCurrentPage())
                                    .fromPage(EventPageTracker.getLastPage());
                                LoginAction.getInstance().getBasic(getActivity(), eventProperty, callback);
                            } else {
                                if (resultCode == 1
                                    || resultCode == 100000) {
                                    result = HGResource.getString(getActivity(), "hg_platform_network_error") + result;
                                }
                                if (TextUtils.isEmpty(result)) {
                                    ToastManager.show(getActivity(),
                                        HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + resultCode);
                                } else {
                                    ToastManager.show(getActivity(), result);
                                }
                            }
                        }
                    });
                } else {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("page", "deleteOpenidLogin");
                    EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click", param, "ui");
                    if (hgsdkLoginView != null) {
                        hgsdkLoginView.clean();
                    }
                    if (bgView != null && bgView.getVisibility() == View.INVISIBLE) {
                        bgView.setVisibility(View.VISIBLE);
                    }
                    dialogFragment.dismissAllowingStateLoss();
                    abandonLogin();
                }
            });
        tipsDialog.show();
    }

    /**
     * Every error toast in this dialog goes through here.
     */
    private void errorMsg(String msg) {
        ToastManager.show(getActivity(), msg);
    }

    /**
     * Converging step after the account is known. With paid apps enabled, the order query runs
     * into mCallback, which later calls checkIsMinor. Without them, checkIsMinor runs directly.
     * Either way the chain continues in loginCallBack.
     */
    private void queryAppOrder() {
        if (SDKConfig.getInstance().isEnablePaidApp()) {
            EventProperty
                .obtain("hg_c_queryAppOrder_start")
                .loginModelAndLoginType()
                .add("paid_app", SDKConst.PaidApp.isPaidApp)
                .track();
            PayAction.getInstance().queryAppOrder(getActivity(), mCallback);
        } else {
            LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
        }
    }


    @Override
    public String onDialogPageName() {
        return "";
    }

    /**
     * Records the login status again when the page resumes, using the same pairs the buttons set:
     * state 2 gives (1, 1), state 3 gives (1, 2) and state 1 gives (2, 0). Other states record
     * nothing.
     */
    @Override
    public void onDialogPageResume() {
        if (hgsdkLoginView == null) {
            return;
        }

        switch (hgsdkLoginView.getViewState()) {
            case 2:
                LoginStatus.INSTANCE.updateStatus(1, 1);
                break;
            case 3:
                LoginStatus.INSTANCE.updateStatus(1, 2);
                break;
            case 1:
                LoginStatus.INSTANCE.updateStatus(2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Result of the verify fragment. Code 0 marks verification done and continues like
     * loginResultCallBack's code 0: the order query, or the agreement update when the agreement is
     * outdated. Any other code clears the view, sends an exit broadcast and restores state 1 or
     * state 2.
     */
    private class ResultCallbackHGSDK implements HGSDKFragmentResultCallback {
        @Override
        public void onFragmentResult(int requestCode, Bundle result) {
            if (requestCode == 0) {
                isOpenVerify = true;
                if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
                    queryAppOrder();
                } else {
                    loginCallBack.result(200109, "");
                }
            } else {
                if (hgsdkLoginView != null) {
                    hgsdkLoginView.clean();
                }
                // The action name is built from this app's package name, e.g. com.example.app
                // gives "Exit_OneLogin_Fragment_com.example.app", and setPackage limits delivery
                // to this app.
                Intent intent = new Intent();
                Activity activity = getActivity();
                if (activity != null) {
                    intent.setPackage(activity.getPackageName());
                    intent.setAction("Exit_OneLogin_Fragment_" + activity.getPackageName());
                    activity.sendBroadcast(intent);
                }
                show();
                bgView.setVisibility(View.VISIBLE);
                if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
                    hgsdkLoginView.refreshView(1);
                } else {
                    hgsdkLoginView.refreshView(2);
                }
                bindView();
                bgView.startAnimation(AnimationManager.getInstance().getViewEnterAnimation(160L));
            }
        }
    }

    /**
     * Should be set before the dialog opens; callbacks fired while it is still null are skipped.
     */
    public void setFragmentResultCallback(HGSDKFragmentResultCallback fragmentResultCallback) {
        this.mFragmentResultCallback = fragmentResultCallback;
    }
}
