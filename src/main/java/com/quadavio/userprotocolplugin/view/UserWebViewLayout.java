/*
 * Builds a full-screen in-app browser panel: a title bar with return and close buttons, a thin
 * divider line, and a body that stacks a WebView, a network-error panel with a refresh button, and
 * a spinning loading indicator. The constructor stores the region and then builds everything in
 * _init, where the value "sg" selects dark colors and icons and every other value selects light
 * ones. The WebView and error panel start invisible while the loading panel shows, and no method
 * here changes those visibilities; a holder switches them through the getters and wires the
 * buttons through the two listener setters. Building the spinner starts a Timer that keeps
 * rotating it until clear is called.
 */
package com.quadavio.userprotocolplugin.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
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

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;
import com.quadavio.userprotocolplugin.language.Language;

import java.util.Timer;
import java.util.TimerTask;

public class UserWebViewLayout extends RelativeLayout {
    private final String SG = "sg";
    /**
     * Set in the constructor before _init reads it; a null region throws at the first equals check
     * in _init.
     */
    private final String region;
    /**
     * Text sizes passed to the views as sp, taken from the value Util.getWidth returns for factor
     * 1 through Util.px2sp: 2% of it for the title and 1.7% for the smaller texts.
     */
    private float textSizeM, textSizeS;
    private WebView webView;
    private LinearLayout networkErrorView;
    private LinearLayout loadingView;
    /**
     * Spinner image, kept in a field so the timer task can reach it.
     */
    private ImageView loading;
    private RelativeLayout closeButton;
    private RelativeLayout returnButton;
    private Button refreshButton;
    /**
     * Drives the spinner from a background thread; getImageView creates it, and clear cancels it
     * and sets it to null.
     */
    private Timer timer;

    public UserWebViewLayout(Context context, String region) {
        super(context);
        this.region = region;
        _init(context);
    }

    private void _init(Context context) {
        setGravity(Gravity.CENTER);

        // Outer vertical column filling this layout: title bar, divider line, then body, added in
        // that order.
        LinearLayout bgView = new LinearLayout(context);//弹窗
        bgView.setOrientation(LinearLayout.VERTICAL);
        LayoutParams bgViewLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgView.setLayoutParams(bgViewLayout);

        // These sizes must be computed here, before any text view below and before getLoadingView
        // reads textSizeS.
        textSizeM = Util.px2sp(context, (float) (Util.getWidth(context, 1) * 0.02));//根据背景框尺寸确定字体
        textSizeS = Util.px2sp(context, (float) (Util.getWidth(context, 1) * 0.017));

        //WebviewTitle
        RelativeLayout topView = new RelativeLayout(context);

        if (region.equals(SG)) {
            topView.setBackgroundColor(Color.parseColor("#262626"));//弹窗标题颜色
        } else {
            topView.setBackgroundColor(Color.parseColor("#F5F6FA"));
        }

        // The bar height comes from the width factor 0.059, like every other size in this layout.
        LayoutParams topViewLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getWidth(context, 0.059));
        topView.setLayoutParams(topViewLayout);

        //return button
        returnButton = new RelativeLayout(context);

        // The tap target is a full-height box a tenth of the width value wide, larger than the
        // 0.033 icon centered in it; setReturnListener attaches to this box.
        LayoutParams returnBtnLayoutParams = new LayoutParams(Util.getWidth(context, 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        returnBtnLayoutParams.addRule(ALIGN_PARENT_LEFT);
        returnButton.setLayoutParams(returnBtnLayoutParams);

        ImageView returnIcon = new ImageView(context);

        LayoutParams returnIconLayoutParams = new LayoutParams(Util.getWidth(context, 0.033), Util.getWidth(context, 0.033));
        returnIconLayoutParams.addRule(CENTER_IN_PARENT);
        returnIcon.setLayoutParams(returnIconLayoutParams);
        if (region.equals(SG)) {
            returnIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_RETURN_GRAY);
        } else {
            returnIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_RETURN);//图标链接
        }


        returnButton.addView(returnIcon);
        topView.addView(returnButton);

        //title
        TextView titleView = new TextView(context);
        titleView.setTextSize(textSizeM);//根据屏幕尺寸确定字体
        titleView.setText(Language.getInstance().getWebViewTitle());
        if (region.equals(SG)) {
            titleView.setTextColor(Color.parseColor("#FFFFFF"));//标题字体颜色
        } else {
            titleView.setTextColor(Color.parseColor("#000000"));
        }

        LayoutParams titleViewLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleViewLayoutParams.addRule(CENTER_IN_PARENT);
        titleView.setLayoutParams(titleViewLayoutParams);

        titleView.setTypeface(null, Typeface.BOLD);
        topView.addView(titleView);

