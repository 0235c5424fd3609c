/*
 * Shows the share panel as a transparent dialog, sends the chosen channel to each configured
 * platform whose ids include its code, and reports the outcome to HGShare and its event log.
 * Instances must come from getHGShareFragment, which sets the context, share type and data and
 * precomputes content metrics for analytics. Success is inferred, not reported directly: a
 * platform callback must return SUCCESS (setting hasShare) and the fragment must have been paused
 * after the click (hasPause), and checkShareResult then dismisses and reports SUCCESS on the next
 * resume or at once. The hasCallback flag keeps onDestroy from reporting CANCEL again after close
 * or a success.
 */
package com.quadavio.platform.sharesdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.SDKConst;
import com.quadavio.platform.sharesdk.platform.BasePlatform;
import com.quadavio.platform.sharesdk.view.HGSDKShareView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享界面Fragment
 */
public class HGShareFragment extends BaseFragment {
    /**
     * Set only by the factory; used for platform share calls, resource lookups and toasts.
     */
    private Context context;
    private RelativeLayout rlRoot;
    private HGSDKShareView hgsdkShareView;

    /**
     * Set by onPause and cleared by clickShare and onCreateView, so only a pause after the latest
     * click counts.
     */
    private boolean hasPause = false;
    /**
     * Set only by hgShareApiCallback on SUCCESS; checkShareResult and onDestroy read it.
     */
    private boolean hasShare = false;
    /**
     * True once a SUCCESS or CANCEL result has been sent to HGShare.
     */
    private boolean hasCallback = false;

    private String shareType;
    private HGShareData hgShareData;

    /**
     * Stays 0 until a click matches a platform; a later unmatched click leaves the earlier value
     * in place.
     */
    private int shareCode = 0;
    /**
     * -1 means no index, and the channel_index event property is then left out.
     */
    private int shareIndex = 0;

    /**
     * Image size in thousands of bytes, stored as a float.
     */
    private float img_size = 0;
    private int title_length = 0;
    private int mainText_length = 0;
    /**
     * Names of the filled content parts, sent as share_data_type.
     */
    private String[] shareData;

    private Toast toast;

    /**
     * 创建实例
     */
    public static HGShareFragment getHGShareFragment(Context context, String shareType, HGShareData hgShareData) {
        // Fields are assigned directly on the new instance instead of through arguments.
        HGShareFragment hgShareFragment = new HGShareFragment();
        hgShareFragment.context = context;
        hgShareFragment.shareType = shareType;
        hgShareFragment.hgShareData = hgShareData;

        List<String> data = new ArrayList<>();
        if (!TextUtils.isEmpty(hgShareData.getImgPath())) {
            File imgFile = new File(hgShareData.getImgPath());
            if (imgFile.exists()) {
                // For example, a 2500-byte file gives 2.5; if the file is missing the size stays
                // 0, but "img" is still listed.
                hgShareFragment.img_size = imgFile.length() / (float) 1000;
            }
            data.add("img");
        }
        if (!TextUtils.isEmpty(hgShareData.getTitle())) {
            hgShareFragment.title_length = hgShareData.getTitle().length();
            data.add("title");
        }
        if (!TextUtils.isEmpty(hgShareData.getDesc())) {
            hgShareFragment.mainText_length = hgShareData.getDesc().length();
            data.add("maintext");
        }
        // Order is always img, title, maintext; only a title and description gives ["title",
        // "maintext"].
        hgShareFragment.shareData = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            hgShareFragment.shareData[i] = data.get(i);
        }

