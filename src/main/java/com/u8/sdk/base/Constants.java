/*
 * Holds the shared string keys and integer codes used for configuration, push notification
 * parsing, embedded plugin types and event logging. Of the push keys, SOURCE, CLICK_TYPE,
 * PUSH_TYPE, PUSH_TASK_ID and PUSH_ACT_ID, together with LANGUAGE_ID, are the JSON field names
 * that PushSourceData.toString writes, so changing one of those values changes that serialized
 * output.
 */
package com.u8.sdk.base;

public class Constants {

	public static final String U8_CONFIG_GLOBAL = "globalConfig";
	public static final String U8_GLOBAL_ENV_TAG_STABLE = "stable";
	public static final String U8_SDK_ENV = "SDK_ENV";
	public static final String U8_DEFAULT = "default";

	/**
	 * Also used as the JSON key for the language field that PushSourceData writes.
	 */
	public static final String LANGUAGE_ID = "language_id";//语言字段

	public static final String J_MESSAGE_EXTRA = "JMessageExtra";
	public static final String NExtra = "n_extras";
	public static final String MSG_EXCLUDE = "NOT_IMPL";
	public static final String U8_CONFIGS = "configs";
	public static final String U8_LOCAL_CONFIG_FILE = "U8Config.json";

	//通知推送解析参数key
	public static final String CLICK_TYPE 	= "click_type";
	public static final String SOURCE 		= "source";
	public static final String DATA 		= "data";
	public static final String PUSH_CLICK 	= "push_click";
	public static final String PUSH_TYPE 	= "push_type";
	public static final String PUSH_TASK_ID = "push_task_id";
	public static final String PUSH_ACT_ID 	= "push_act_id";

	//Embedded Plugin Types
	public static final int PLUGIN_TYPE_USER = 1;
	/**
	 * The plugin type codes run from 1 to 21 with no gaps or repeats; a repeated value would make
	 * two plugin kinds indistinguishable wherever these codes are compared.
	 */
	public static final int PLUGIN_TYPE_PAY = 2;
	public static final int PLUGIN_TYPE_PUSH = 3;
	public static final int PLUGIN_TYPE_SHARE = 4;
	public static final int PLUGIN_TYPE_ANALYTICS = 5;
	public static final int PLUGIN_TYPE_DOWNLOAD = 6;
	public static final int PLUGIN_TYPE_DETECTION = 7;
    public static final int PLUGIN_TYPE_UPDATE = 8;
	public static final int PLUGIN_TYPE_APPETIZER = 9;
    public static final int PLUGIN_TYPE_GT3VERIFY = 10;
	public static final int PLUGIN_TYPE_COMMONEXT = 11;
	public static final int PLUGIN_TYPE_GAMEBI = 12;
	public static final int PLUGIN_TYPE_EXTCONFIG = 13;
	public static final int PLUGIN_TYPE_TRACKINGIO = 14;
	public static final int PLUGIN_TYPE_WBADSTRACK = 15;
	public static final int PLUGIN_TYPE_BAIDUTRACK = 16;
	public static final int PLUGIN_TYPE_TINGYUN = 17;
	public static final int PLUGIN_TYPE_ALIREALPORTRAIT = 18;//阿里实人认证
	public static final int PLUGIN_TYPE_PERMISSIONREQ = 19;//权限申请
	public static final int PLUGIN_TYPE_BYTEDANCETRACK = 20;//字节跳动追踪回传
	public static final int PLUGIN_TYPE_COMMON_TRACK = 21;//通用追踪分析支持

	//event log param
	public static final String EVENTLOG_PARAM_REGION = "U8_EventLog_RegionTag";
	public static final String EVENTLOG_PARAM_APPID_PROD = "U8_EventLog_AppID_Prod";
	public static final String EVENTLOG_PARAM_APPID_STABLE = "U8_EventLog_AppID_Stable";
	public static final String EVENTLOG_APP_ID = "U8_EventLog_AppID";
	public static final String EVENTLOG_TRACK_FLAG = "U8_EventLog_Track_Flag";

	/**
	 * The event log type codes are not contiguous: only 3, 6, 7, 8 and 9 are named here, and the
	 * values between them have no constant in this class.
	 */
	public static final int EVENTLOG_TYPE_ENTER_GAME = 3;
	public static final int EVENTLOG_TYPE_STOP_GAME = 6;
	public static final int EVENTLOG_TYPE_APP_START = 7;
	public static final int EVENTLOG_TYPE_USER_LOGIN = 8;
	public static final int EVENTLOG_TYPE_USER_LOGOUT = 9;

}
