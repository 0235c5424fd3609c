package com.u8.sdk;

/**
 * Extension slot of plugin type 15; it takes the same setData/getData calls as ICommonExtension.
 */
public interface IWbAdsTrack extends ICommonExtension {
	public static final int PLUGIN_TYPE = 15;
}
