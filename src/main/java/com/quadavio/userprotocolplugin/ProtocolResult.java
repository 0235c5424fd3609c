package com.quadavio.userprotocolplugin;

/**
 * 同意协议回调，用户接受或拒绝协议时都会回调这里
 */
public interface ProtocolResult {
    /**
     * 同意协议
     */
    void Accept();

    /**
     * 退出游戏
     */
    void Exit();
}