        //close button
        closeButton = new RelativeLayout(context);
        // Mirrors the return box on the right edge; setCloseListener attaches to this box.
        LayoutParams closeBtnLayout = new LayoutParams(Util.getWidth(context, 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        closeBtnLayout.addRule(ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(closeBtnLayout);

        ImageView closeIcon = new ImageView(context);
        LayoutParams closeIconLayoutParams = new LayoutParams(Util.getWidth(context, 0.033), Util.getWidth(context, 0.033));
        closeIconLayoutParams.addRule(CENTER_IN_PARENT);
        closeIcon.setLayoutParams(closeIconLayoutParams);

        if (region.equals(SG)) {
            closeIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_CLOSE_GRAY);
        } else {
            closeIcon.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_BTN_CLOSE);
        }


        closeButton.addView(closeIcon);
        topView.addView(closeButton);

        bgView.addView(topView);
        //gray line
        ImageView grayLine = new ImageView(context);
        if (region.equals(SG)) {
            grayLine.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            grayLine.setBackgroundColor(Color.parseColor("#EEEEEE"));
        }

        LayoutParams grayLineLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getWidth(context, 0.002));
        grayLine.setLayoutParams(grayLineLayoutParams);
        bgView.addView(grayLine);

        //main view
        RelativeLayout bodyView = new RelativeLayout(context);

        if (region.equals(SG)) {
            bodyView.setBackgroundColor(Color.parseColor("#262626"));
        } else {
            bodyView.setBackgroundColor(Color.parseColor("#F5F6FA"));
        }

        // Filling its parent inside the vertical column, the body takes the height left under the
        // bar and divider.
        LayoutParams bodyViewLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bodyView.setLayoutParams(bodyViewLayout);

        //error
        networkErrorView = new LinearLayout(context);
        networkErrorView.setOrientation(LinearLayout.VERTICAL);

        LayoutParams networkErrorViewLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centered only horizontally; the transparent spacer added next pushes the content down
        // from the top of the body instead of centering it vertically.
        networkErrorViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        networkErrorView.setLayoutParams(networkErrorViewLayout);

