package com.quadavio.marquee.config;

/**
 * SDK状态: 0=未初始化, 1=初始化中, 2=初始化完成
 */
public class MarqueeSDKState {
    public static int sState = 0;
}
