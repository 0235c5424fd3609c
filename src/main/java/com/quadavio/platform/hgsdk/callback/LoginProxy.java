/*
 * Contract through which login code shows or hides loading, opens the login page, and controls its
 * own visibility.
 */
package com.quadavio.platform.hgsdk.callback;

import android.content.Context;

/**
 * 登录界面管理
 */
public interface LoginProxy {
    void loadingShow();
    void loadingHide();
    void routeToLoginPage();
    Context ctx();
    void close();
    void show();
    void hide();
}
