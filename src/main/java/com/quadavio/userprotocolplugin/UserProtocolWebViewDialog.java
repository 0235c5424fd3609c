/*
 * Full-screen dialog that loads one protocol URL into the WebView of UserWebViewLayout and
 * switches between a loading view, the page and a network-error view with a refresh button. The
 * WebViewClient sets hasError for the failures it counts, and onPageFinished reads that flag to
 * pick which view to show; only the refresh button clears it. Links are followed inside the same
 * WebView, and both the return button and Back walk its history before closing. onStop tears the
 * WebView down, and UserProtocol.showGameProtocol reports status 0 when this dialog is dismissed.
 */
package com.quadavio.userprotocolplugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.view.UserWebViewLayout;

/**
 * 用户协议的WebView
 */
public class UserProtocolWebViewDialog extends Dialog {

    public UserProtocolWebViewDialog(Context context, String s_url) {
        super(context, Res.style.CUSTOM_DIALOG);
        this.s_url = s_url;
    }

    /**
     * region is passed on to UserWebViewLayout; the two-argument constructor leaves it null.
     */
    public UserProtocolWebViewDialog(Context context, String s_url, String region) {
        super(context, Res.style.CUSTOM_DIALOG);
        this.s_url = s_url;
        this.region = region;
    }

    private final String s_url;
    private WebViewClient webViewClient;
    private UserWebViewLayout userWebViewLayout;
    private String region;
    private WebView webView;
    /**
     * Sticky across navigations: the client callbacks only ever set it, and only the refresh
     * button resets it before reloading.
     */
    private boolean hasError = false;
    private LinearLayout networkErrorView;
    private LinearLayout loadingView;
    private Button refreshButton;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WebView界面
        userWebViewLayout = new UserWebViewLayout(this.getContext(), region);
        setContentView(userWebViewLayout);

        hideUI();

        this.setCanceledOnTouchOutside(false);

        // 全屏
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Each view taken from the layout may be null, so every later use of it is guarded.
        webView = userWebViewLayout.getWebView();
        networkErrorView = userWebViewLayout.getNetworkErrorView();

        loadingView = userWebViewLayout.getLoadingView();

