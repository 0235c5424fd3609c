/*
 * Builds the agreement dialog's view tree in code: a vertical root holding a title bar with a
 * centered title and back and close areas, above a container that stacks a loading panel, a
 * network-error panel with a refresh button, and the WebView passed in. Every size comes from the
 * screen width or height that Util returns. Colors and drawables come from SkinResource with fixed
 * fallbacks, and text comes from Language. A dark variant is chosen by region. Ids set on the
 * back, close and refresh views and on both panels are what UserAgreementDialog looks up to wire
 * clicks and switch visibility.
 */
package com.quadavio.platform.hguseragreement.common.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.common.utils.Language;
import com.quadavio.platform.hguseragreement.common.utils.LanguageText;
import com.quadavio.platform.hguseragreement.common.utils.SkinResource;
import com.quadavio.platform.hguseragreement.common.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

public class UserAgreementLayoutView extends RelativeLayout {

    /**
     * Static, so every instance overwrites them in _init; getLoadingView and getNetworkErrorView
     * read them, which requires _init to set them before calling those methods.
     */
    private static int textSizeL, textSizeM;
    private final Language language;
    private final SkinResource skin;

    /**
     * Adds no children; only the four-argument constructor builds the tree.
     */
    public UserAgreementLayoutView(Context context) {
        super(context);
        this.language = null;
        this.skin = null;
    }

    public UserAgreementLayoutView(Context context, WebView webView, Language language, SkinResource skin) {
        super(context);
        this.language = language;
        this.skin = skin;
        // language and skin are assigned first because _init reads them for the theme, colors and
        // text.
        _init(context, webView);
    }


