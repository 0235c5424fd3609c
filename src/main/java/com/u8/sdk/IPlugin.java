package com.u8.sdk;

/**
 * Common part of every plugin that U8SDK creates from U8Config.json.
 */
public interface IPlugin {

	public boolean isSupportMethod(String methodName);
}
