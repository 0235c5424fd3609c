/*
 * Stand-in for the Bilibili dynamic-share SDK's listener (not served by any registry).
 */
package com.bilibili.bplus.followingshare;

public interface DynamicShareListener {
    void onShareSuccess();

    void onShareFailed(int code, String message);

    void onShareCancel();
}
