/*
 * Groups the share SDK's constants into nested classes: version strings, a size limit,
 * configuration and event-log key names, platform keys and numeric platform codes, result codes
 * and share content types. Every member is a static field. The event-name group is the only one
 * whose fields are not final, so those fields can be reassigned at runtime.
 */
package com.quadavio.platform.sharesdk.contacts;

public class SDKConst {
    /**
     * SDKInfo相关信息.
     */
    public static class SDKInfo {
        /**
         * SDK_VC holds the digits of SDK_VN without the dots: "1.3.2" becomes "132".
         */
        public static final String SDK_VN = "1.3.2";
        public static final String SDK_VC = "132";
    }

    /**
     * SDK相关配置.
     */
    public static class SDKConfig {
        /**
         * Evaluates to 5 × 1024 × 1024 = 5,242,880.
         */
        public static final int MAXSIZE = 5 * 1024 * 1024;
    }

    /**
     * sdk使用的key
     */
    public static class SDKKey {
        /**
         * Name of the local JSON configuration file; the SDKKey fields below it are key names.
         */
        public static final String LOCAL_CONFIG_FILE = "HGShareSDKConfig.json";
        /**
         * The leading slash lets the value be appended directly to a directory path that has no
         * trailing separator.
         */
        public static final String CACHE_IMG_PATH = "/hgShareImgCache.png";
        public static final String APP_ID = "appid";
        public static final String GAME_ID = "gameId";
        public static final String CLIENT_ID = "clientId";
        public static final String SECRET = "secret";
        public static final String APP_KEY = "appKey";
        public static final String REGION_CODE = "regionCode";
        public static final String PLATFORM = "platform";
        public static final String BOARD_ID = "boardId";
        public static final String CLIENT_TOKEN = "clientToken";
        public static final String PROD = "prod";
        public static final String EVENT_LOG_CONFIG = "eventLogConfig";
        public static final String EVENT_LOG_GAME_CONFIG = "eventLogGameConfig";
    }


    /**
     * Names of the parameters attached to event-log entries, such as sizes, lengths, the channel
     * and the SDK version.
     */
    public static class EVENT_LOG_KEY {
        public static final String SHARE_C_CODE = "share_c_code";
        public static final String SHARE_CHANNEL_LIST = "share_channel_list";
        public static final String IMG_SIZE = "img_size";
        public static final String TITLE_LENGTH = "title_length";
        public static final String MAIN_TEXT_LENGTH = "maintext_length";
        public static final String CHANNEL_INDEX = "channel_index";
        public static final String SHARE_CHANNEL = "share_channel";
        public static final String SHARE_CHANNEL_CODE = "share_channel_code";
        public static final String STATUS = "status";
        public static final String CUSTOM_DATA = "custom_data";
        public static final String SHARE_SDK_VN = "sharesdk_vn";
        public static final String SHARE_SDK_VC = "sharesdk_vc";
        public static final String SHARE_SDK_TRACK_ID = "sharesdk_track_id";
        public static final String SHARE_DATA_TYPE = "share_data_type";
        public static final String PARAMS = "params";
    }

    /**
     * Names of logged events. These fields are static but not final, so assigning to them changes
     * the name used by every later reader.
     */
    public static class EVENT_LOG_EVENT_KEY {
        public static String SECTION_VIEW = "section_view";
        public static String CLICK = "click";
        public static String CHANNEL_RETURN = "channel_return";
        public static String RESULT_RETURN = "result_return";
        public static String SHARE_C_INIT_END = "share_c_init_end";
        public static String SHARE_C_SHARE_IMG_START = "share_c_share_img_start";
        public static String SHARE_C_SHARE_IMG_END = "share_c_share_img_end";
        public static String SHARE_C_SHARE_CHANNEL_START = "share_c_share_channel_start";
        public static String SHARE_C_SHARE_CHANNEL_END = "share_c_share_channel_end";
    }