        ImageView topBlockView = new ImageView(context);
        topBlockView.setBackgroundColor(Color.TRANSPARENT);
        topBlockView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.getWidth(context, 0.0497)));

        networkErrorView.addView(topBlockView);

        ImageView networkErrorImg = new ImageView(context);
        LayoutParams networkErrorImgLayout = new LayoutParams(Util.getWidth(context, 0.244), Util.getWidth(context, 0.156));
        networkErrorImg.setLayoutParams(networkErrorImgLayout);
        if (region.equals(SG)) {
            networkErrorImg.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR_DARK);
        } else {
            networkErrorImg.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_IMG_NET_WORK_ERROR);
        }

        // A transparent divider shown only between children acts as a fixed gap of 0.016 of the
        // width value between the image, message and button.
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize(0, Util.getWidth(context, 0.016));
        networkErrorView.setDividerDrawable(dividerDrawable);
        networkErrorView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        networkErrorView.addView(networkErrorImg);

        //refresh button
        refreshButton = new Button(context);
        LinearLayout.LayoutParams btnRefreshLayout = new LinearLayout.LayoutParams(Util.getWidth(context, 0.20971), Util.getWidth(context, 0.0473));
        btnRefreshLayout.gravity = Gravity.CENTER;
        refreshButton.setLayoutParams(btnRefreshLayout);

        refreshButton.setText(Language.getInstance().getRefresh());

        // Unlike the other text views, the unit is given explicitly here as sp.
        refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSizeS);
        refreshButton.setGravity(Gravity.CENTER);
        refreshButton.setPadding(0, 0, 0, 0);
        // For sg the button uses the cancel background with dark text, otherwise the confirm
        // background with white text.
        if (region.equals(SG)) {
            refreshButton.setTextColor(Color.parseColor("#4D4D4D"));//字体颜色
            refreshButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CANCEL);//图标链接
        } else {
            refreshButton.setTextColor(Color.parseColor("#FFFFFF"));
            refreshButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_BTN_CONFIRM);
        }


        //text
        TextView networkErrorText = new TextView(context);
        networkErrorText.setGravity(Gravity.CENTER);
        if (region.equals(SG)) {
            networkErrorText.setTextColor(Color.parseColor("#9B9B9B"));//字体颜色
        } else {
            networkErrorText.setTextColor(Color.parseColor("#4D4D4D"));
        }

        networkErrorText.setTextSize(textSizeS);//根据屏幕尺寸确定字体
        networkErrorText.setText(Language.getInstance().getNetWorkError());

        // The final order in the column is spacer, image, message, then refresh button.
        networkErrorView.addView(networkErrorText);
        networkErrorView.addView(refreshButton);
        // INVISIBLE keeps the panel's space in layout while hiding it until the holder shows it.
        networkErrorView.setVisibility(View.INVISIBLE);


        //webView
        webView = new WebView(context);
        LayoutParams webViewLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webViewLayout);
        // Starts hidden so the loading panel is what shows first.
        webView.setVisibility(View.INVISIBLE);
        bodyView.addView(webView);

        //loading
        loadingView = getLoadingView(context, new LinearLayout.LayoutParams(Util.getWidth(context, 1), Util.getWidth(context, 1)));

        // Later children draw above earlier ones in a RelativeLayout, so the error and loading
        // panels sit on top of the WebView.
        bodyView.addView(networkErrorView);
        bodyView.addView(loadingView);
        bgView.addView(bodyView);

        addView(bgView);
    }

    /**
     * Builds the centered loading panel, a spinner over a localized loading message. Sizes scale
     * from layoutParams.width: for a width of 1000 the gap is 19 and the spinner is 59 square.
     */
    private LinearLayout getLoadingView(Context context, LinearLayout.LayoutParams layoutParams) {
        LinearLayout loadingViewList = new LinearLayout(context);
        loadingViewList.setOrientation(LinearLayout.VERTICAL);

        LayoutParams loadingViewListLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingViewListLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingViewList.setLayoutParams(loadingViewListLayout);

        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize(0, (int) (layoutParams.width * 0.019));//空元素限制
        loadingViewList.setDividerDrawable(dividerDrawable);
        loadingViewList.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);//设置中间的空元素

        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);

        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams((int) (layoutParams.width * 0.059), (int) (layoutParams.width * 0.059));
        imgLayout.gravity = Gravity.CENTER;
        // Besides returning the image, this call creates and starts the rotation timer.
        loadingViewList.addView(getImageView(context, layoutParams));

        TextView noticeText = new TextView(context);
        LayoutParams noticeTextLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        noticeText.setLayoutParams(noticeTextLayout);
        noticeText.setText(Language.getInstance().getLoading());
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeS);
        if (region.equals(SG)) {
            noticeText.setTextColor(Color.parseColor("#D3D3D3"));//字体颜色
        } else {
            noticeText.setTextColor(Color.parseColor("#4D4D4D"));
        }

        // Added after the spinner, so the message sits below it with the gap between them.
        loadingViewList.addView(noticeText);

        return loadingViewList;
    }

    /**
     * Creates the spinner image, stores it in loading, and schedules a Timer task that fires at
     * once and then every 67 ms.
     */
    private ImageView getImageView(Context context, LinearLayout.LayoutParams layoutParams) {

        LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams((int) (layoutParams.width * 0.059), (int) (layoutParams.width * 0.059));//图片显示尺寸
        imgLayout.gravity = Gravity.CENTER;
        loading = new ImageView(context);
        loading.setLayoutParams(imgLayout);

        if (region.equals(SG)) {
            loading.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_LOADING_GIF_DARK);//图标链接
        } else {
            loading.setBackgroundResource(Res.draw.U8_SPLASH_PROTOCOL_LOADING_GIF);
        }
        timer = new Timer();
        // The task runs on the timer's own thread, so each tick posts the rotation change to the
        // view's UI thread instead of touching the view directly.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loading != null) {
                    loading.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each tick adds 30 degrees and wraps at 360: 330 plus 30 gives 360,
                            // which resets to 0, so a full turn takes 12 ticks, about 804 ms.
                            int rotation = (int) loading.getRotation();
                            rotation += 30;
                            if (rotation >= 360) {
                                rotation = 0;
                            }
                            loading.setRotation(rotation);
                        }
                    });
                }

            }
        }, 0, 67);
        return loading;
    }


    /**
     * The listener covers the whole close box, not only its icon.
     */
    public void setCloseListener(OnClickListener closeListener) {
        if (closeButton != null) {//保证不为空
            closeButton.setOnClickListener(closeListener);
        }
    }

    public void setReturnListener(OnClickListener returnListener) {
        if (returnButton != null) {
            returnButton.setOnClickListener(returnListener);
        }
    }

    /**
     * Stops the spinner ticks. Until this runs, the timer started during construction keeps firing
     * and its task keeps a reference to this layout. A second call does nothing because timer is
     * set to null.
     */
    public void clear() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The getters hand out the internal views; nothing in this class changes their visibility, so
     * showing the WebView, loading or error panel is up to the holder.
     */
    public WebView getWebView() {
        return webView;
    }

    public LinearLayout getLoadingView() {
        return loadingView;
    }

    public LinearLayout getNetworkErrorView() {
        return networkErrorView;
    }

    /**
     * The refresh button gets no listener here; the holder must attach one through this getter.
     */
    public Button getRefreshButton() {
        return refreshButton;
    }

}
