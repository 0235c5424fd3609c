package com.quadavio.userprotocolplugin;

/**
 * 协议回调（展示游戏协议/隐私政策）
 */
public interface ProtocolListener {
    /**
     * 状态回调
     *
     * @param status 0:用户关闭协议页面;
     *               -1:参数出错，未打开游戏协议页;
     *               -2:界面打开失败（可能是没有获取到url地址）
     */
    void status(int status);
}
