/*
 * Plugin type 1. U8UnityContext forwards login, logout, account-center and extra-data calls to the
 * first IUser plugin, and does nothing when none is loaded.
 */
package com.u8.sdk;

/**
 * 用户插件接口
 */
public interface IUser extends IPlugin {
	public static final int PLUGIN_TYPE = 1;

	public void login();

	public void loginCustom(String customData);

	public void switchLogin();

	public boolean showAccountCenter();

	public void logout();

	public void submitExtraData(UserExtraData extraData);

	public void exit();

	public void postGiftCode(String code);

	public void realNameRegister();

	public void queryAntiAddiction();

	public void queryProducts();

	public String getExtensionForMeta();
}
