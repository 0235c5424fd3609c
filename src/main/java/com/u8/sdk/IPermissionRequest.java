package com.u8.sdk;

/**
 * 权限申请插件接口; it takes the same setData/getData calls as ICommonExtension.
 */
public interface IPermissionRequest extends ICommonExtension {
	public static final int PLUGIN_TYPE = 19;
}