        return hgShareFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter and exit transitions are cleared only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(null);
            setEnterTransition(null);
        }

        // Reset so a new instance reports CANCEL from onDestroy unless something else reports
        // first.
        hasCallback = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // A zero dim amount leaves the screen behind the dialog undimmed.
                layoutParams.dimAmount = 0f;
                window.setAttributes(layoutParams);
            }
        }
        rlRoot = new RelativeLayout(getActivity());
        rlRoot.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams rlpRoot = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlpRoot);

        // The view receives the enabled-platform string from HGShare and this fragment.
        hgsdkShareView = new HGSDKShareView(getActivity(), HGShare.getInstance().getEnablePlatformStr(), this);
        rlRoot.addView(hgsdkShareView);

        // Flags reset each time the view is built.
        hasPause = false;
        hasShare = false;
        if (HGShare.getInstance().getEventLog() != null) {
            HashMap<String, Object> properties = new HashMap<>();
            HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.SECTION_VIEW, properties);
        }

        return rlRoot;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation style is looked up by name in the host package, using the attached
        // activity.
        dialog.getWindow().setWindowAnimations(getResources().getIdentifier("HGShareSDKDialogAnimation", "style", getActivity().getPackageName()));
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("HGShare", "onResume");
        // Runs on every resume, which is how a return from the target app is detected.
        checkShareResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        hasPause = true;
        Log.d("HGShare", "onPause");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void clickShare(int shareCode, int shareIndex) {
        super.clickShare(shareCode, shareIndex);
        // A pause before this click must not count as leaving for the target app.
        hasPause = false;
        // This local flag only records whether any configured platform matched shareCode; it does
        // not change the field of the same name.
        boolean hasShare = false;
        if (HGShare.getInstance().getEventLog() != null) {
            HashMap<String, Object> properties = new HashMap<>();
            HGShare.getInstance().getEventLog().track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_START, properties);

            properties = new HashMap<>();
            properties.put("share_channel", shareCode);
            if (shareIndex != -1) {
                properties.put("channel_index", shareIndex);
            }
            HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.CLICK, properties);
        }

        // No break: every platform whose id collection contains shareCode gets a share call.
        for (BasePlatform basePlatform : HGShare.getInstance().getBasePlatforms()) {
            if (basePlatform.getPlatformId().contains(shareCode)) {
                hasShare = true;
                hgShareData.setShareCode(shareCode);
                this.shareCode = shareCode;
                this.shareIndex = shareIndex;
                // The "save" platform gets its own callback, which shows a toast and logs an end
                // event with share_channel 0 but never sets the hasShare field, so it does not
                // dismiss the panel.
                if (basePlatform.getPlatformName().equals("save")) {
                    basePlatform.share(context, shareType, hgShareData, new HGShareApiCallback() {
                        @Override
                        public void result(int code, int error) {
                            int stringId = 0;
                            String defaultString = null;
                            if (code == SDKConst.ShareApiResultCode.SUCCESS) {
                                stringId = context.getResources().getIdentifier("hg_platform_share_string_save_success", "string", context.getPackageName());
                                defaultString = "saveSuccess";
                            } else {
                                // An error of 1 picks the request-failed text; any other error
                                // gives the save-failed text.
                                if (error == 1) {
                                    stringId = context.getResources().getIdentifier("hg_platform_share_string_save_request_failed", "string", context.getPackageName());
                                    defaultString = "requestFailed";
                                } else {
                                    stringId = context.getResources().getIdentifier("hg_platform_share_string_save_failed", "string", context.getPackageName());
                                    defaultString = "saveFailed";
                                }
                            }
                            // getIdentifier returns 0 when the resource is missing, and makeToast
                            // then shows the default text.
                            makeToast(stringId, defaultString);

                            if (HGShare.getInstance().getEventLog() != null) {
                                HashMap<String, Object> properties = new HashMap<>();
                                properties.put("share_c_code", String.valueOf(code));
                                properties.put("share_channel", 0);
                                properties.put("share_channel_code", String.valueOf(error));
                                properties.put("share_data_type", shareData);
                                properties.put("img_size", img_size);
                                properties.put("title_length", title_length);
                                properties.put("maintext_length", mainText_length);
                                HGShare.getInstance().getEventLog().track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
                            }
                        }
                    });
                } else {
                    basePlatform.share(context, shareType, hgShareData, hgShareApiCallback);
                }
            }
        }
        if (!hasShare) {
            // Sent through the shared callback, so it takes the default branch: a share-failed
            // toast and end events that carry the shareCode from before this click.
            hgShareApiCallback.result(SDKConst.ShareApiResultCode.PLATFORM_NOT_CONFIGURATION, 0);
        }
    }

    @Override
    public void close() {
        super.close();
        // Marked first so the onDestroy that follows the close does not send a second CANCEL.
        hasCallback = true;
        if (HGShare.getInstance().getEventLog() != null) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("status", 1);
            HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, properties);
        }
        // CANCEL is sent on every close, using the last matched channel code or 0.
        HGShare.getInstance().shareResult(SDKConst.ShareResultCode.CANCEL, shareCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CANCEL is sent only when no platform reported SUCCESS and no result was sent yet, for
        // example when the dialog is dismissed without close.
        if (!hasShare && !hasCallback) {
            hasCallback = true;
            if (HGShare.getInstance().getEventLog() != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("status", 1);
                HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, properties);
            }
            HGShare.getInstance().shareResult(SDKConst.ShareResultCode.CANCEL, shareCode);
        }
    }

    /**
     * Posted to the UI thread because platform callbacks may not run on it; returns quietly once
     * the fragment is detached.
     */
    private synchronized void makeToast(final int textId, final String defaultStr) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast keeps a single message on screen.
                if (toast != null) toast.cancel();
                if (textId != 0) {
                    toast = Toast.makeText(context, textId, Toast.LENGTH_SHORT);
                } else {
                    toast = Toast.makeText(context, defaultStr, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        });
    }

    private void checkShareResult() {
        // Both orders work: if SUCCESS arrives before the pause, onResume finishes the job later;
        // if it arrives after the pause, this call finishes at once.
        if (hasShare && hasPause) {
            hasCallback = true;
            // Allows dismissal after the activity state has been saved.
            dismissAllowingStateLoss();
            if (HGShare.getInstance().getEventLog() != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("status", 0);

                properties.put("share_channel", shareCode);
                if (shareIndex != -1) {
                    properties.put("channel_index", shareIndex);
                }
                HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.RESULT_RETURN, properties);
            }
            // Reports SUCCESS with the channel that was shared to.
            HGShare.getInstance().shareResult(SDKConst.ShareResultCode.SUCCESS, shareCode);
        }
    }

    /**
     * Used by every platform except "save", and by clickShare when no platform matches.
     */
    private final HGShareApiCallback hgShareApiCallback = new HGShareApiCallback() {
        @Override
        public void result(int code, int channelErrorCode) {
            switch (code) {
                case SDKConst.ShareApiResultCode.SUCCESS:
                    // Marks success and lets checkShareResult decide whether the user has already
                    // left for the target app.
                    hasShare = true;
                    checkShareResult();
                    break;
                case SDKConst.ShareApiResultCode.PLATFORM_NOT_INSTALL:
                    // A missing string resource resolves to 0, and the toast then falls back to
                    // notInstall.
                    int notInstallStringId = context.getResources().getIdentifier("hg_platform_share_string_share_not_install", "string", context.getPackageName());
                    String notInstallStr = "notInstall";
                    makeToast(notInstallStringId, notInstallStr);
                    break;
                default:
                    int stringId = context.getResources().getIdentifier("hg_platform_share_string_share_failed", "string", context.getPackageName());
                    String defaultShareFailed = "shareFailed";
                    makeToast(stringId, defaultShareFailed);
                    break;
            }

            // Two events go out for every result: CHANNEL_RETURN with the status and channel, then
            // SHARE_C_SHARE_CHANNEL_END with the content metrics and the platform's own error
            // code.
            if (HGShare.getInstance().getEventLog() != null) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("status", code);
                properties.put("share_channel", shareCode);
                if (shareIndex != -1) {
                    properties.put("channel_index", shareIndex);
                }
                HGShare.getInstance().getEventLog().trackGame(SDKConst.EVENT_LOG_EVENT_KEY.CHANNEL_RETURN, properties);

                properties = new HashMap<>();
                properties.put("share_c_code", String.valueOf(code));
                properties.put("share_channel", shareCode);
                properties.put("share_channel_code", String.valueOf(channelErrorCode));
                properties.put("share_data_type", shareData);
                properties.put("img_size", img_size);
                properties.put("title_length", title_length);
                properties.put("maintext_length", mainText_length);
                HGShare.getInstance().getEventLog().track(SDKConst.EVENT_LOG_EVENT_KEY.SHARE_C_SHARE_CHANNEL_END, properties);
            }
        }
    };
}
