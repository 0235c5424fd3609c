/*
 * Plugin interface, of type 21, that is initialized with a context and then receives ad-tracking
 * event strings.
 */
package com.u8.sdk;

import android.content.Context;

/**
 * 广告数据埋点接口
 */
public interface IADTracker extends IPlugin{
	/** 广告数据埋点插件类型常量 */
	public static final int PLUGIN_TYPE = 21;
	
	public void init(Context context);
	
	public void submitExtraGameData(String eventData);
}
