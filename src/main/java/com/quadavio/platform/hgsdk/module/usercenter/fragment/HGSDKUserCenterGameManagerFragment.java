/*
 * Shows a full-screen dialog with a see-through dark backdrop around a user-center action view
 * built in mode 4, with entries for the game agreement, deleting game data and a gift code. Every
 * click arrives in onNoDoubleClick and is routed by view id. Deleting game data runs in order: an
 * event is logged, a confirm dialog with a tappable agreement phrase is shown, checkCanUnbindGrant
 * asks the server, and then the reply is acted on. The gift-code entry and a server status of 0
 * both open a child HGSDKUserCenterActionFragment while this dialog hides, and any result from the
 * child calls show() here. The dialog dismisses itself when the orientation moves away from
 * SDKConst.mOrientation or when it enters multi-window mode.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKUserCenterGameManagerFragment extends BaseFragment {

    /**
     * Set by the caller through setFragmentCallback and may stay null. When set, it receives
     * result code 4 with a null bundle when the close button is pressed.
     */
    private HGSDKFragmentResultCallback mCallback;
    private RelativeLayout rlRoot;
    /**
     * A new instance is made on every checkCanUnbindGrant call, so this field only holds the
     * latest one. The request callback dismisses it before handling the reply.
     */
    private LoadingDialog loadingDialog;

    protected void setFragmentCallback(HGSDKFragmentResultCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The XOR is zero only when both orientation values are equal, so this is an equality
        // test. The dialog stays when the new orientation matches SDKConst.mOrientation and is
        // dismissed on any other value.
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }
        // The state-loss variant is used so dismissing does not throw if the activity has already
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls hide() again on resume whenever isShow is false, so a hidden state lasts across
        // pause and resume.
        if (!isShow) {
            hide();
        }
    }

    /**
     * Background layout of the action view, looked up by id in initView.
     */
    private LinearLayout bgView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            Window mWindow = mDialog.getWindow();
            if (mWindow != null) {
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                // Turns off the window's own dim. The backdrop comes only from rlRoot's
                // semi-transparent background color.
                lp.dimAmount = 0.0F;
                mWindow.setAttributes(lp);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(),"color_66000000"));
        // Both -1 values are MATCH_PARENT, so the root fills the dialog window.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        rlRoot.setLayoutParams(relativeLayoutParams);
        // initView finds the buttons by id inside this view, so the layout built for mode 4 must
        // contain the close button and the game-agreement entry.
        HGSDKUserCenterActionView view = new HGSDKUserCenterActionView(getActivity(), 4);
        rlRoot.addView(view);
        initView(view);
        return rlRoot;
    }

    private void initView(View view) {
        bgView = view.findViewById(R.id.hg_user_center_action_layout_background_view);
        Button closeButton = view.findViewById(R.id.hg_user_center_action_view_button_close);
        // Clicks from each registered view are handled by this fragment and arrive in
        // onNoDoubleClick.
        closeButton.setOnClickListener(this);

        LinearLayout gameAgreement = view.findViewById(R.id.hg_user_center_game_manager_game_agreement);
        gameAgreement.setOnClickListener(this);

        LinearLayout deleteGameData = view.findViewById(R.id.hg_user_center_game_manager_delete_game_data);
        // Only these two entries are null-checked, so a layout may leave them out; the close
        // button and agreement entry have no such check.
        if (deleteGameData != null) {
            deleteGameData.setOnClickListener(this);
        }

        LinearLayout giftCode = view.findViewById(R.id.hg_user_center_game_manager_gift_code);
        if (giftCode != null) {
            giftCode.setOnClickListener(this);
        }
    }



    @Override
    public void onNoDoubleClick(View mView) {
        int id = mView.getId();
        if (id == R.id.hg_user_center_action_view_button_close) {
            if (mCallback != null) {
                // Reports result code 4 before dismissing, so the caller hears about the close
                // even though the dialog is gone.
                mCallback.onFragmentResult(4, null);
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.hg_user_center_game_manager_game_agreement) {
            openGameAgreementUrl();
        } else if (id == R.id.hg_user_center_game_manager_delete_game_data) {
            deleteGameData();
        } else if (id == R.id.hg_user_center_game_manager_gift_code) {
            // Opens a child action fragment in mode 6 and hides this dialog until the child
            // reports back.
            getUserCenterActionView(6);
        }
    }

    private void openGameAgreementUrl() {
        // Continues only when Utils.isClickAllowed() returns true.
        if (!Utils.isClickAllowed()) {
            return;
        }
        // Shows the agreement titled from resources, loading the URL from SDKConfig.getGameUrl(),
        // with page name "gameCenter" and argument 7.
        new UserAgreementDialog(getActivity(),
                HGResource.getString(getActivity(),"hg_platform_user_center_user_agreement"),
                SDKConfig.getInstance().getGameUrl(), "gameCenter", 7)
                .show();
    }

    private void deleteGameData() {
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("page", "gameCenter");
        // The event is tracked on every tap, before the dialog appears, so cancelled attempts are
        // counted too.
        EventLogManager.getInstance().track("hg_ui_accountCenter_click_deleteOpenid", extra, "ui");
        String notice = HGResource.getString(getActivity(),"hg_platform_delete_game_data_notice");
        String color_check_box_text = HGResource.getString(getActivity(),"hg_platform_delete_game_data_notice_red");
        String agreeMessage = HGResource.getString(getActivity(),"hg_platform_delete_game_data_agree");
        int coloTextStartIndex = agreeMessage.indexOf(color_check_box_text);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreeMessage);
        // Only the highlighted phrase is tappable. Tapping it opens the delete-account agreement
        // at SDKConfig.getUnbindUrl() with page name "deleteOpenid" and argument 4.
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!Utils.isClickAllowed()) {
                    return;
                }
                new UserAgreementDialog(getActivity(),
                        HGResource.getString(getActivity(),"hg_platform_game_account_delete_agreement"),
                        SDKConfig.getInstance().getUnbindUrl(),
                        "deleteOpenid",
                        4)
                        .show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the phrase in the accent color and removes any shadow the base draw state
                // set.
                ds.setColor(HGResource.getColor(getActivity(),"color_text_accent"));
                ds.clearShadowLayer();
            }
        }, coloTextStartIndex, coloTextStartIndex + color_check_box_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bolds the same range as the clickable span, so the tappable text also looks emphasized.
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), coloTextStartIndex, coloTextStartIndex + color_check_box_text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TipsDialog tipsDialog = new TipsDialog(getActivity(),
                SDKConst.DialogSizeType.MIDDLE,
                SDKConst.DialogButtonType.CONFIRM, true, false)
                .setTitle(HGResource.getString(getActivity(),"hg_platform_delete_game_data"))
                .setNoticeText(notice)
                .setCheckBoxText(spannableStringBuilder)
                .setNoticeOnLeft()
                .setToastMessage(HGResource.getString(getActivity(),"hg_platform_agree_delete_game_data_agreement"))
                .setConfirmButtonText(HGResource.getString(getActivity(),"hg_platform_confirm"))
                .setCancelButtonText(HGResource.getString(getActivity(),"hg_platform_cancel"))
                .setClickListener(
                        new TipsDialog.OnClickListener() {
                            @Override
                            public void onCancelClick() {
                                // Cancel calls show() on this fragment.
                                show();
                            }

                            @Override
                            public void onConfirmClick() {
                                // Confirm starts the server eligibility check; nothing is deleted
                                // locally here.
                                checkCanUnbindGrant();
                            }
                        });
        tipsDialog.show();
    }

    private void checkCanUnbindGrant() {
        // The loading dialog stays up until the request callback runs, whatever the result.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        HGSDKUserCenterAction.getInstance().checkCanUnbindGrant(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int code, String mResponse) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On code 0 the body must be JSON with "status" and "msg". Status 0 opens the
                // mode-3 child, 3 shows the token-expired toast, 100 shows the denied dialog, and
                // any other status shows the server's msg.
                if (code == 0) {
                    try {
                        JSONObject mJSONObject = new JSONObject(mResponse);
                        int status = mJSONObject.getInt("status");
                        String msg = mJSONObject.getString("msg");
                        if (status == 0) {
                            getUserCenterActionView(3);
                        } else if(status == 3){
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(),"hg_platform_token_expired"));
                        } else if (status == 100){
                            showRoleIdDeletingDeniedDialog(msg);
                        }else {
                            ToastManager.show(getActivity(), msg);
                        }
                    } catch (Exception e) {
                        ULog.e(e.toString());
                        // Any parse or missing-field failure ends here and shows the
                        // request-failed text followed by the fixed number 200.
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + 200);
                    }
                } else if (code == 100000) {
                    // Code 100000 shows the network-error text followed by the raw response
                    // string.
                    ToastManager.show(getActivity(), HGResource.getString(getActivity(),"hg_platform_network_error") + mResponse);
                } else {
                    // For any other code the server's msg is used only if both "msg" and "status"
                    // exist; otherwise the text is the request-failed message plus the code, e.g.
                    // code 500 gives that text followed by "500".
                    String msg;
                    try {
                        JSONObject mJSONObject = new JSONObject(mResponse);
                        if (mJSONObject.has("msg") && mJSONObject.has("status")) {
                            msg = mJSONObject.getString("msg");
                        } else {
                            msg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + code;
                        }
                    } catch (JSONException e) {
                        msg = HGResource.getString(getActivity(),"hg_platform_request_failed_error_code") + code;
                    }
                    ToastManager.show(getActivity(), msg);
                }
            }
        });
    }

    private void showRoleIdDeletingDeniedDialog(String msg) {
        // Shows a fixed system notice with a single confirm button. Both listener methods are
        // empty, so closing it triggers no further action.
        TipsDialog dialog = new TipsDialog(getActivity(),
                                                SDKConst.DialogSizeType.MIDDLE,
                                                SDKConst.DialogButtonType.TIPS, false, false, 3, false)
                                                .setTitle(HGResource.getString(getActivity(),"hg_platform_system_notice"))
                                                .setNoticeText(HGResource.getString(getActivity(),"hg_platform_delete_account_denied_tips"))
                                                .setConfirmButtonText(HGResource.getString(getActivity(),"hg_platform_confirm"))
                                                .setClickListener(new TipsDialog.OnClickListener() {
                                                    @Override
                                                    public void onCancelClick() {

                                                    }

                                                    @Override
                                                    public void onConfirmClick() {

                                                    }
                                                });
        dialog.show();
    }

    private void getUserCenterActionView(int type) {
        // Returns without effect when the fragment is detached, since the fragment manager comes
        // from the activity.
        if (getActivity() == null) {
            return;
        }
        HGSDKUserCenterActionFragment dialogFragment = new HGSDKUserCenterActionFragment();
        // Any result code from the child, including a close, makes this dialog visible again.
        dialogFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle mBundle) {
                show();
            }
        });
        FragmentManager mFragmentManager = getActivity().getFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        Bundle args = new Bundle();
        // The type is passed to the child as "activityMode": 3 after a successful delete check and
        // 6 for the gift code.
        args.putInt("activityMode", type);
        dialogFragment.setArguments(args);
        transaction.setTransitionStyle(HGResource.getStyle(getActivity(),"HGSDKDialogAnimation"));
        // Added without a container under this tag, so the child shows as its own dialog on top.
        transaction.add(dialogFragment, "user_center_action_fragment");
        transaction.commitAllowingStateLoss();
        // This dialog is hidden rather than dismissed, so it can be shown again when the child
        // reports a result.
        hide();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode dismisses; leaving it does nothing here.
        if (isInMultiWindowMode){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public String onDialogPageName() {
        return "gameCenter";
    }
}