    /**
     * 平台信息
     */
    public static class PLATFORM_KEY {
        /**
         * One key per platform, while PLATFORM_CODE below has two codes each for WeChat and QQ
         * (friend and zone) and a separate one for Douyin video.
         */
        public static final String QQ = "qq";
        public static final String WECHAT = "weChat";
        public static final String WEIBO = "weibo";
        public static final String DOU_YIN = "douyin";
        public static final String TAP_TAP = "taptap";
        public static final String BILI_BILI = "bilibili";
        public static final String SK_LAND = "skLand";
        public static final String SAVE_PHOTO = "save";
        public static final String KUAI_SHOU = "kuaishou";
        public static final String RED_NOTE = "redNote";
    }

    /**
     * The codes are not contiguous: 0 to 9, then 14, 15 and 16. Do not treat them as array indexes
     * without a mapping.
     */
    public static class PLATFORM_CODE {
        public static final int WE_CHAT_FRIEND = 1;
        public static final int WE_CHAT_ZONE = 2;
        public static final int QQ_FRIEND = 3;
        public static final int QQ_ZONE = 4;
        public static final int WEI_BO = 5;
        public static final int DOU_YIN = 6;
        public static final int TAP_TAP = 7;
        public static final int BILI_BILI = 8;
        public static final int SK_LAND = 9;
        /**
         * Saving to the photo album takes code 0, the lowest value.
         */
        public static final int SAVE_PHOTO = 0;
        public static final int KUAI_SHOU = 15;
        public static final int RED_NOTE = 14;
        public static final int DOU_YIN_VIDEO = 16;
    }

    /**
     * 分享结果code
     */
    public static class ShareResultCode {
        //成功
        public static final int SUCCESS = 0;
        //取消
        public static final int CANCEL = 1;
        //sdk 未初始化
        public static final int NEED_INIT = 4;
        //重复发起分享
        public static final int REPEATED_CALLS = 5;
        //文件不存在
        public static final int FILE_NOT_EXIST = 2;
        //图片文件过大
        public static final int IMAGE_OVER_SIZE = 3;
        //参数合法性错误
        public static final int LEGAL_PARAMS = 6;
    }

    /**
     * Uses a different numbering from ShareResultCode. For example, NEED_INIT is 8 here but 4
     * there, and LEGAL_PARAMS is 1 here but 6 there, so a code must be read with the class it came
     * from.
     */
    public static class ShareApiResultCode{
        public static final int SUCCESS = 0;
        public static final int LEGAL_PARAMS = 1;
        public static final int FILE_NOT_EXIST = 2;
        public static final int IMAGE_OVER_SIZE = 3;
        /**
         * Values 4 to 9 cover platform and image-saving failures that ShareResultCode has no codes
         * for.
         */
        public static final int PLATFORM_NOT_CONFIGURATION = 4;
        public static final int PLATFORM_NOT_SUPPORT = 5;
        public static final int PLATFORM_NOT_INSTALL = 6;
        public static final int PLATFORM_SHARE_FAILED = 7;
        public static final int NEED_INIT = 8;
        public static final int IMAGE_SAVE_FAILED = 9;
    }

    /**
     * 初始化结果code
     */
    public static class InitResultCode {
        //初始化成功
        public static final int INIT_SUCCESS = 0;
        //已经初始化
        public static final int IS_INIT = 1;
        //初始化失败
        public static final int INIT_FAILED = 2;
        //参数不合法
        public static final int LEGAL_PARAMS = 3;
    }

    public static class SupportShareType{
        public static final String DEFAULT ="";
        /**
         * The type names are stored as camel-case strings, so compare them exactly, including
         * case.
         */
        public static final String TEXT ="text";
        public static final String IMAGE ="image";
        public static final String VIDEO ="video";
        public static final String IMAGE_AND_TEXT ="imageAndText";

    }

    /**
     * 分享结果key
     */
    public static class RESULT_KEY {
        /**
         * Tells an activity result (0) apart from a permission result (1).
         */
        public static final int ACTIVITY_RESULT = 0;
        public static final int PERMISSION_RESULT = 1;
    }

}
