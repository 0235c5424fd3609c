/*
 * Shows the user-center menu as a full-screen dialog fragment and sends each tapped entry to its
 * action: scan login, account management, clearing the session, game data management, customer
 * service, logout or the account agreement. onCreateView builds a translucent root around an
 * HGSDKUserCenterView, initView attaches this fragment as the click listener, and clicks are
 * handled in onNoDoubleClick. Account and game management hide this fragment, open a sub-fragment
 * and show it again from that sub-fragment's result callback. When the fragment closes itself, it
 * also calls close() on the UserCenterManager callback if one is registered.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.scan.ScanRouter;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mLoadingDialog is shared state. onCreateView creates it only if it is null, but every
 * clean-session confirm replaces it. The network callback therefore dismisses whichever instance
 * the field holds at that moment.
 */
public class HGSDKUserCenterFragment extends BaseFragment implements View.OnClickListener
{

    // ========================  VIEW  ========================

    private RelativeLayout rlRoot;

    // ======================  MANAGERS  ======================
    private LoadingDialog

            mLoadingDialog;

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ============================  Fragment Life Cycle  ============================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by the base class is ignored. This method builds and returns rlRoot as
        // the fragment's content instead.
        super.onCreateView(inflater, container, savedInstanceState);

        // Created once per fragment instance; later onCreateView calls reuse the existing dialog.
        if(mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }

        // getDialog() is null when the fragment is not hosted as a dialog, so the window tweak is
        // skipped. dimAmount 0 removes the system dim, because rlRoot paints its own translucent
        // backdrop instead.
        Dialog dialog = getDialog();
        if(dialog != null)
        {
            Window window = dialog.getWindow();
            if(window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.dimAmount = 0.0f;
                window.setAttributes(params);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        // The colour is looked up by resource name and fills the whole window behind the user
        // center view, because the root matches the parent in both directions.
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(),"color_66000000"));
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        HGSDKUserCenterView userCenterView = new HGSDKUserCenterView(getActivity());
        rlRoot.addView(userCenterView);