        // 刷新按钮
        refreshButton = userWebViewLayout.getRefreshButton();
        if (refreshButton != null) {
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before reload so errors from the previous attempt do not hide a
                    // successful retry; the page stays hidden until onPageFinished decides what to
                    // show.
                    hasError = false;

                    // reload之前需要设置为可见
                    if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
                    // 刷新之前需要设置为不可见
                    if (networkErrorView != null) networkErrorView.setVisibility(View.INVISIBLE);
                    if (webView != null) {
                        webView.setVisibility(View.INVISIBLE);
                        webView.reload();
                    }
                }
            });
        }

        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // 透明白色背景
            webView.setBackgroundColor(0x00FFFFFF);
            // 扩大WebView能比例
            webView.getSettings().setUseWideViewPort(true);
            // A wide viewport with overview mode scales pages built for a wider layout down to the
            // dialog width.
            webView.getSettings().setLoadWithOverviewMode(true);
            // 不再显示缩放控件
            webView.getSettings().setDisplayZoomControls(false);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webViewClient = new WebViewClient() {

                // Requests whose lowercased URL contains /favicon.ico get an empty image/png
                // response instead of being fetched.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (url.toLowerCase().contains("/favicon.ico")) {
                        try {
                            return new WebResourceResponse("image/png", null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                @Override
                @SuppressLint("NewApi")
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Newer variant of the same rule: only sub-resource requests whose path ends
                    // with /favicon.ico are answered empty, while a main-frame request for that
                    // path loads normally.
                    if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                        try {
                            return new WebResourceResponse("image/png", null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    // On M and later an error counts only if it is not a favicon sub-request and
                    // its URL contains one of the two host substrings below, so failures from
                    // other hosts leave the page shown. Below M every error counts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico"))) {
                            // 只有游戏相关域名的请求出错时，才展示 error 界面
                            if (request.getUrl().toString().contains("quadavio") || request.getUrl().toString().contains("renritia")) {
                                hasError = true;
                            }
                        }
                    } else {
                        // Android M 以前的手机，全部视为错误
                        hasError = true;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // This legacy callback matters only below M, and then only for host lookup,
                    // connect and timeout failures; other codes leave hasError unchanged.
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // Android M 以前只挑一些重要错误显示
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        // HOST NAME ERROR / CONNECT ERROR / TIMEOUT ERROR
                        if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
                            hasError = true;
                        }
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    // HTTP error statuses pass the same filter as onReceivedError; for example, a
                    // 404 for a page on a matched host switches to the error view once loading
                    // finishes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 忽略子资源 favicon 的错误
                        if (!(!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico"))) {
                            // 游戏相关域名的页面 url 出错，显示 error 界面，这种情况一般是各种 400 / 404 之类
                            if (request.getUrl().toString().contains("quadavio") || request.getUrl().toString().contains("renritia")) {
                                hasError = true;
                            }
                        }
                    } else {
                        // Android M 以前的手机，全部视为错误
                        hasError = true;
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after each load, including reloads and history steps, so a later load
                    // after an error still shows the error view until refresh clears the flag.
                    super.onPageFinished(view, url);
                    // 完成之后，把加载动画隐藏
                    if (loadingView != null) loadingView.setVisibility(View.INVISIBLE);
                    // 完成之后，根据网络请求是否发生过错误显示不同的界面
                    if (hasError) {
                        if (webView != null) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                        if (networkErrorView != null) {
                            networkErrorView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (webView != null) {
                            webView.setVisibility(View.VISIBLE);
                        }
                        if (networkErrorView != null) {
                            networkErrorView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // 让WebView继续加载页面
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Below API 24 this older callback keeps navigation in this WebView by loading
                    // the URL here and returning true; from 24 on it returns false and the request
                    // variant below takes over.
                    if (Build.VERSION.SDK_INT < 24) {
                        view.loadUrl(url);
                        return true;
                    }

                    return false;
                }

                // 让WebView继续加载页面
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // On N and later the link is loaded here and true is returned, so navigation
                    // stays in the dialog instead of opening another app.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    }

                    return false;
                }
            };
            webView.setWebViewClient(webViewClient);
            // Loading starts only after the client is attached, so errors from the first request
            // are already counted.
            webView.loadUrl(s_url);
        }

        // The close button skips the history and dismisses at once.
        userWebViewLayout.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProtocolWebViewDialog.this.dismiss();
            }
        });

        userWebViewLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果有上一页，则返回到上一页
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // 直接关闭
                    UserProtocolWebViewDialog.this.dismiss();
                }
            }
        });
    }


    /**
     * Back mirrors the return button: it goes one page back while history exists and otherwise
     * dismisses; the key is consumed in both cases.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 处理返回键，与返回按钮功能一致
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果有上一页，则返回到上一页
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                // 直接关闭
                this.dismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the dialog is stopped, the WebView is blanked, its history cleared and the field
        // set to null; the refresh, return and Back handlers then find it null, so return and Back
        // only dismiss.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearHistory();
            webView.freeMemory();
            webView = null;
        }
    }

    @Override
    public void show() {
        // 显示时暂不获取焦点，避免弹出系统栏
        if (getWindow() != null) {
            // Same focus handling as the confirmation dialog: the window is shown without focus so
            // the system bars stay hidden, hideUI runs on the attached window, and then focus is
            // allowed again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        super.show();

        hideUI();
        if (getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    public void dismiss() {
        // The layout is cleared before the window goes away; the dismiss listener set by
        // UserProtocol.showGameProtocol then reports status 0 and drops its cached dialog.
        if (userWebViewLayout != null) {
            userWebViewLayout.clear();
        }
        super.dismiss();
    }

    public void hideUI() {
        // Does nothing without a window; otherwise it applies the same cutout, translucent-bar and
        // immersive settings as UserProtocolConfirmExitDialog.hideUI.
        if (getWindow() == null) return;

        //全屏的时候让内容移动到刘海 挖孔的下面,避免挡住主要内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }


        // 透明导航栏和状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // 这里使用SYSTEM_UI_FLAG_HIDE_NAVIGATION把底部导航栏隐藏，但是会被手指一滑出来，可能不需要隐藏
        int uiOption = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }
}
