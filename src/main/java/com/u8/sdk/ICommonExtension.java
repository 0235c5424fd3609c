package com.u8.sdk;

/**
 * 通用扩展插件接口: the game's setData/getData codes go to every extension plugin. getData answers
 * "NOT_IMPL" (Constants.MSG_EXCLUDE) for a code the plugin does not handle.
 */
public interface ICommonExtension extends IPlugin {
	public static final int PLUGIN_TYPE = 11;

	public void setData(int code, String param);

	public String getData(int code, String param);
}
