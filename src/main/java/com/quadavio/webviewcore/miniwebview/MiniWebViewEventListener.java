/*
 * Reports a mini web view's course: an open failure before any load, load success or failure, and
 * close.
 */
package com.quadavio.webviewcore.miniwebview;

import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;

public interface MiniWebViewEventListener {
    //打开失败，还没有加载网页
    public void onOpenFailed(String reason);

    public void onLoadSuccess();

    public void onLoadFailed(MiniWebViewLoadFailedDetail detail);

    //关闭页面
    public void onClose();
}
