/*
 * Builds its whole view tree in code in onCreate: a vertical root holds a fixed-height top bar and
 * a web view that takes the rest of the height. Sizes come from HGResource and Utils.sp2Pixel, and
 * colours and drawables are looked up by name. Only the title and url are kept from the
 * constructor. The close button dismisses the dialog, and the window is made transparent and
 * full-size after setContentView.
 */
package com.quadavio.platform.hgsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * Full-screen page showing one agreement: its title on a top bar with a close button, and the
 * agreement's url in a web view. The callers name the page it was opened from and the agreement's
 * type (1 user, 2 privacy, 3 children's privacy, 4 game account deletion, 6 account, 7 game, 8
 * update overview); the page shows the same for each.
 */
public class UserAgreementDialog extends Dialog {
    private final String mTitle;
    private final String mUrl;

    public UserAgreementDialog(Context context, String title, String url, String page, int type) {
        // The full-screen no-title theme gives the page the whole screen without a title bar.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        mTitle = title;
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(HGResource.getColor(context, "color_FFFFFF"));

        RelativeLayout topBar = new RelativeLayout(context);
        topBar.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));
        TextView title = new TextView(context);
        title.setText(mTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(HGResource.getColor(context, "color_FFFFFFFF"));
        // This is the int overload of sp2Pixel, so the size is truncated to whole pixels.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        topBar.addView(title, titleParams);
        ImageView close = new ImageView(context);
        close.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close_light"));
        close.setOnClickListener(v -> dismiss());
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
        // END rather than RIGHT, so the button and its margin move to the left in right-to-left
        // layouts.
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeParams.setMarginEnd(HGResource.getDisplaySize(context, 40));
        topBar.addView(close, closeParams);
        root.addView(topBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 155)));

        WebView webView = new WebView(context);
        // A plain WebViewClient keeps navigation inside this web view instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        // A null url loads the empty string instead of passing null.
        webView.loadUrl(mUrl == null ? "" : mUrl);
        // Height 0 with weight 1 lets the web view fill whatever height the 155-unit top bar
        // leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        // Set after setContentView. The transparent drawable replaces the theme's window
        // background, so only the root's white shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
