/*
 * Plugin type 2. U8UnityContext.pay hands PayParams to the first IPay plugin.
 */
package com.u8.sdk;

/**
 * 支付插件接口
 */
public interface IPay extends IPlugin {
	public static final int PLUGIN_TYPE = 2;

	public void pay(PayParams data);
}
