/*
 * Callbacks through which a web page host reports opening, load results, closing and jumps to
 * external schemes; WebViewApp calls onOpenFailed itself when it has no activity and hands the
 * listener to its fragment for the rest.
 */
package com.quadavio.webviewcore.webviewapp;

import com.quadavio.webviewcore.bean.WebViewAppExitDetail;

public interface WebViewAppEventListener {
        public void onOpen();

        //打开页面失败
        public void onOpenFailed();

        //打开页面，并被WebView实例创建成功
        public void onViewCreated();

        //关闭页面
        public void onClose();

        /**
         * 页面载入失败（联网错误、SSL错误等等）
         * @param detail
         */
        public void onPageLoadError(WebViewAppExitDetail detail);

        public void onPageLoadFinished();

        //跳转外部应用 url/app
        public void onSchemeJump(String url);
    }