    private void _init(Context context, WebView webView) {

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // These params are never attached to a view; they only hold the screen width and height
        // that every proportional size below is computed from.
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(Util.getWidth(context, 1.0), Util.getHeight(context, 1.0));
        root.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        boolean darkTheme = useDarkTheme();
        int rootBackgroundColor = darkTheme
                ? getSkinColor("game_tos_agree_update_top_bg", Color.parseColor("#262626"))
                : Color.parseColor("#F5F6FA");
        root.setBackgroundColor(rootBackgroundColor);
        //文字大小
        textSizeL = (int) (rootParams.width * 0.02);
        textSizeM = (int) (rootParams.width * 0.018);

        //顶部状态栏
        RelativeLayout title = new RelativeLayout(context);
        // The title bar is 12.8% of the screen height: a 1080 px height gives 138 px after
        // truncating 138.24.
        title.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (rootParams.height * 0.128)
        ));
        title.setBackgroundColor(rootBackgroundColor);

        TextView titleTv = new TextView(context);
        RelativeLayout.LayoutParams titleTvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTvParams.addRule(CENTER_IN_PARENT);
        titleTv.setLayoutParams(titleTvParams);
        titleTv.setText(getLanguageText(LanguageText.GAME_TOS_AGREE_WEBVIEW_TITLE));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
        int titleTextColor = darkTheme
                ? getSkinColor("game_tos_agree_update_tag_text", Color.parseColor("#FFFFFF"))
                : Color.parseColor("#000000");
        titleTv.setTextColor(titleTextColor);
        title.addView(titleTv);

        //返回键
        RelativeLayout titleBack = new RelativeLayout(context);
        // The back area is 1.2 times the title height and, with no alignment rule, sits at the
        // left: 138 px gives 165 px.
        RelativeLayout.LayoutParams titleBackParams = new RelativeLayout.LayoutParams((int) (title.getLayoutParams().height * 1.2), LayoutParams.MATCH_PARENT);
        titleBack.setLayoutParams(titleBackParams);
        // UserAgreementDialog finds the back area by this id to attach its handler.
        titleBack.setId(android.R.array.emailAddressTypes);

        ImageView titleBackIc = new ImageView(context);
        // The icon is a square 0.55 times the title height, so 138 px gives 75 px, centered in its
        // area.
        RelativeLayout.LayoutParams titleBackIcParams = new RelativeLayout.LayoutParams(
                (int) (title.getLayoutParams().height * 0.55),
                (int) (title.getLayoutParams().height * 0.55)
        );
        titleBackIcParams.addRule(CENTER_IN_PARENT);
        titleBackIcParams.setMargins(0, 0, 0, 0);
        titleBackIc.setLayoutParams(titleBackIcParams);
        applySkinBackground(titleBackIc, getTitleBarIconBackName(darkTheme));
        titleBack.addView(titleBackIc);
        title.addView(titleBack);

        //关闭键
        RelativeLayout titleClose = new RelativeLayout(context);
        RelativeLayout.LayoutParams titleCloseParams = new RelativeLayout.LayoutParams((int) (title.getLayoutParams().height * 1.2), LayoutParams.MATCH_PARENT);
        titleCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleClose.setLayoutParams(titleCloseParams);
        // UserAgreementDialog finds the close area by this id.
        titleClose.setId(android.R.array.organizationTypes);

        ImageView titleCloseIc = new ImageView(context);

        RelativeLayout.LayoutParams titleCloseIcParams = new RelativeLayout.LayoutParams(
                (int) (title.getLayoutParams().height * 0.55),
                (int) (title.getLayoutParams().height * 0.55)
        );
        titleCloseIcParams.addRule(CENTER_IN_PARENT);
        titleCloseIcParams.setMargins(0, 0, 0, 0);
        titleCloseIc.setLayoutParams(titleCloseIcParams);
        applySkinBackground(titleCloseIc, getTitleBarIconCloseName(darkTheme));
        titleClose.addView(titleCloseIc);
        title.addView(titleClose);

        //阴影
        title.setElevation((float) (title.getLayoutParams().height * 0.10));

        root.addView(title);

        //统一填充父
        RelativeLayout webViewParent = new RelativeLayout(context);
        // The children are added in the order loading, error, then WebView, and a RelativeLayout
        // draws later children on top, so the WebView covers the panels when it is visible.
        webViewParent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webViewParent.addView(getLoadingView(context, rootParams, darkTheme));
        webViewParent.addView(getNetworkErrorView(context, rootParams, darkTheme));
        // Without a WebView the container holds only the two status panels.
        if (webView != null) webViewParent.addView(webView);
        root.addView(webViewParent);

        addView(root);
    }


    /**
     * Visible from the start, unlike the error panel, so the loader shows before the first
     * onPageStarted.
     */
    private LinearLayout getLoadingView(Context context, LinearLayout.LayoutParams rootP, boolean darkTheme) {
        LinearLayout loadingView = new LinearLayout(context);
        loadingView.setId(0x5070000);
        loadingView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(layoutParams);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        // A transparent divider only sets the gap between spinner and text: 1.9% of the width, so
        // 45 px at 2400 px.
        shape.setSize(0, (int) (rootP.width * 0.019));
        loadingView.setDividerDrawable(shape);
        loadingView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);

        loadingView.addView(getImageView(context, rootP, darkTheme));

        TextView text = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        text.setLayoutParams(textLayoutParams);
        text.setText(getLanguageText(LanguageText.GAME_TOS_AGREE_WEBVIEW_TEXT_LOADING));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        // Text sizes and colors come from the static textSizeM and the theme, which _init sets
        // before this call.
        text.setTextColor(getWebViewStatusTextColor(darkTheme));
        loadingView.addView(text);

        return loadingView;
    }


    private LinearLayout getNetworkErrorView(Context context, LinearLayout.LayoutParams rootP, boolean darkTheme) {
        LinearLayout netWorkErrorView = new LinearLayout(context);
        // Starts hidden; the dialog's onPageFinished shows it only when hasError is set.
        netWorkErrorView.setVisibility(View.INVISIBLE);
        netWorkErrorView.setId(0x5070001);
        netWorkErrorView.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErrorView.setLayoutParams(layoutParams);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.TRANSPARENT);
        shape.setSize(0, (int) (rootP.width * 0.019));
        netWorkErrorView.setDividerDrawable(shape);
        netWorkErrorView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        ImageView errorIc = new ImageView(context);
        // The icon is 21% by 13.2% of the width: 504 by 316 px at a width of 2400 px.
        LinearLayout.LayoutParams errorIcLayoutParams = new LinearLayout.LayoutParams((int) (rootP.width * 0.21), (int) (rootP.width * 0.132));
        errorIcLayoutParams.gravity = Gravity.CENTER;
        errorIc.setLayoutParams(errorIcLayoutParams);
        applySkinBackground(errorIc, getNetworkErrorIconName(darkTheme));
        netWorkErrorView.addView(errorIc);

        TextView errorTv = new TextView(context);
        LinearLayout.LayoutParams errorTvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorTvLayoutParams.gravity = Gravity.CENTER;
        errorTv.setLayoutParams(errorTvLayoutParams);
        errorTv.setGravity(Gravity.CENTER);
        errorTv.setText(getLanguageText(LanguageText.GAME_TOS_AGREE_WEBVIEW_NET_ERROR));
        errorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        errorTv.setTextColor(getWebViewStatusTextColor(darkTheme));
        netWorkErrorView.addView(errorTv);

        Button refresh = new Button(context);
        // The button is 18.1% by 4.3% of the width, 434 by 103 px at 2400 px; the gravity set two
        // lines later still applies because the button keeps this same params object.
        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams((int) (rootP.width * 0.181), (int) (rootP.width * 0.043));
        refresh.setLayoutParams(refreshLayoutParams);
        refreshLayoutParams.gravity = Gravity.CENTER;
        refresh.setText(getLanguageText(LanguageText.GAME_TOS_AGREE_WEBVIEW_BUTTON_REFRESH));
        refresh.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        // UserAgreementDialog finds the refresh button by this id.
        refresh.setId(android.R.array.imProtocols);
        refresh.setGravity(Gravity.CENTER);
        refresh.setPadding(0, 0, 0, 0);
        // The dark theme uses the cancel-style background and the light theme the agree-style one,
        // each with its own skin text color.
        if (darkTheme) {
            applySkinBackground(refresh, "game_tos_agree_button_cancel");
            refresh.setTextColor(getWebViewRefreshButtonTextColor(true));
        } else {
            applySkinBackground(refresh, "game_tos_agree_button_agree");
            refresh.setTextColor(getWebViewRefreshButtonTextColor(false));
        }
        netWorkErrorView.addView(refresh);

        return netWorkErrorView;
    }

    private ImageView getImageView(Context context, LinearLayout.LayoutParams rootP, boolean darkTheme) {
        LinearLayout.LayoutParams layoutParams;
        // The spinner is a square 5.9% of the width, 141 px at 2400 px.
        layoutParams = new LinearLayout.LayoutParams((int) (rootP.width * 0.059), (int) (rootP.width * 0.059));
        layoutParams.gravity = Gravity.CENTER;
        ImageView img = new ImageView(context);
        img.setLayoutParams(layoutParams);
        applySkinBackground(img, darkTheme ? "game_tos_agree_loading_black_gif" : "game_tos_agree_loading_gif");
        // Steps the icon 30 degrees every 67 ms: 12 steps per turn, about 0.8 s per revolution.
        // Each step is posted to the UI thread, and the timer ends when the dialog's window
        // removes the icon.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so the rotation change has to be
                // posted to the view.
                img.post(new Runnable() {
                    @Override
                    public void run() {
                        int rotation = (int) img.getRotation();
                        rotation += 30;
                        // Rotation cycles 0, 30 and so on to 330; the next step, 360, wraps to 0.
                        if (rotation >= 360) rotation = 0;
                        img.setRotation(rotation);
                    }
                });
            }
        }, 0, 67);
        // The attach callback does nothing, so a cancelled timer is never restarted if the view is
        // attached again.
        img.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                timer.cancel();
            }
        });
        return img;
    }

    private boolean useDarkTheme() {
        // Dark only when a Language is present and its region is exactly "sg"; a null region gives
        // false because equals is called on the literal.
        return language != null && "sg".equals(language.getCurrentRegion());
    }

    /**
     * This and the next two helpers choose the "_black" drawable names for the dark theme.
     */
    private String getTitleBarIconBackName(boolean darkTheme) {
        return darkTheme ? "game_tos_agree_icon_back_black_sel" : "game_tos_agree_icon_back_sel";
    }

    private String getTitleBarIconCloseName(boolean darkTheme) {
        return darkTheme ? "game_tos_agree_icon_close_black_sel" : "game_tos_agree_icon_close_sel";
    }

    private String getNetworkErrorIconName(boolean darkTheme) {
        return darkTheme ? "game_tos_agree_network_error_black" : "game_tos_agree_network_error";
    }

    private int getWebViewStatusTextColor(boolean darkTheme) {
        // The dark color can be overridden by the skin; the light color is fixed.
        return darkTheme
                ? getSkinColor("game_tos_agree_webview_status_text", Color.parseColor("#BBBBBB"))
                : Color.parseColor("#4D4D4D");
    }

    private int getWebViewRefreshButtonTextColor(boolean darkTheme) {
        // Both themes look up a skin color, each under its own key with its own fallback.
        return darkTheme
                ? getSkinColor("game_tos_agree_webview_refresh_button_text", Color.parseColor("#3A3A3C"))
                : getSkinColor("game_tos_agree_button_agree_text", Color.parseColor("#FFFFFF"));
    }

    private void applySkinBackground(View view, String resourceName) {
        // With no skin the view keeps its default background.
        if (skin != null) {
            skin.applyBackgroundResource(view, resourceName);
        }
    }

    private int getSkinColor(String name, int fallback) {
        return skin != null ? skin.getColor(name, fallback) : fallback;
    }

    private String getLanguageText(int code) {
        // A null Language turns every text lookup into an empty string.
        return language == null ? "" : language.getString(code);
    }

}
