/*
 * Shows a full-screen dialog that hosts a WebView on the given URL inside the view tree built by
 * UserAgreementLayoutView, and switches between a loading panel, the page and a network-error
 * panel as the WebViewClient reports progress. The hasError flag links the steps: error callbacks
 * set it during a load, the initial load and the back and refresh handlers clear it before
 * navigating, and onPageFinished reads it to pick which panel is visible. The back and close
 * buttons dismiss the dialog and then call the callback's isClose. onStop tears the WebView down.
 * Views are found by the ids UserAgreementLayoutView assigns, so the two classes must keep those
 * ids in step.
 */
package com.quadavio.platform.hguseragreement.common.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hguseragreement.common.LogHelper;
import com.quadavio.platform.hguseragreement.common.utils.Language;
import com.quadavio.platform.hguseragreement.common.utils.Res;
import com.quadavio.platform.hguseragreement.common.utils.SkinResource;

public class UserAgreementDialog extends Dialog {

    private static final String LOG_TAG = "[UserAgreementDialog WebView]";
    /**
     * Loaded once in onCreate and logged again on refresh; only the constructors that take a URL
     * set it.
     */
    private String s_webUrl;
    /**
     * Null before onCreate and after onStop, which is why the client callbacks check it before
     * touching visibility.
     */
    private WebView webView;
    private final Language language;
    private final SkinResource skin;
    /**
     * Looked up by id in onCreate; the client null-checks both before changing their visibility.
     */
    private LinearLayout netWorkView, loadingView;
    /**
     * The back and close handlers call isClose on this without a null check, so it must be set
     * before either button is tapped.
     */
    private UserAgreementDialogCallback userAgreementDialogCallback;
    /**
     * True once a failure other than a favicon request is reported for the current load;
     * onPageFinished then shows the error panel instead of the page.
     */
    private boolean hasError = false;

    /**
     * Leaves language and skin null, so the layout gets empty strings, the light theme and no skin
     * drawables; the URL and callback stay unset.
     */
    public UserAgreementDialog(Context context) {
        super(context, Res.style.CUSTOM_DIALOG);
        this.language = null;
        this.skin = null;
    }

    /**
     * Passes null language and skin, with the same effect on text, theme and drawables as the
     * single-argument constructor.
     */
    public UserAgreementDialog(Context context, String webUrl, UserAgreementDialogCallback userAgreementDialogCallback) {
        this(context, webUrl, null, null, userAgreementDialogCallback);
    }

