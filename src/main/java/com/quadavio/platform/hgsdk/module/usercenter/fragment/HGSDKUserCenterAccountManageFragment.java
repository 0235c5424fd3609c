/*
 * Account-management popup that shows a user center action view with rows for closing, changing
 * the bound phone, resetting the password and, when its layout has one, managing devices. Each row
 * except close hides this dialog and opens a child fragment whose result callback calls show()
 * again, so only one of the two is visible at a time. Phone change first asks the server through
 * canChangePhone. Device management fetches the list through getUserDeviceList, parses it into a
 * UserDeviceListResult and stores it on UserCenterManager before opening the device fragment.
 * Closing reports code 4 to the parent callback, and the popup dismisses itself when the
 * orientation stops matching SDKConst.mOrientation or when entering multi-window mode.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public class HGSDKUserCenterAccountManageFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout mReplaceBindPhoneView;
    private RelativeLayout rlRoot;
    /**
     * Set by the parent through setFragmentCallback; when null, closing only dismisses the popup.
     */
    private HGSDKFragmentResultCallback mCallback;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横屏、竖屏切换
        if ((newConfig.orientation ^ SDKConst.mOrientation) == 0) {
            return;
        }

        // The state-loss variant dismisses even if the host has already saved its state, where a
        // plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog mDialog = getDialog();
        if (mDialog != null) {
            Window window = mDialog.getWindow();
            if (window != null) {
                //去除弹出框遮罩
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // Removes the dialog's own dimming; rlRoot's background color supplies the
                // backdrop instead.
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams paramFather = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(paramFather);


        HGSDKUserCenterActionView userCenterActionView = new HGSDKUserCenterActionView(getActivity(), 5);

        rlRoot.addView(userCenterActionView);
        // initView looks up its ids inside this action view, so they must exist in its layout;
        // only the device-manage row is optional.
        initView(userCenterActionView);

        return rlRoot;
    }

    protected void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mCallback = callback;
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            // Entering multi-window mode closes the popup; leaving it does nothing here.
            dismissAllowingStateLoss();
        }
    }

    private TextView tvPhoneNumber;

    private void initView(View view) {
        Button vClose = (Button) view.findViewById(R.id.hg_user_center_action_view_button_close);
        vClose.setOnClickListener(this);

        mReplaceBindPhoneView = (LinearLayout) view.findViewById(R.id.hg_user_center_layout_replace_bind_phone_view);
        mReplaceBindPhoneView.setOnClickListener(this);
        // The phone text sits inside the replace-bind row and is refreshed when the phone-change
        // fragment reports code 5.
        tvPhoneNumber = (TextView) mReplaceBindPhoneView.findViewById(R.id.hg_user_center_feature_button_tips);
        LinearLayout mResetPasswordView = (LinearLayout) view.findViewById(R.id.hg_user_center_layout_reset_password_view);
        mResetPasswordView.setOnClickListener(this);
        LinearLayout mDeviceManagerView = (LinearLayout) view.findViewById(R.id.hg_user_center_layout_device_manage_view);

        if (null != mDeviceManagerView) {
            mDeviceManagerView.setOnClickListener(this);
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.hg_user_center_action_view_button_close) {
            //关闭按钮
            if (null != mCallback) {
                //通知关闭，
                mCallback.onFragmentResult(4, null);
            }
            dismissAllowingStateLoss();
        }
        if (vId == R.id.hg_user_center_layout_replace_bind_phone_view) {
            //更换绑定手机
            changePhone();
        }

        if (vId == R.id.hg_user_center_layout_reset_password_view) {
            //重设密码
            getUserCenterActionView(2);
        }

        if (vId == R.id.hg_user_center_layout_device_manage_view) {
            //设备管理列表
            final LoadingDialog mLoadingDialog = new LoadingDialog(getActivity());
            mLoadingDialog.show();
            HGSDKUserCenterAction.getInstance().getUserDeviceList(getActivity(), new HGSDKCallback() {
                @Override
                public void result(int resultCode, String data) {
                    //结果回调
                    mLoadingDialog.dismiss();
                    if (resultCode == 0) {
                        try {
                            JSONObject dataJsonObject = new JSONObject(data);
                            // A missing flag defaults to false and a missing devices array leaves
                            // the list empty, but each item must carry platform, deviceToken,
                            // deviceModel and lastLoginTs; a missing one throws and the whole
                            // result is dropped.
                            boolean enableDeviceCheck = dataJsonObject.optBoolean("enableDeviceCheck", false);
                            UserDeviceListResult userDeviceListResult = new UserDeviceListResult(enableDeviceCheck);
                            JSONArray devices = dataJsonObject.optJSONArray("devices");
                            if (devices != null) {
                                for (int i = 0; i < devices.length(); i++) {
                                    JSONObject item = devices.getJSONObject(i);
                                    UserDeviceListResult.UserDeviceItem userDeviceItem = new UserDeviceListResult.UserDeviceItem(
                                            item.getInt("platform"),
                                            item.getString("deviceToken"),
                                            item.getString("deviceModel"),
                                            item.getLong("lastLoginTs")
                                    );
                                    userDeviceListResult.getDevices().add(userDeviceItem);
                                }
                            }
                            // The parsed list is published on the singleton before deviceManager
                            // opens the next fragment.
                            UserCenterManager.getInstance().userDeviceList = userDeviceListResult;
                            deviceManager();
                        } catch (JSONException e) {
                            //Json解析错误
                            e.printStackTrace();
                            // Parse failures show the generic error text followed by the fixed
                            // suffix 200 instead of a server code.
                            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
                        }
                    } else {
                        // Non-empty data is shown as is; otherwise the generic error text plus the
                        // code, e.g. code 500 gives that text followed by 500.
                        String showMessage = "";
                        if (!TextUtils.isEmpty(data)) {
                            showMessage = data;
                        } else {
                            showMessage = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + resultCode;
                        }
                        ToastManager.show(getActivity(), showMessage);
                    }
                }
            });
        }
    }

    /**
     * 是否可以解绑手机号
     */
    private void changePhone() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        // The row is disabled while the request runs so repeated taps start no second request;
        // every failure path below re-enables it, while success keeps it disabled until the
        // phone-change fragment reports back.
        mReplaceBindPhoneView.setClickable(false);
        HGSDKUserCenterAction.getInstance().canChangePhone(getActivity(), new HGSDKCallback() {
            @Override
            public void result(int resultCode, String data) {
                loadingDialog.dismiss();
                if (resultCode == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int status = jsonObject.getInt("status");
                        // Only status 0 opens the phone-change view; any other status shows the
                        // server's msg, and a missing msg falls into the JSON catch.
                        if (status == 0) {
                            getUserCenterActionView(1);
                        } else if (status == 100) {
                            mReplaceBindPhoneView.setClickable(true);
                            ToastManager.show(getActivity(), jsonObject.getString("msg"));
                        } else {
                            mReplaceBindPhoneView.setClickable(true);
                            ToastManager.show(getActivity(), jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mReplaceBindPhoneView.setClickable(true);
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200");
                    }
                } else {
                    mReplaceBindPhoneView.setClickable(true);
                    // Code 100000 is shown as a network error with data appended.
                    if (resultCode == 100000) {
                        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_network_error") + data);
                    } else {
                        String showMessage = "";
                        try {
                            // Otherwise data is parsed as JSON whose body field is itself a JSON
                            // string; its msg is shown if present, and any missing or malformed
                            // layer falls back to the generic text plus the code.
                            JSONObject jsonObject = new JSONObject(data);
                            String body = jsonObject.getString("body");
                            JSONObject bodyObject = new JSONObject(body);
                            if (bodyObject.has("msg")) {
                                showMessage = bodyObject.getString("msg");
                            } else {
                                showMessage = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + resultCode;
                            }
                        } catch (JSONException e) {
                            showMessage = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + resultCode;
                        }
                        ToastManager.show(getActivity(), showMessage);
                    }
                }
            }
        });

    }

    private void deviceManager() {
        // This popup is hidden while the device fragment is open, and any result from that
        // fragment shows it again.
        hide();
        HGSDKDeviceManageFragment fragment = new HGSDKDeviceManageFragment();
        fragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle data) {
                show();
            }
        });
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), fragment, "user_center_device_manage_fragment");
    }


    /**
     * 个人中心-重设xx界面
     *
     * @param mode
     */
    private void getUserCenterActionView(int mode) {
        // mode reaches the child fragment as the activityMode argument; callers pass 1 for phone
        // change and 2 for password reset.
        hide();
        HGSDKUserCenterActionFragment fragment = new HGSDKUserCenterActionFragment();
        fragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int resultCode, Bundle data) {
                show();
                // Re-enabling here covers the phone-change path, which left the row disabled after
                // a successful status check; code 5 then reloads the phone number from the stored
                // user info.
                mReplaceBindPhoneView.setClickable(true);
                if (resultCode == 5) {
                    tvPhoneNumber.setText(UserConfig.getInstance().getUserInfo().phone);
                }
            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("activityMode", mode);
        fragment.setArguments(bundle);
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), fragment, "user_center_action_fragment");

    }

    @Override
    public String onDialogPageName() {
        return "account_manage_popup";
    }
}