        // GT4VerifyManager is initialised every time the view is created, before any click
        // listener is attached.
        GT4VerifyManager.getInstance().init(getActivity());
        initView(userCenterView);
        return rlRoot;
    }



    @Override
    public void onResume() {
        super.onResume();
        // isShow is false after hide() has been called to open a sub-page. Hiding again on resume
        // stops this menu from reappearing over that sub-page until its result callback calls
        // show().
        if(!isShow){
            hide();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode closes the user center and notifies the game callback;
        // leaving it does nothing.
        if(isInMultiWindowMode){
            finishActivity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = SDKConst.mOrientation;
        // XOR of two ints is zero only when they are equal. For example, landscape (2) ^ landscape
        // (2) = 0, so the method returns and keeps the page. Portrait (1) ^ landscape (2) = 3, so
        // the page closes.
        if((newConfig.orientation ^ orientation) == 0){
            return;
        }
        finishActivity();
    }

    @Override
    protected void notifyGameCallBackIfUnexpectedFinish() {
        if(UserCenterManager.getInstance().getUserCenterCallback() != null)
            UserCenterManager.getInstance().getUserCenterCallback().close();
    }

    @Override
    public String onDialogPageName() {
        // Fixed page name that this fragment reports to its base class.
        return "accountCenter";
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Clicks on any view whose id is not listed here are ignored.
        int id = v.getId();
        if (id == R.id.hg_user_center_view_button_close) {
            //返回
            finishActivity();
        } else if (id == R.id.hg_user_center_layout_scan_login_view) {
            //扫码登录
            openScanLoginPage();
        } else if (id == R.id.hg_user_center_layout_account_manage_view) {
            //帐号管理
            accountManager();
        } else if (id == R.id.hg_user_center_layout_clean_session_view) {
            //清除会话
            cleanSession();
        } else if (id == R.id.hg_user_center_layout_delete_game_data_view) {
            //删除游戏数据
            gameManager();
        } else if (id == R.id.hg_user_center_layout_contact_custom_service_view) {
            //联系客服
            contactCustomService();
        } else if (id == R.id.hg_user_center_view_button_logout) {
            //登出
            logout();
        } else if (id == R.id.hg_user_center_layout_open_account_agreement_view) {
            //用户协议
            openAccountUrl();
        }
    }

    // ******************************************************************************************
    // ******************************************************************************************
    // ******************************************************************************************

    // ================================  Private Methods  ================================

    private void initView(View base) {
        // Every lookup is null-checked, so a layout that lacks one of these views simply skips
        // that listener instead of crashing. All listeners point to this fragment and end in
        // onNoDoubleClick.
        Button closeButton = base.findViewById(R.id.hg_user_center_view_button_close);
        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        LinearLayout accountManager = base.findViewById(R.id.hg_user_center_layout_account_manage_view);
        if (accountManager != null) {
            accountManager.setOnClickListener(this);
        }

        LinearLayout scanLogin = base.findViewById(R.id.hg_user_center_layout_scan_login_view);
        if (scanLogin != null) {
            scanLogin.setOnClickListener(this);
        }

        LinearLayout cleanSession = base.findViewById(R.id.hg_user_center_layout_clean_session_view);
        if (cleanSession != null) {
            cleanSession.setOnClickListener(this);
        }

        LinearLayout deleteGameData = base.findViewById(R.id.hg_user_center_layout_delete_game_data_view);
        if (deleteGameData != null) {
            deleteGameData.setOnClickListener(this);
        }

        LinearLayout contactCustomService = base.findViewById(R.id.hg_user_center_layout_contact_custom_service_view);
        if (contactCustomService != null) {
            contactCustomService.setOnClickListener(this);
        }

        LinearLayout logout = base.findViewById(R.id.hg_user_center_view_button_logout);
        if (logout != null) {
            logout.setOnClickListener(this);
        }
        LinearLayout openAccount = base.findViewById(R.id.hg_user_center_layout_open_account_agreement_view);
        if (openAccount != null) {
            openAccount.setOnClickListener(this);
        }
    }

    /**
     * Closes the fragment before notifying the game callback. The callback is optional, and a null
     * callback is skipped.
     */
    private void finishActivity() {
        close();
        if(UserCenterManager.getInstance().getUserCenterCallback() != null)
            UserCenterManager.getInstance().getUserCenterCallback().close();
    }

    private void cleanSession() {
        // The confirm dialog does nothing on cancel. Only onConfirmClick starts the
        // session-clearing request.
        TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, true);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                .setNoticeText(HGResource.getString(getActivity(), "hg_platform_clean_session_notice"))
                .setMainTitle(HGResource.getString(getActivity(), "hg_platform_clean_session"))
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_cancel"))
                .setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {
                    }

                    @Override
                    public void onConfirmClick() {
                        //清除会话
                        mLoadingDialog = new LoadingDialog(getActivity());
                        mLoadingDialog.show();
                        HGSDKUserCenterAction.getInstance().cleanSession(getActivity(), new HGSDKCallback() {
                            @Override
                            public void result(int requestCode, String message) {
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                }

                                String msg;
                                // requestCode 0 means a response body arrived. Its "status" field
                                // picks the toast: 0 shows the localized success text, while 100
                                // and any other value both show the server's "msg".
                                if (requestCode == 0) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(message);
                                        if (jsonObject.getInt("status") == 0) {
                                            msg = HGResource.getString(getActivity(), "hg_platform_operation_success");
                                            ToastManager.show(getActivity(), msg);
                                        } else if (jsonObject.getInt("status") == 100) {
                                            ToastManager.show(getActivity(), jsonObject.getString("msg"));
                                        } else {
                                            msg = jsonObject.getString("msg");
                                            ToastManager.show(getActivity(), msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A body that is not valid JSON, or that lacks "status" or
                                        // "msg", falls back to the generic failure text with "200"
                                        // appended.
                                        msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200";
                                        ToastManager.show(getActivity(), msg);
                                    }
                                } else if (requestCode == 100000) {
                                    // requestCode 100000 is treated as a network failure, and the
                                    // raw message is appended to the localized network-error text.
                                    msg = HGResource.getString(getActivity(), "hg_platform_network_error") + message;
                                    ToastManager.show(getActivity(), msg);
                                } else {
                                    try {
                                        // For any other code, the message must be JSON whose
                                        // "body" field is itself a JSON string. Its "msg" is shown
                                        // when present. Otherwise the code is appended to the
                                        // generic text; for example, code 500 with no msg shows
                                        // the failure prefix followed by "500".
                                        JSONObject jsonObject = new JSONObject(message);
                                        JSONObject body = new JSONObject(jsonObject.getString("body"));
                                        if (body.has("msg")) {
                                            msg = body.getString("msg");
                                        } else {
                                            msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + requestCode;
                                        }
                                    } catch (JSONException e) {
                                        msg = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + requestCode;
                                    }
                                    ToastManager.show(getActivity(), msg);
                                }
                            }
                        });
                    }
                })
                .show();
    }

    private void logout() {
        TipsDialog tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM, false, false, 1, false);
        tipsDialog.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                .setNoticeText(HGResource.getString(getActivity(), "hg_platform_confirm_logout"))
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_yes"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_no"))
                .setClickListener(new TipsDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {

                    }

                    @Override
                    public void onConfirmClick() {
                        // Dismissing with state loss allowed lets the confirm work even after the
                        // activity has saved its state. The game callback is then notified before
                        // logout starts.
                        dismissAllowingStateLoss();
                        if(UserCenterManager.getInstance().getUserCenterCallback() != null)
                            UserCenterManager.getInstance().getUserCenterCallback().close();
                        // The logout event is tracked with logout_model 2 before the SDK logout
                        // call runs, so the event is logged even if logout fails.
                        HashMap<String, Object> property = new HashMap<>();
                        property.put("logout_model", 2);
                        EventLogManager.getInstance().track("hg_c_logout_notify", property, "client");
                        // The SDK-wide logout runs last, after this page has gone and the game has
                        // been told it closed.
                        ModuleManagement.getInstance()._logout(getActivity(), false);
                    }
                })
                .show();
    }

    private void accountManager() {
        // This page is hidden first, and the sub-page's result callback shows it again. The
        // callback ignores requestCode and data, so any result restores this menu.
        hide();
        HGSDKUserCenterAccountManageFragment hgSdkUserCenterAccountManageFragment = new HGSDKUserCenterAccountManageFragment();
        hgSdkUserCenterAccountManageFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int requestCode, Bundle data) {
                show();
            }
        });
        // The tag identifies the account-management fragment in the host activity's fragment
        // manager.
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), hgSdkUserCenterAccountManageFragment, "user_center_account_manager_fragment");
    }

    private void gameManager() {
        // Same hide-then-restore pattern as account management, here for the game data page.
        hide();
        HGSDKUserCenterGameManagerFragment hgSDKUserCenterGameManagerFragment = new HGSDKUserCenterGameManagerFragment();
        hgSDKUserCenterGameManagerFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int requestCode, Bundle data) {
                show();
            }
        });
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), hgSDKUserCenterGameManagerFragment, "user_center_game_manager_fragment");
    }

    private void contactCustomService() {
        // The current token is URL-encoded as UTF-8 and replaces every "{hg_token}" placeholder in
        // the configured URL. If the URL has no placeholder, it opens unchanged.
        String customerServiceUrl = SDKConfig.getInstance().getCustomerServiceUrl();
        String encodedUID = null;
        try {
            encodedUID = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
            customerServiceUrl = customerServiceUrl.replace("{hg_token}", encodedUID);
            Uri uri = Uri.parse(customerServiceUrl);
            Intent intent = new Intent();
            // If no activity can handle the view intent, the exception is caught and printed and
            // nothing else happens.
            try {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void openAccountUrl() {
        // The hard-coded title is used only when the activity or its resources are unavailable.
        // Otherwise the localized agreement title is loaded.
        String titleText = "协议内容";
        if (getActivity() != null && getActivity().getResources() != null)
            titleText = HGResource.getString(getActivity(), "hg_platform_user_center_user_agreement");
        // The agreement dialog loads the configured account URL and opens on top of this fragment
        // without hiding it.
        new UserAgreementDialog(getActivity(), titleText, SDKConfig.getInstance().getAccountUrl(), "gameCenter", 6).show();
    }

    private void openScanLoginPage(){
        // The scan page opens without hiding or closing this fragment, so the user center stays
        // underneath it.
        ScanRouter.INSTANCE.showScanPage(getActivity(), "user_center", 4, null);
    }

}