    public UserAgreementDialog(Context context, String webUrl, Language language, SkinResource skin, UserAgreementDialogCallback userAgreementDialogCallback) {
        super(context, Res.style.CUSTOM_DIALOG);
        this.s_webUrl = webUrl;
        this.language = language;
        this.skin = skin;
        this.userAgreementDialogCallback = userAgreementDialogCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView must exist before setContentView because UserAgreementLayoutView places it
        // in its tree; it stays invisible until a page finishes with no error.
        webView = new WebView(getContext());
        webView.setVisibility(View.INVISIBLE);
        // The content view has to be set before the findViewById calls below, or they find
        // nothing.
        setContentView(new UserAgreementLayoutView(getContext(), webView, language, skin));
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 28 and later, content is allowed to draw into the short-edge display cutout area
        // so the full-screen layout reaches the screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // These ids match the ones UserAgreementLayoutView sets: emailAddressTypes on the back
        // area, imProtocols on the refresh button and organizationTypes on the close area.
        final RelativeLayout btnBack = findViewById(android.R.array.emailAddressTypes);
        Button btnRefresh = findViewById(android.R.array.imProtocols);
        RelativeLayout btnClose = findViewById(android.R.array.organizationTypes);
        // 0x5070000 and 0x5070001 are the ids set by getLoadingView and getNetworkErrorView.
        loadingView = findViewById(0x5070000);
        netWorkView = findViewById(0x5070001);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears hasError before going back so an error from the page being left does not
                // make the previous page show the error panel when it finishes; with no history
                // the dialog closes instead.
                if (webView.canGoBack()) {
                    hasError = false;
                    webView.goBack();
                } else {
                    UserAgreementDialog.this.dismiss();
                    UserAgreementDialog.this.userAgreementDialogCallback.isClose();
                }
            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementDialog.this.dismiss();
                UserAgreementDialog.this.userAgreementDialogCallback.isClose();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before reload so a successful retry shows the page; if the retry fails
                // again, the error callbacks set it once more.
                hasError = false;
                LogHelper.Log(0, LOG_TAG + " refresh clicked, reload url=" + s_webUrl);
                webView.reload();
            }
        });

        hasError = false;
        // JavaScript and automatic image loading are turned on before the first loadUrl so the
        // initial page gets them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // 0xFFFFFF has a zero alpha byte, so the WebView background is fully transparent and the
        // themed root color shows through.
        webView.setBackgroundColor(0xFFFFFF);
        // The client must be attached before loadUrl, or the first load's start, finish and error
        // callbacks would be missed.
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        LogHelper.Log(0, LOG_TAG + " loadUrl url=" + s_webUrl + " sdkInt=" + Build.VERSION.SDK_INT);
        webView.loadUrl(s_webUrl);
    }

    @Override
    public void onStop() {
        // Tears the WebView down in order: drop history, navigate to a blank page, pause, detach
        // children, free memory, destroy, then null the field so the client's null checks skip it.
        LogHelper.Log(0, LOG_TAG + " onStop hasError=" + hasError);
        if (webView != null) {
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 隐藏 ui
     */
    private void hideUi() {
        View decorContent = getWindow().getDecorView();
        // Hides the status and navigation bars in sticky immersive mode, so a swipe brings them
        // back only briefly; the layout flags keep content sized as if the bars were gone.
        decorContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs again on each focus gain so the bars are hidden again after focus returns to the
        // dialog.
        if (hasFocus) {
            hideUi();
        }
    }

    @Override
    public void show() {
        /**
         * 设置为不可获取焦点
         * */
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The window is shown while not focusable and hideUi runs before focus is allowed, so the
        // window gains focus with the bars already hidden.
        super.show();
        hideUi();
        /**
         * 恢复为可获取焦点
         * */
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Set on the WebView in onCreate; every callback reads or writes the dialog's hasError,
     * loadingView, netWorkView and webView fields.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.Log(0,
                    LOG_TAG + " onPageFinished url=" + url
                            + " hasError=" + hasError
                            + " showNetworkError=" + hasError);
            // Example: a main-frame load error sets hasError, so here the loader hides, the error
            // panel shows and the WebView stays invisible; a failed favicon fetch leaves it false
            // and the page is shown.
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }

            if (hasError) {
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.INVISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogHelper.Log(0,
                    LOG_TAG + " onPageStarted url=" + url
                            + " hasError=" + hasError);
            // Each navigation starts with only the loader visible; hasError is not reset here,
            // only in onCreate and the back and refresh handlers.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (netWorkView != null) {
                netWorkView.setVisibility(View.INVISIBLE);
            }
            if (webView != null) {
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            // For a non-main-frame request whose path ends in /favicon.ico, the WebView is handed
            // an empty image/png response in place of a network fetch; any other request returns
            // null and loads normally.
            if (!webResourceRequest.isForMainFrame() && webResourceRequest.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogHelper.Log(2,
                    LOG_TAG + " onReceivedError(legacy)"
                            + " errorCode=" + errorCode
                            + " description=" + description
                            + " failingUrl=" + failingUrl
                            + " sdkInt=" + Build.VERSION.SDK_INT
                            + " hasError(before)=" + hasError);
            // Sets the flag for every error this callback receives; on API 23 and later the newer
            // overload's super call reaches it for main-frame errors only.
            hasError = true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Prevent `GET /favicon.ico` failure from polluting the main-page error UI.
            boolean isFaviconRequest = !request.isForMainFrame()
                    && request.getUrl() != null
                    && request.getUrl().getPath() != null
                    && request.getUrl().getPath().endsWith("/favicon.ico");
            int errorCode = error.getErrorCode();
            String errorDescription = error.getDescription().toString();
            LogHelper.Log(2,
                    LOG_TAG + " onReceivedError"
                            + " url=" + (request.getUrl() != null ? request.getUrl() : "null")
                            + " isForMainFrame=" + request.isForMainFrame()
                            + " errorCode=" + errorCode
                            + " description=" + errorDescription
                            + " ignoredFavicon=" + isFaviconRequest
                            + " sdkInt=" + Build.VERSION.SDK_INT
                            + " hasError(before)=" + hasError);
            // Any other failure, main frame or sub-resource, marks the whole load as failed.
            if (!isFaviconRequest) {
                hasError = true;
            }
            LogHelper.Log(2,
                    LOG_TAG + " onReceivedError"
                            + " hasError(after)=" + hasError);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // For the same reason, ignore non-main-frame favicon HTTP errors.
            boolean isFaviconRequest = !request.isForMainFrame()
                    && request.getUrl() != null
                    && request.getUrl().getPath() != null
                    && request.getUrl().getPath().endsWith("/favicon.ico");
            // With no response object, the status is logged as -1 and the reason as null.
            int statusCode = errorResponse != null ? errorResponse.getStatusCode() : -1;
            String reasonPhrase = errorResponse != null ? errorResponse.getReasonPhrase() : null;
            LogHelper.Log(2,
                    LOG_TAG + " onReceivedHttpError"
                            + " url=" + (request.getUrl() != null ? request.getUrl() : "null")
                            + " isForMainFrame=" + request.isForMainFrame()
                            + " statusCode=" + statusCode
                            + " reasonPhrase=" + reasonPhrase
                            + " ignoredFavicon=" + isFaviconRequest
                            + " sdkInt=" + Build.VERSION.SDK_INT
                            + " hasError(before)=" + hasError);
            // An HTTP error status on any request other than a favicon, such as a failed image,
            // makes onPageFinished show the error panel.
            if (!isFaviconRequest) {
                hasError = true;
            }
            LogHelper.Log(2,
                    LOG_TAG + " onReceivedHttpError"
                            + " hasError(after)=" + hasError);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This string-URL variant lowercases the URL and matches "/favicon.ico" anywhere in
            // it, including main-frame URLs and query strings, so "/FAVICON.ICO" in a query also
            // matches.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

    };


}
