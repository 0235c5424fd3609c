/*
 * Hosts a WebViewEngine page in an activity with its own title bar (close, back and refresh
 * buttons) and four full-screen overlays for loading, no network, 404 and other load errors, so at
 * most one of these or the web content is in view at a time. Launch extras choose the orientation,
 * light, dark or system-following theme, exit animation and whether the title bar shows. In
 * landscape an attached PS or Xbox style gamepad swaps in a gamepad title bar, and gamepad buttons
 * drive the same click handlers. Each configuration change re-inflates the layout, reattaches the
 * one WebView and optionally reloads. Page events from the engine switch overlays and are passed
 * on to a static listener, and a package-local broadcast closes the activity.
 */
package com.quadavio.webviewcore.miniwebview;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.cookie.WebViewCookieManager;
import com.quadavio.webviewcore.engine.BaseActivity;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.locale.LanguageType;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.nativebridge.utils.ULog;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.GamepadUtils;
import com.quadavio.webviewcore.utils.NetWorkUtils;
import com.quadavio.webviewcore.utils.ResourceUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Receives page callbacks from the engine (started, finished, error, timeout, title, file chooser,
 * new window) and input device add, change and remove callbacks, and turns them into overlay
 * switches, title bar rebuilds and listener events.
 */
public class MiniWebViewActivity extends BaseActivity implements WebViewEngineEventListener,
        InputManager.InputDeviceListener {
    /**
     * Static, so a single listener serves every instance and stays set until replaced; it gets
     * onLoadSuccess from onPageFinished, onLoadFailed from onPageError and onPageTimeout, and
     * onClose from onDestroy.
     */
    private static MiniWebViewEventListener eventListener;
    /**
     * Request code for the picker started in onShowFileChooser; onActivityResult only hands a
     * result to fileChooseCallback when the returned code matches this value.
     */
    private final int FILE_CHOOSE_REQUEST_CODE = 0x3e9;
    /**
     * Taken from the launch extras or the mini webview config; checkLoadEnvironment compares it
     * with the current configuration and refuses to load while the device is held in the other
     * orientation.
     */
    private int mScreenOrientation;
    /**
     * One of LIGHT, DARK or AUTO; AUTO is resolved to LIGHT or DARK each time initThemeView runs,
     * so a night mode change takes effect on the next rebuild.
     */
    private int mThemeMode;
    /**
     * Read only in finish: 1 selects the fade-out transition, 0 removes the exit animation, and
     * any other value leaves the default transition.
     */
    private int mEnterAnimation;
    private boolean isVisibleTitleBar = true; // 标题栏是否显示
    /**
     * Recomputed in onCreate and onConfigurationChanged: true only in portrait with the title bar
     * shown; it feeds both DisplayUtils.getSafeArea and DisplayUtils.hideUi.
     */
    private boolean isVisibleStatusBar = false;
    /**
     * Its visibility also serves as the "page is on screen" state: updateTitleBar enables refresh
     * only when it is VISIBLE.
     */
    private FrameLayout mWebViewContainer;
    private RelativeLayout rlNetNoConnect; // 无网络连接布局
    private RelativeLayout rlLoading; // 页面加载中布局
    private RelativeLayout rlNetError; // 404 页面布局
    private RelativeLayout rlNetOtherError; // 其它网页错误布局
    private TextView tvTips; // 其它网页错误提示文字
    private MiniLoadingView loadingView;
    private RelativeLayout rlWebViewContent; // 网页布局的内层总容器
    private RelativeLayout rlWebViewDefault; // 网页布局的最外层容器，包含导航栏
    private RelativeLayout rlTitleBar; // 可替换的标题栏内容
    private RelativeLayout rlNgBar; // 导航栏
    private TextView tvTitle; // 标题
    private TextView tvBtnClose;
    private TextView tvBtnBack;
    private TextView tvBtnRefresh;
    private View rlClose;
    private View rlBack;
    private View rlRefresh;
    private ImageView imClose;
    private ImageView imBack;
    private ImageView imRefresh;
    private Button btnRefresh; // 重刷按钮
    /**
     * Created once in onCreate and kept across configuration changes; initView moves its WebView
     * into each freshly inflated container instead of creating a new one.
     */
    private WebViewEngine mWebView;
    /**
     * Held between onShowFileChooser and onActivityResult, then cleared after the value is
     * delivered so the page is answered once per picker.
     */
    private ValueCallback<Uri[]> fileChooseCallback;
    private View titleBarDivider;
    private String mTargetUrl;
    /**
     * Original margins of the title bar, close and back views as [left, top, right, bottom],
     * captured by recordSafeAreaViewMargin and restored by resetSafeAreaViewMargin before
     * safe-area insets are applied again, so insets replace rather than pile up.
     */
    private int[] rlTitleBarOriginMargin;
    private int[] rlCloseOriginMargin;
    private int[] rlBackOriginMargin;
    /**
     * True until the first onPageStarted; reload() uses it to choose between loading mTargetUrl
     * and calling WebView.reload on whatever page is current.
     */
    private boolean isFirst = true; // 是否是第一次打开网页
    /**
     * Kept outside the view so a title bar re-inflated by updateTitleBar can show the last known
     * page title again.
     */
    private String currTitle = ""; // 站点的标题
    /**
     * Set only by updateTitleBarMode; updateTitleBar picks the gamepad or normal layout from it,
     * and the icon, background and text-colour methods branch on it.
     */
    private TitleBarMode titleBarMode = TitleBarMode.NORMAL; // 标题栏显示模式，默认有标题
    /**
     * True from the moment the picker opens until 300 ms after its result; while true,
     * onConfigurationChanged rebuilds the views without reloading the page.
     */
    private boolean isFromFileChooser = false; //是否是从文件选择器跳转的
    // 用来监听关闭广播
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { // 当收到业务方发出的关闭广播时，执行关闭
            if ("com.quadavio.webviewcore.CLOSE_MINI".equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * 判断是否可以加载网页
     * 无网络时不能加载页面
     *
     * @return false 不能加载
     * true 可以加载
     */
    private boolean checkLoadEnvironment() {
        if (NetWorkUtils.isNetConnection(MiniWebViewActivity.this)) { // 先判断网络
            // Orientation check example: with LANDSCAPE requested and the device in portrait this
            // returns false without changing any overlay, so nothing loads until a later
            // configuration change runs initView again; a requested value that is neither constant
            // skips the check.
            int currOrientation = getResources().getConfiguration().orientation;
            if (mScreenOrientation == Constants.ScreenOrientation.LANDSCAPE) {
                // 当前方向与指定方向不符，无法加载
                if (currOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    return false;
                }
            } else if (mScreenOrientation == Constants.ScreenOrientation.PORTRAIT) {
                // 当前方向与指定方向不符，无法加载
                if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    return false;
                }
            }
            return true;
        } else { // 无网，显示无网络报错
            // Only the no-network branch changes the screen; an orientation mismatch returns false
            // silently.
            showNetNoConnectView();
            // 刷新按钮显示可用状态
            rlRefresh.setEnabled(true);
            return false;
        }
    }

    /**
     * 关闭 mini webview，由业务方调用，关闭时也会触发 MiniWebViewEventListener 内的 onClose() 方法
     */
    public static void close() {
        // setPackage limits delivery to this app, and every open instance has its own registered
        // receiver, so each of them finishes.
        Intent intent = new Intent();
        intent.setPackage(WebViewSdk.getApplication().getPackageName());
        intent.setAction("com.quadavio.webviewcore.CLOSE_MINI");
        WebViewSdk.getApplication().sendBroadcast(intent);
    }

    /**
     * Used when the title bar is hidden: the bar, title and divider disappear but the close, back
     * and refresh buttons stay, each given its own round background so they remain visible over
     * the page.
     */
    private void hideTitleBar() {
        rlNgBar.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        titleBarDivider.setVisibility(View.GONE);
        // 同时要改小返回、刷新按钮的icon区域
        updateTitleBarButtonThemeMode(false);
        Drawable gradientDrawable = ResourceUtils.getInstance().getDrawable(this, "mini_web_icon_tr_bg");
        int padding = DisplayUtils.dp2px(this, 5);
        // Insets the background by 5 dp on every side so the painted shape is smaller than the
        // touch area of each button.
        InsetDrawable insetDrawable = new InsetDrawable(gradientDrawable, padding);
        if (titleBarMode == TitleBarMode.NORMAL) { // 普通模式下使用带内边距的背景，每个按钮单独拷贝 Drawable
            // Each view gets its own Drawable built from the shared constant state, rather than
            // one Drawable object being set as the background of three views.
            rlClose.setBackground(insetDrawable.getConstantState().newDrawable());
            rlRefresh.setBackground(insetDrawable.getConstantState().newDrawable());
            rlBack.setBackground(insetDrawable.getConstantState().newDrawable());
        } else { // 手柄模式下使用不带内边距的背景
            rlClose.setBackground(gradientDrawable.getConstantState().newDrawable());
            rlRefresh.setBackground(gradientDrawable.getConstantState().newDrawable());
            rlBack.setBackground(gradientDrawable.getConstantState().newDrawable());
        }
    }

    /**
     * Applies layout and colours in a fixed order: restore original margins, add safe-area insets,
     * collapse the title bar if it is hidden, then paint the resolved theme. Called from initView
     * and after every gamepad add or remove.
     */
    private void initThemeView() {
        // 先还原为原始 margin，因为当从横屏切到竖屏时，原来的 margin 不会清除
        resetSafeAreaViewMargin();
        // When no safe area is returned the views keep the original margins just restored.
        SafeArea safeArea = DisplayUtils.getSafeArea(this, isVisibleStatusBar, false);
        if (safeArea != null) {
            layoutSafeArea(safeArea);
        }
        if (!isVisibleTitleBar) { // 标题栏不可见时，特殊样式
            hideTitleBar();
            // With the title bar hidden, the content's top margin reserved for it is removed so
            // the page starts at the top edge.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlWebViewContent.getLayoutParams();
            params.topMargin = 0;
            rlWebViewContent.setLayoutParams(params);
        }
        int theme = mThemeMode;
        // The system setting decides: MODE_NIGHT_YES gives DARK, and every other night-mode value,
        // including automatic and custom, gives LIGHT.
        if (mThemeMode == Constants.ThemeMode.AUTO) { // 跟随系统
            int mode = ((UiModeManager) getSystemService(Context.UI_MODE_SERVICE)).getNightMode();
            if (mode == UiModeManager.MODE_NIGHT_YES) { // 深色
                theme = Constants.ThemeMode.DARK;
            } else { // 浅色
                theme = Constants.ThemeMode.LIGHT;
            }
        }
        // A theme value other than LIGHT or DARK paints nothing, leaving the inflated layout's own
        // colours.
        switch (theme) {
            case Constants.ThemeMode.LIGHT: {
                showLightView();
                break;
            }
            case Constants.ThemeMode.DARK: {
                showDarkView();
            }
        }
    }

    /**
     * Runs after each setContentView: rebinds every view reference, rebuilds the title bar,
     * reattaches the WebView and then applies margins and theme. isToReload is false only when
     * returning from the file picker.
     */
    private void initView(boolean isToReload) {
        // The WebView still has the previous container as its parent; it must be detached before
        // addView, which refuses a child that already has a parent. On the first call the
        // container is still null.
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }
        mWebViewContainer = findViewById(R.id.webview_container);
        rlNetNoConnect = findViewById(R.id.mini_web_net_no_connect_ll);
        rlLoading = findViewById(R.id.web_loading);
        rlNetError = findViewById(R.id.mini_web_net_error_ll);
        rlNetOtherError = findViewById(R.id.mini_web_net_other_error_ll);
        tvTips = findViewById(R.id.mini_web_net_other_error_text);
        rlWebViewContent = findViewById(R.id.web_view_content);
        rlWebViewDefault = findViewById(R.id.web_default);
        btnRefresh = findViewById(R.id.mini_web_refresh);
        titleBarDivider = findViewById(R.id.title_bar_divider);
        loadingView = findViewById(R.id.mini_web_loading);
        // 更新标题栏的排版样式
        updateTitleBar();
        // The engine's single WebView fills the new container.
        mWebViewContainer.addView(mWebView.getWebView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // After the first page has started, a rotation enters here with isFirst false, so reload()
        // refreshes the current page rather than reopening mTargetUrl; with an empty URL nothing
        // loads and no overlay is shown.
        if (isToReload) { // 需要重新加载网页
            if (!TextUtils.isEmpty(mTargetUrl)) {
                if (checkLoadEnvironment()) {
                    showLoading();
                    reload();
                }
            }
        } else { // 从文件选择器返回时会走这个分支，此时不需要刷新 webview，但需要显示 webview
            // No load will follow to reveal the content in this branch, so the new container is
            // shown directly.
            mWebViewContainer.setVisibility(View.VISIBLE);
        }
        // 无网络及网络错误提示页面的重刷按钮
        int textColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_button_text_color"));
        btnRefresh.setTextColor(textColor);
        btnRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_refresh_button_bg"));
        // 无网络及网络错误提示页面的重刷按钮的点击事件
        btnRefresh.setOnClickListener(v -> {
            if (checkLoadEnvironment()) {
                reload();
            }
        });
        // Margins must be recorded after updateTitleBar has bound the new close, back and title
        // bar views, and before initThemeView, whose reset reads these arrays.
        recordSafeAreaViewMargin();
        initThemeView();
    }

    /**
     * Also applies the system UI visibility for the current status bar flag. Landscape insets the
     * close button by the right inset and back by the left inset, but only when both are positive:
     * left 80 and right 0 changes nothing. Portrait moves the title bar down by the top inset.
     */
    private void layoutSafeArea(SafeArea safeArea) {
        DisplayUtils.hideUi(getWindow(), isVisibleStatusBar, false);
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (safeArea.left > 0 && safeArea.right > 0) {
                    RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
                    closeParams.rightMargin = safeArea.right;
                    rlClose.setLayoutParams(closeParams);
                    RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
                    backParams.leftMargin = safeArea.left;
                    rlBack.setLayoutParams(backParams);
                }
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
                titleBarParams.topMargin = safeArea.top;
                rlTitleBar.setLayoutParams(titleBarParams);
                break;
            }
        }
    }

    /**
     * Must run whenever the title bar views are new; resetSafeAreaViewMargin reads these arrays
     * and would fail if they had never been filled.
     */
    private void recordSafeAreaViewMargin() {
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        rlCloseOriginMargin = new int[]{closeParams.leftMargin, closeParams.topMargin, closeParams.rightMargin, closeParams.bottomMargin};
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
        rlBackOriginMargin = new int[]{backParams.leftMargin, backParams.topMargin, backParams.rightMargin, backParams.bottomMargin};
        RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        rlTitleBarOriginMargin = new int[]{titleBarParams.leftMargin, titleBarParams.topMargin, titleBarParams.rightMargin, titleBarParams.bottomMargin};
    }

    /**
     * 页面加载，一般是首次加载
     */
    private void reload() {
        // First load with an empty URL does nothing, not even show the loading overlay.
        if (isFirst) { // 首次加载目标地址
            if (!TextUtils.isEmpty(mTargetUrl)) {
                // 加载地址
                showLoading();
                mWebView.loadUrl(mTargetUrl);
            }
        } else { // 页面重刷
            // 页面显示加载中
            showLoading();
            // 刷新 WebView
            mWebView.reload();
        }
    }

    /**
     * Restores the margins captured by the last recordSafeAreaViewMargin call, so the insets
     * applied next start from the layout values.
     */
    private void resetSafeAreaViewMargin() {
        RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        closeParams.setMargins(rlCloseOriginMargin[0], rlCloseOriginMargin[1], rlCloseOriginMargin[2], rlCloseOriginMargin[3]);
        rlClose.setLayoutParams(closeParams);
        RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
        backParams.setMargins(rlBackOriginMargin[0], rlBackOriginMargin[1], rlBackOriginMargin[2], rlBackOriginMargin[3]);
        rlBack.setLayoutParams(backParams);
        RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        titleBarParams.setMargins(rlTitleBarOriginMargin[0], rlTitleBarOriginMargin[1], rlTitleBarOriginMargin[2], rlTitleBarOriginMargin[3]);
        rlTitleBar.setLayoutParams(titleBarParams);
    }

    /**
     * 注册 mini webview 生命周期监听器
     *
     * @param listener 监听器
     */
    public static void setEventListener(MiniWebViewEventListener listener) {
        // Replaces any earlier listener for all instances; passing null stops all events.
        eventListener = listener;
    }

    /**
     * 显示黑色主题的 view
     */
    private void showDarkView() {
        int primaryColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_primary_color_dark"));
        int descTextColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_desc_text_color"));
        if (mWebViewContainer != null) {
            mWebViewContainer.setBackgroundColor(primaryColor); // 主色背景
        }
        // Title bar colours and icons come first so they match the overlays painted below.
        updateTitleBarThemeMode(true);
        // 页面加载中布局
        if (rlLoading != null) {
            rlLoading.setBackgroundColor(primaryColor); // 主色背景
            TextView tvLoading = findViewById(R.id.tv_web_loading);
            tvLoading.setTextColor(descTextColor);
            if (loadingView != null) {
                loadingView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_loading_dark")); // 暗黑加载 icon
            }
        }
        // 无网络布局
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setBackgroundColor(primaryColor); // 主色背景
            View ivNoConnect = findViewById(R.id.mini_web_net_no_connect);
            ivNoConnect.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_no_connect_dark")); // 无网络暗黑 icon
            TextView tvNoConnect = findViewById(R.id.mini_web_net_no_connect_text);
            tvNoConnect.setTextColor(descTextColor);
        }
        // 其它网络错误布局
        if (rlNetOtherError != null) {
            rlNetOtherError.setBackgroundColor(primaryColor); // 主色背景
            View ivOtherError = findViewById(R.id.mini_web_net_other_error);
            ivOtherError.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_other_net_error_dark")); // 其它网络错误暗黑 icon
            TextView tvOtherError = findViewById(R.id.mini_web_net_other_error_text);
            tvOtherError.setTextColor(descTextColor);
        }
        // 404 布局
        if (rlNetError != null) {
            rlNetError.setBackgroundColor(primaryColor); // 主色背景
            View ivError = findViewById(R.id.mini_web_net_error);
            ivError.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_error_dark")); // 404 暗黑 icon
            TextView tvError = findViewById(R.id.mini_web_net_error_text);
            tvError.setTextColor(descTextColor);
        }
        if (rlWebViewContent != null) {
            rlWebViewContent.setBackgroundColor(primaryColor); // 主色背景
        }
        // 最外层布局是导航栏容器
        if (rlWebViewDefault != null) {
            rlWebViewDefault.setBackgroundColor(primaryColor); // 主色背景
        }
    }

    /**
     * 显示浅色主题的 view
     */
    private void showLightView() {
        // Mirror of showDarkView using the light primary colour and light icons.
        int primaryColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_primary_color"));
        int descTextColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_desc_text_color"));
        if (mWebViewContainer != null) {
            mWebViewContainer.setBackgroundColor(primaryColor); // 主色背景
        }
        updateTitleBarThemeMode(false);
        // 页面加载中布局
        if (rlLoading != null) {
            rlLoading.setBackgroundColor(primaryColor); // 主色背景
            TextView tvLoading = findViewById(R.id.tv_web_loading);
            tvLoading.setTextColor(descTextColor);
            if (loadingView != null) {
                loadingView.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_loading")); // 亮色加载 icon
            }
        }
        // 无网络布局
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setBackgroundColor(primaryColor); // 主色背景
            View ivNoConnect = findViewById(R.id.mini_web_net_no_connect);
            ivNoConnect.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_no_connect")); // 无网络亮色 icon
            TextView tvNoConnect = findViewById(R.id.mini_web_net_no_connect_text);
            tvNoConnect.setTextColor(descTextColor);
        }
        // 其它网络错误布局
        if (rlNetOtherError != null) {
            rlNetOtherError.setBackgroundColor(primaryColor); // 主色背景
            View ivOtherError = findViewById(R.id.mini_web_net_other_error);
            ivOtherError.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_other_net_error")); // 其它网络错误亮色 icon
            TextView tvOtherError = findViewById(R.id.mini_web_net_other_error_text);
            tvOtherError.setTextColor(descTextColor);
        }
        // 404 布局
        if (rlNetError != null) {
            rlNetError.setBackgroundColor(primaryColor); // 主色背景
            View ivError = findViewById(R.id.mini_web_net_error);
            ivError.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_error")); // 404 亮色 icon
            TextView tvError = findViewById(R.id.mini_web_net_error_text);
            tvError.setTextColor(descTextColor);
        }
        if (rlWebViewContent != null) {
            rlWebViewContent.setBackgroundColor(primaryColor); // 主色背景
        }
        // 最外层布局是导航栏容器
        if (rlWebViewDefault != null) {
            rlWebViewDefault.setBackgroundColor(primaryColor); // 主色背景
        }
    }

    /**
     * 显示页面加载中布局
     */
    private void showLoading() {
        // 加载中时隐藏 webview 布局
        if (mWebViewContainer != null) {
            // Page content stays hidden until onPageFinished shows it again.
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
            TextView tvLoading = findViewById(R.id.tv_web_loading);
            // The loading text is re-read from LocaleManager on every call, so it follows the
            // current app language.
            tvLoading.setText(LocaleManager.getString(MiniWebViewActivity.this, R.string.mini_web_loading));
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setVisibility(View.GONE);
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setVisibility(View.GONE);
        }
        if (rlNetError != null) {
            rlNetError.setVisibility(View.GONE);
        }
    }

    /**
     * 显示 404 错误页面
     */
    private void showNetErrorView() {
        // Like the other show methods, this sets all five views so only the 404 overlay is left
        // visible.
        if (mWebViewContainer != null) { // webview 本身需要不显示
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) { // 加载中布局不显示
            rlLoading.setVisibility(View.GONE);
        }
        if (rlNetNoConnect != null) { // 没网布局需要不显示
            rlNetNoConnect.setVisibility(View.GONE);
        }
        if (rlNetOtherError != null) { // 其它网络错误布局需要不显示
            rlNetOtherError.setVisibility(View.GONE);
        }
        if (rlNetError != null) { // 404 布局要显示
            rlNetError.setVisibility(View.VISIBLE);
            TextView tvNetError = findViewById(R.id.mini_web_net_error_text);
            tvNetError.setText(LocaleManager.getString(this, R.string.mini_web_net_error));
        }
    }

    /**
     * 显示无网络错误页面
     */
    private void showNetNoConnectView() {
        // Shows only the no-network overlay; its message and retry button label are localised here
        // each time.
        if (mWebViewContainer != null) { // webview 本身需要不显示
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) { // 加载中布局不显示
            rlLoading.setVisibility(View.GONE);
        }
        if (rlNetNoConnect != null) { // 没网布局需要显示
            rlNetNoConnect.setVisibility(View.VISIBLE);
            TextView tvNoConnect = findViewById(R.id.mini_web_net_no_connect_text);
            tvNoConnect.setText(LocaleManager.getString(this, R.string.mini_web_net_no_connect));
            // Same view as btnRefresh; read as a TextView only to set its label.
            TextView tvRefresh = findViewById(R.id.mini_web_refresh);
            tvRefresh.setText(LocaleManager.getString(this, R.string.mini_web_refresh));
        }
        if (rlNetOtherError != null) { // 其它网络错误布局需要不显示
            rlNetOtherError.setVisibility(View.GONE);
        }
        if (rlNetError != null) { // 404 布局不显示
            rlNetError.setVisibility(View.GONE);
        }
    }

    /**
     * 显示其它网络错误页面
     */
    private void showNetOtherErrorView(int errorCode) {
        // errorCode is formatted into the localised message, for example the WebView error code
        // from onPageError or -8 from onPageTimeout.
        if (mWebViewContainer != null) { // webview 本身需要不显示
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) { // 加载中布局不显示
            rlLoading.setVisibility(View.GONE);
        }
        if (rlNetNoConnect != null) { // 没网布局需要不显示
            rlNetNoConnect.setVisibility(View.GONE);
        }
        if (rlNetOtherError != null) { // 其它网络错误布局需要显示
            rlNetOtherError.setVisibility(View.VISIBLE);
            TextView tvOtherError = findViewById(R.id.mini_web_net_other_error_text);
            tvOtherError.setText(String.format(LocaleManager.getString(this,
                    R.string.mini_web_other_net_error), errorCode));
        }
        if (rlNetError != null) { // 404 布局不显示
            rlNetError.setVisibility(View.GONE);
        }
    }

    /**
     * 更新标题栏布局
     */
    private void updateTitleBar() {
        // Replaces the title bar content with the gamepad or normal layout and rebinds every
        // button reference to the new views, so any earlier references point at detached views.
        // Callers follow it with initThemeView to restore icons, backgrounds and margins.
        rlTitleBar = findViewById(R.id.title_bar);
        rlTitleBar.removeAllViews(); // 先清除历史布局，再添加新布局
        View layout;
        if (titleBarMode == TitleBarMode.PS || titleBarMode == TitleBarMode.XBOX) { // PS、XBOX手柄
            // Only this layout has the close, back and refresh labels; tvBtnClose, tvBtnBack and
            // tvBtnRefresh are bound only here, which is why the theme code touches them only
            // outside NORMAL mode.
            layout = getLayoutInflater().inflate(R.layout.mini_webview_gamepad_titlebar, rlTitleBar, false); // 手柄的标题栏
            tvBtnClose = layout.findViewById(R.id.tv_gamepad_close);
            tvBtnClose.setText(LocaleManager.getString(this, R.string.mini_web_btn_close));
            tvBtnBack = layout.findViewById(R.id.tv_gamepad_back);
            tvBtnBack.setText(LocaleManager.getString(this, R.string.mini_web_btn_back));
            tvBtnRefresh = layout.findViewById(R.id.tv_gamepad_refresh);
            tvBtnRefresh.setText(LocaleManager.getString(this, R.string.mini_web_btn_refresh));
            rlTitleBar.addView(layout);
        } else { // NORMAL
            layout = getLayoutInflater().inflate(R.layout.mini_webview_nomal_titlebar, rlTitleBar, false);
            rlTitleBar.addView(layout);
        }
        rlClose = layout.findViewById(R.id.rl_close);
        rlBack = layout.findViewById(R.id.rl_back);
        rlRefresh = layout.findViewById(R.id.rl_refresh);
        imClose = layout.findViewById(R.id.bt_close);
        imBack = layout.findViewById(R.id.bt_back);
        imRefresh = layout.findViewById(R.id.refresh);
        tvTitle = layout.findViewById(R.id.title);
        if (!TextUtils.isEmpty(currTitle)) {
            tvTitle.setText(currTitle);
        }
        rlNgBar = layout.findViewById(R.id.web_view_ng_bar);
        // 刷新按钮显示可用状态
        rlRefresh.setEnabled(mWebViewContainer.getVisibility() == View.VISIBLE);
        // 关闭按钮的点击事件
        rlClose.setOnClickListener(v -> {
            // Tracks the entry and current URLs before finishing.
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("entry_url", mWebView.getOriginUrl());
            extra.put("cur_url", mWebView.getCurrUrl());
            mWebView.track("mini_wv_nav_close", extra);
            finish();
        });
        // 回退按钮的点击事件
        rlBack.setOnClickListener(v -> {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("entry_url", mWebView.getOriginUrl());
            extra.put("cur_url", mWebView.getCurrUrl());
            // goBack returns the history entry moved to, or null when there is nothing to go back
            // to, in which case the activity closes; the back event is tracked in both cases.
            WebHistoryItem item = mWebView.goBack();
            if (item != null) { // 当有返回栈的时候，回退上一个网页，标题可更新
                extra.put("target_url", item.getUrl());
                if (tvTitle != null && !TextUtils.isEmpty(item.getTitle())) { // 设置标题
                    currTitle = item.getTitle();
                    tvTitle.setText(item.getTitle());
                }
            } else { // 当没有返回栈时，直接关闭 mini webview
                finish();
            }
            mWebView.track("mini_wv_nav_back", extra);
        });
        // 刷新按钮的点击事件
        rlRefresh.setOnClickListener(v -> {
            // The refresh event is tracked even when the environment check fails and nothing
            // reloads.
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("entry_url", mWebView.getOriginUrl());
            extra.put("cur_url", mWebView.getCurrUrl());
            mWebView.track("mini_wv_nav_refresh", extra);
            if (checkLoadEnvironment()) {
                // Stays disabled until onPageFinished, onPageError, onPageTimeout or the
                // no-network branch of checkLoadEnvironment enables it again.
                rlRefresh.setEnabled(false); // 点击后刷新按钮变为不可用状态
                reload();
            }
        });
    }

    /**
     * 更新标题栏中按钮的图标主题
     *
     * @param isDarkTheme 是否需要黑色主题
     */
    private void updateTitleBarButtonThemeMode(boolean isDarkTheme) {
        // Gamepad modes ignore isDarkTheme and always use their brand's icons; only NORMAL has
        // light and dark sets.
        switch (titleBarMode) {
            case PS: { // PS手柄按钮图标
                imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_ps_back"));
                imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_ps_close"));
                imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_ps_refresh"));
                break;
            }
            case XBOX: { // XBOX手柄按钮图标
                imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_xbox_back"));
                imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_xbox_close"));
                imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_xbox_refresh"));
                break;
            }
            case NORMAL: { // 默认按钮图标
                if (isDarkTheme) {
                    imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back_dark"));
                    imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close_dark"));
                    imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh_dark"));
                } else {
                    imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back"));
                    imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close"));
                    imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh"));
                }
                break;
            }
        }
    }

    /**
     * Portrait always gives NORMAL. In landscape, no gamepad gives NORMAL, PS and XBOX map
     * directly, Nintendo gives NORMAL and any other brand gives XBOX. A gamepad whose brand comes
     * back null leaves the previous mode unchanged.
     */
    private void updateTitleBarMode(InputDevice inputDevice) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏下，无论接没接手柄，都展示普通标题栏
            titleBarMode = TitleBarMode.NORMAL;
        } else { // 横屏状态下，根据是否接手柄来决定标题栏形式
            if (inputDevice != null) { // 有 gamepad
                GamepadUtils.Brand brand = GamepadUtils.getGamepadBrand(inputDevice);
                if (brand != null) {
                    switch (brand) {
                        case PS: { // PS手柄
                            titleBarMode = TitleBarMode.PS;
                            break;
                        }
                        case XBOX: { // XBOX手柄
                            titleBarMode = TitleBarMode.XBOX;
                            break;
                        }
                        case NINTENDO: { // 任天堂手柄使用普通标题栏
                            titleBarMode = TitleBarMode.NORMAL;
                            break;
                        }
                        default: { // 其它手柄显示 xbox 标题栏样式
                            titleBarMode = TitleBarMode.XBOX;
                            break;
                        }
                    }
                }
            } else { // 没有 gamepad
                titleBarMode = TitleBarMode.NORMAL;
            }
        }
        ULog.d("updateTitleBarMode new titlebar mode: " + titleBarMode);
    }

    /**
     * 更新标题栏样式的主题
     *
     * @param isDarkTheme 是否需要黑色主题
     */
    private void updateTitleBarThemeMode(boolean isDarkTheme) {
        // 更新导航栏背景色
        int titleBarColor;
        // The colour is read even when the title bar is hidden, though it is used only when the
        // bar is visible.
        if (isDarkTheme) {
            titleBarColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_title_bar_color_dark"));
        } else {
            titleBarColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_title_bar_color"));
        }
        // A hidden title bar keeps the styling applied by hideTitleBar.
        if (isVisibleTitleBar) { // 只有标题栏展示时，才更新标题栏
            rlNgBar.setBackgroundColor(titleBarColor);
            // 更新导航栏按钮的图标
            updateTitleBarButtonThemeMode(isDarkTheme);
            if (isDarkTheme) {
                tvTitle.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_text_color_dark")));
                titleBarDivider.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_title_bar_divider_bg_dark"));
                if (titleBarMode != TitleBarMode.NORMAL) { // 更新手柄文案样式
                    tvBtnClose.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color_dark")));
                    tvBtnBack.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color_dark")));
                    tvBtnRefresh.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color_dark")));
                }
            } else {
                tvTitle.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_text_color")));
                titleBarDivider.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_title_bar_divider_bg"));
                if (titleBarMode != TitleBarMode.NORMAL) { // 更新手柄文案样式
                    tvBtnClose.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color")));
                    tvBtnBack.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color")));
                    tvBtnRefresh.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color")));
                }
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only gamepad events are mapped; keys from other devices go straight to the default
        // handling.
        if (GamepadUtils.isGamepad(event.getDeviceId())) {
            // 任天堂手柄的按键事件直接消费，不做处理
            GamepadUtils.Brand brand = GamepadUtils.getGamepadBrand(InputDevice.getDevice(event.getDeviceId()));
            // Every event from a Nintendo gamepad is consumed here, so none of its buttons reach
            // the title bar or the system.
            if (brand == GamepadUtils.Brand.NINTENDO) {
                return true;
            }
            // Key down only shows the pressed state; the click happens on key up, the same way a
            // touch press and release would.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BUTTON_B: { // 手柄 B 键：关闭
                        rlClose.setPressed(true);
                        return true;
                    }
                    case KeyEvent.KEYCODE_BUTTON_Y: { // 手柄 Y 键：刷新
                        // A disabled refresh button is not pressed, and key up below clicks only a
                        // pressed one, so pressing Y during a load does nothing even if loading
                        // ends before release.
                        if (rlRefresh.isEnabled()) {
                            rlRefresh.setPressed(true);
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_BUTTON_L1: { // 手柄 L1 键：回退
                        rlBack.setPressed(true);
                        return true;
                    }
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // 松开时取消按下状态并触发点击
                switch (event.getKeyCode()) {
                    // Close and back click on key up even if no matching key down was seen.
                    case KeyEvent.KEYCODE_BUTTON_B: { // 手柄 B 键：关闭
                        rlClose.setPressed(false);
                        rlClose.performClick();
                        return true;
                    }
                    case KeyEvent.KEYCODE_BUTTON_Y: { // 手柄 Y 键：刷新
                        if (rlRefresh.isPressed()) {
                            rlRefresh.setPressed(false);
                            rlRefresh.performClick();
                        }
                        return true;
                    }
                    case KeyEvent.KEYCODE_BUTTON_L1: { // 手柄 L1 键：回退
                        rlBack.setPressed(false);
                        rlBack.performClick();
                        return true;
                    }
                }
            }
        }
        // Any other gamepad key, and every key from other devices, gets the default handling.
        return super.dispatchKeyEvent(event); // 其它按键交给系统处理
    }

    @Override
    public void finish() {
        // The transition override after super.finish applies to this closing animation.
        super.finish();
        switch (mEnterAnimation) {
            case 1:
                overridePendingTransition(R.anim.hg_wv_activity_fake, R.anim.hg_wv_activity_exit); // 关闭 mini webview 时，渐隐渐现动画
                break;
            case 0:
                overridePendingTransition(0, 0); // 关闭 mini webview 时，无关闭动画
        }
    }

    /**
     * Registered as the openExternalBrowser JS method: param.data must be a JSON object with a
     * "url" string. A missing key, bad JSON or no app to open the link all end in the logged
     * exception; an empty URL is ignored.
     */
    public void jumpSystemBrowser(JsMethodParam param) {
        ULog.d("miniweb: jumpSystemBrowser(): " + param);
        try {
            JSONObject jsonObject = new JSONObject(param.data);
            String url = jsonObject.getString("url");
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                // NEW_TASK opens the browser in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            ULog.e("jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
            // Keeps isFromFileChooser true for 300 ms after the result, so a configuration change
            // arriving just as the picker returns rebuilds the views without reloading.
            new Handler().postDelayed(() -> {
                ULog.d("reset orientation");
                isFromFileChooser = false;
            }, 300);
            // Stays null when the picker is cancelled or returns no data, and passing null tells
            // the WebView no file was chosen.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // A single pick arrives as the data URI; several picks arrive as ClipData, for
                    // example three files give a Uri array of length three.
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                        ULog.d("file select " + results[0]);
                    } else if (data.getClipData() != null) {
                        // select multi
                        int itemCount = data.getClipData().getItemCount();
                        results = new Uri[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            results[i] = data.getClipData().getItemAt(i).getUri();
                            ULog.d("file select " + results[i]);
                        }
                    }
                }
            }
            if (fileChooseCallback != null) {
                fileChooseCallback.onReceiveValue(results);
            }
            fileChooseCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Same behaviour as the back button in the title bar, but without tracking.
        if (mWebView != null) {
            WebHistoryItem item = mWebView.goBack(); // 当有返回栈的时候，回退上一个网页，标题可更新
            if (item == null) { // 当没有返回栈时，直接关闭 mini webview
                finish();
            } else {
                if (tvTitle != null && !TextUtils.isEmpty(item.getTitle())) { // 设置标题
                    currTitle = item.getTitle();
                    tvTitle.setText(item.getTitle());
                }
            }
        } else {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ULog.d("onConfigurationChanged orientation: " + newConfig.orientation);
        // The layout is inflated again, so every view reference is stale until initView rebinds it
        // below.
        setContentView(R.layout.mini_webview_layout);
        // Landscape always hides the status bar; portrait shows it only with the title bar
        // visible.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏时
            isVisibleStatusBar = false; // 强制全屏显示
        } else { // 竖屏时
            if (isVisibleTitleBar) { // 竖屏 + 有标题，显示状态栏
                isVisibleStatusBar = true;
            } else {
                isVisibleStatusBar = false; // 强制全屏显示
            }
        }
        // The mode must be set before initView, because updateTitleBar inside it chooses the
        // layout from it.
        updateTitleBarMode(GamepadUtils.findLatestGamepad(this));
        // Skips the reload while returning from the file picker, so the page and its pending
        // upload are kept.
        initView(!isFromFileChooser);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取启动 mini webview 时的配置数据
        Intent intentData = getIntent();
        if (null != intentData) {
            // Each extra falls back to the mini webview config default; with no intent the fields
            // keep their initial values and the URL stays null.
            mScreenOrientation = intentData.getIntExtra("orientation", WebViewConfig.getMiniWebViewConfig().orientation);
            mThemeMode = intentData.getIntExtra("theme_mode", WebViewConfig.getMiniWebViewConfig().themeMode);
            mEnterAnimation = intentData.getIntExtra("animation", WebViewConfig.getMiniWebViewConfig().enterAnimation);
            isVisibleTitleBar = intentData.getBooleanExtra("title_bar", WebViewConfig.getMiniWebViewConfig().isTitleBarVisible);
            mTargetUrl = intentData.getStringExtra("url");
        }
        int orientation = getResources().getConfiguration().orientation;
        // Status bar only in portrait with the title bar shown; every other start keeps the
        // initial false.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && isVisibleTitleBar) { // 竖屏 + 有标题，显示状态栏
            isVisibleStatusBar = true;
        }
        InputManager inputManager = ((InputManager) getSystemService(Context.INPUT_SERVICE));
        // Unregistered in onDestroy; the null handler means callbacks arrive on the calling
        // thread's looper.
        inputManager.registerInputDeviceListener(this, null);
        // Computed before initView, whose title bar layout depends on it.
        updateTitleBarMode(GamepadUtils.findLatestGamepad(this));
        // The engine must exist before setContentView and initView, which add its WebView to the
        // container.
        mWebView = new WebViewEngine(this, true, true);
        mWebView.putExtraData("type", "mini");
        mWebView.setEventListener(this);

        // JS methods are registered before the first load so the page can call them from its first
        // script.
        mWebView.registerJsMethod("openExternalBrowser", this::jumpSystemBrowser);
        if (!MiniWebView.currJsMethodMap.isEmpty()) {
            mWebView.registerJsMethods(MiniWebView.currJsMethodMap);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.mini_webview_layout);
        // Cookies are synced before initView starts the first load.
        WebViewCookieManager.INSTANCE.syncCookies(mWebView.getWebView());
        // 更新 view 布局
        initView(true);
        // 注册关闭 mini webview 的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Tiramisu on, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out;
            // close() already addresses this package.
            registerReceiver(closeReceiver, new IntentFilter("com.quadavio.webviewcore.CLOSE_MINI"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, new IntentFilter("com.quadavio.webviewcore.CLOSE_MINI"));
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        // Pages that open a new window get a temporary WebView that hands its URL to this
        // WebView, so the new content loads in place.
        // It returns true even when there is no transport, in which case nothing is sent.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        if (transport != null) {
            WebView popup = new WebView(view.getContext());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest request) {
                    mWebView.loadUrl(request.getUrl().toString());
                    // Destruction is posted so the popup is not destroyed while its own callback
                    // is still running.
                    v.post(v::destroy);
                    return true;
                }
            });
            transport.setWebView(popup);
            resultMsg.sendToTarget();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Engine clean-up runs before the listener hears onClose, then the input listener and the
        // close receiver registered in onCreate are removed.
        if (mWebView != null) {
            mWebView.clean();
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (eventListener != null) {
            eventListener.onClose();
        }
        InputManager inputManager = ((InputManager) getSystemService(Context.INPUT_SERVICE));
        inputManager.unregisterInputDeviceListener(this);
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onInputDeviceAdded(int index) { // 当有手柄接入时
        // index is passed to InputDevice.getDevice as a device id; only a gamepad triggers a
        // rebuild.
        InputDevice inputDevice = InputDevice.getDevice(index);
        if (GamepadUtils.isGamepad(inputDevice)) {
            updateTitleBarMode(inputDevice);
            // 更新标题栏的排版样式
            updateTitleBar();
            initThemeView();
        }
    }

    @Override
    public void onInputDeviceChanged(int index) { // 当有手柄变更时

    }

    @Override
    public void onInputDeviceRemoved(int index) { // 当有手柄拔出时
        // Runs for any removed device, gamepad or not: the mode falls back to the most recent
        // remaining gamepad, or NORMAL when none is left.
        InputDevice device = GamepadUtils.findLatestGamepad(this);
        if (device != null) {
            updateTitleBarMode(device);
        } else {
            updateTitleBarMode(null);
        }
        // 更新标题栏的排版样式
        updateTitleBar();
        initThemeView();
    }

    @Override
    public void onPageError(WebView view, int errorCode, String s) {
        // 页面加载中布局需要不显示
        rlLoading.setVisibility(View.GONE);
        // 404 gets its own overlay; every other code goes to the generic error overlay with the
        // code shown.
        switch (errorCode) {
            case 404: { // 404 错误
                showNetErrorView();
                break;
            }
            default: { // 其它 http 错误
                showNetOtherErrorView(errorCode);
                break;
            }
        }
        // 刷新按钮显示可点击状态
        rlRefresh.setEnabled(true);
        // 向 MiniWebViewEventListener 抛出加载出错事件
        if (eventListener != null) {
            // The failure detail carries the code and no message.
            eventListener.onLoadFailed(new MiniWebViewLoadFailedDetail(errorCode, null));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Reveals the page and hides the loading overlay; error overlays are not touched here.
        mWebViewContainer.setVisibility(View.VISIBLE); // 此时再去显示 webview
        rlRefresh.setEnabled(true); // 此时刷新按钮再设置为可用状态
        if (mWebViewContainer.getVisibility() == View.VISIBLE) {
            rlLoading.setVisibility(View.GONE);
        }
        // 此时向 MiniWebViewEventListener 抛出加载成功事件
        if (eventListener != null) {
            eventListener.onLoadSuccess();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Each page start re-sends the current safe area, converted to dp, and the app language to
        // the page, so a page loaded after rotation or a language change gets current values.
        SafeArea safeArea = DisplayUtils.getSafeArea(this, isVisibleStatusBar, false);
        if (safeArea != null) {
            safeArea.toDpUnit(this);
            mWebView.registerSafeArea(safeArea);
        }
        mWebView.changeWebViewLanguage(LanguageType.transLanStr2WebLan(LocaleManager.getInstance().getCurLanguage()));
        // From here on reload() refreshes the current page instead of loading mTargetUrl.
        isFirst = false;
    }

    @Override
    public void onPageTimeout(WebView view, String url) {
        // Timeout reuses the generic error overlay, showing -8 as its code.
        rlLoading.setVisibility(View.GONE);
        // 页面超时是自定义网络错误码 -8
        showNetOtherErrorView(-8);
        // 刷新按钮显示可点击状态
        rlRefresh.setEnabled(true);
        // 向 MiniWebViewEventListener 抛出加载超时事件
        if (eventListener != null) {
            eventListener.onLoadFailed(new MiniWebViewLoadFailedDetail(-8, null));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ULog.d("onPause");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Empty titles are ignored so the previous title stays shown.
        if (tvTitle != null && !TextUtils.isEmpty(title)) {
            currTitle = title;
            tvTitle.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULog.d("onResume");
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            // The callback is stored and the picker flag set only after the picker starts; if
            // creating or starting the intent throws, the page gets null at once. Returning true
            // tells the WebView this code answers the callback.
            Intent intent = fileChooserParams.createIntent();
            startActivityForResult(intent, FILE_CHOOSE_REQUEST_CODE);
            fileChooseCallback = filePathCallback;
            isFromFileChooser = true;
        } catch (Exception e) {
            ULog.e("start file chooser exception: " + ThrowableExt.stackTraceToString(e));
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every navigation itself.
        return false;
    }

    /**
     * Runs only the base activity's configuration handling, without the layout rebuild done by
     * onConfigurationChanged here.
     */
    protected void superOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * NORMAL is used in portrait, without a gamepad and for Nintendo gamepads; PS and XBOX select
     * the gamepad title bar and its brand icons.
     */
    enum TitleBarMode {
        NORMAL,
        PS,
        XBOX
    }
}
