/*
 * Full-screen consent dialog that shows the agreement view and sends the user's acceptance to the
 * server. It reads the region, language and skin from the HGGameProtocol singleton, so that
 * singleton must be configured before the dialog opens. Close reports Util.getResult(-1, 0). Agree
 * first checks the checkbox rule, then posts the token to update_agreement behind a loading
 * dialog. It reports success, server refusal or network failure through the same callback. Each
 * path that ends the dialog dismisses it before calling back.
 */
package com.quadavio.platform.hguseragreement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.quadavio.platform.hguseragreement.common.http.NetworkService;
import com.quadavio.platform.hguseragreement.common.http.RequestCallback;
import com.quadavio.platform.hguseragreement.common.utils.Language;
import com.quadavio.platform.hguseragreement.common.utils.LanguageText;
import com.quadavio.platform.hguseragreement.common.utils.Res;
import com.quadavio.platform.hguseragreement.common.utils.SkinResource;
import com.quadavio.platform.hguseragreement.common.utils.Util;
import com.quadavio.platform.hguseragreement.common.utils.view.LoadingDialog;
import com.quadavio.platform.hguseragreement.common.utils.view.ToastFragment;
import com.quadavio.platform.hguseragreement.contant.SDKConst.RegionConst;
import com.quadavio.platform.hguseragreement.contant.SDKConst.UrlInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class HGGameProtocolDialog extends Dialog implements View.OnClickListener {
    private final String token;
    private final HGGameProtocolCallback hgGameProtocolCallback;
    private final boolean hasUpdate;
    private final String[] updateList;
    /**
     * Assigned in onCreate after the content view exists. It stays null if the view has no such
     * id, which makes Agree do nothing unless the check is skipped.
     */
    private CheckBox checkBox;

    private boolean isCnRegion() {
        // Reads the region from the singleton at click time, so a region changed while the dialog
        // is open changes the checkbox rule.
        String currentRegion = RegionConst.normalizeRegion(HGGameProtocol.getInstance().getRegion());
        return "cn".equals(currentRegion);
    }

    private boolean shouldSkipCheckboxCheck() {
        // CN + hasUpdate don't need checkbox
        return isCnRegion() && hasUpdate;
    }

    /**
     * Turns the checkbox area red, swaps the checkbox background and shows a toast; it does
     * nothing when the area view or the skin is missing.
     */
    private void showCheckboxAreaError() {
        View checkGroup = findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX_AREA);
        SkinResource skinResource = HGGameProtocol.getInstance().getSkinResource();
        if (checkGroup == null || skinResource == null) {
            return;
        }

        int padding = checkGroup.getPaddingLeft();

        int errorBg = skinResource.getColor("game_tos_agree_checkbox_area_error", Color.parseColor("#F96F68"));
        int targetColor;
        // A fully opaque colour is reduced to about 10% alpha: Math.round(255 * 0.1f) is 26, so
        // the fallback #F96F68 becomes the same RGB at alpha 26. A colour that is already
        // translucent is used unchanged.
        if (Color.alpha(errorBg) == 255) {
            int alpha = Math.round(255 * 0.1f);
            targetColor = Color.argb(alpha, Color.red(errorBg), Color.green(errorBg), Color.blue(errorBg));
        } else {
            targetColor = errorBg;
        }
        checkGroup.setBackground(Util.getButtonImg(padding, targetColor));

        if (checkBox != null) {
            skinResource.applyBackgroundResource(checkBox, "game_tos_agree_bg_checkbox_red");
        }

        Language language = HGGameProtocol.getInstance().getLanguage();
        String toastText = language != null ? language.getString(LanguageText.GAME_TOS_AGREE_POPUP_TOAST) : "";
        // No toast appears when the singleton has no Language or the text is empty.
        if (toastText != null && !toastText.isEmpty()) {
            new ToastFragment(getContext(), toastText).show();
        }
    }

    public HGGameProtocolDialog(Context context, String token, HGGameProtocolCallback hgGameProtocolCallback,
                                boolean hasUpdate, String[] updateList) {
        // Res.style.CUSTOM_DIALOG supplies the theme; the view itself is built later in onCreate,
        // not here.
        super(context, Res.style.CUSTOM_DIALOG);
        this.token = token;
        this.hgGameProtocolCallback = hgGameProtocolCallback;
        this.hasUpdate = hasUpdate;
        this.updateList = updateList;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close dismisses first and then reports Util.getResult(-1, 0), with no request sent.
        if (id == Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE) {
            dismiss();
            hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 0));
        } else if (id == Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT) {
            // In cn with an update pending, Agree goes straight to the request; everywhere else
            // the box must be checked.
            if (!shouldSkipCheckboxCheck()) {
                // When the checkbox is missing, the click returns silently without an error
                // display, because showCheckboxAreaError changes the box itself.
                if (checkBox == null || !checkBox.isChecked()) {
                    if (checkBox != null) {
                        showCheckboxAreaError();
                    }
                    return;
                }
            }
            try {
                JSONObject postJson = new JSONObject();
                postJson.put("token", token);

                final LoadingDialog loadingDialog = new LoadingDialog(getContext(), HGGameProtocol.getInstance().getSkinResource());
                loadingDialog.show();
                // The dialog stays open behind the loading dialog until the request finishes; both
                // are dismissed before the callback in either outcome.
                NetworkService.getInstance().Post(UrlInfo.getRemoteUrl() + "/user/info/v2/update_agreement", postJson,
                        new RequestCallback() {
                            @Override
                            public void failed(int i) {
                                loadingDialog.dismiss();
                                dismiss();
                                hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, -1));
                            }

                            @Override
                            public void success(String json) {
                                loadingDialog.dismiss();
                                dismiss();
                                Util.ResponseData response = Util.getResponseFromJson(json);
                                // Only status 0 counts as accepted; a null reply or any other
                                // status reports Util.getResult(-1, 2), distinct from the network
                                // failure result (-1, -1).
                                if (response != null && response.getStatus() == 0) {
                                    hgGameProtocolCallback.OnProtocolStatus(Util.getResult(0, 0));
                                } else {
                                    hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 2));
                                }
                            }
                        });
            } catch (JSONException e) {
                dismiss();
                hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 2));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the back key; together with setCancelable(false) below, the dialog
                // can close only through its buttons.
                return keyCode == KeyEvent.KEYCODE_BACK; //disable back key
            }
        });

        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The view is built from the singleton's current Language and SkinResource, so changes
        // made between dialogs show up in the next one.
        HGGameProtocolView hgGameProtocolView = new HGGameProtocolView(getContext(), HGGameProtocol.getInstance().getLanguage(), HGGameProtocol.getInstance().getSkinResource(), this.hasUpdate, this.updateList);
        setContentView(hgGameProtocolView);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new BitmapDrawable());//setting transparent background
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);

            // Cutout mode exists only from API 28, so older versions skip it and keep the default
            // layout around a display cutout.
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }

            // immersive fullscreen, hide status and nav bars
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }

        Button agreeBtn = findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT);
        if (agreeBtn != null) {
            agreeBtn.setOnClickListener(this);
        }

        Button cancelBtn = findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(this);
        }

        // Looked up only after setContentView has attached the view; onClick relies on this field
        // for the checkbox rule.
        checkBox = findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX);
    }
}
