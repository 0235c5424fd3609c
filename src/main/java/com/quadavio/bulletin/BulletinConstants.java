/*
 * Groups constants shared across the bulletin SDK into nested holder classes. These cover the
 * parameter names that target URLs can request, the event names and event field keys used for
 * tracking, and integer codes for bulletin events and for the outcome of opening a bulletin.
 */
package com.quadavio.bulletin;

public class BulletinConstants {

    /**
     * These are the names a target's parameter list may contain.
     * BulletinConfigManager.generateTargetUrl turns SERVER, PLATFORM, LANGUAGE, CHANNEL and
     * SUB_CHANNEL into query parameters. Query names can differ from these values: LANGUAGE
     * ("language") becomes the "lang" query parameter.
     */
    public static class BulletinParamsKey {
        public static final String SERVER = "server";
        public static final String PLATFORM = "platform";
        public static final String LANGUAGE = "language";
        public static final String TOKEN = "token";
        public static final String CHANNEL = "channel";
        public static final String SUB_CHANNEL = "subChannel";
    }

    /**
     * Event name strings. When one is passed as eventName to BulletinEventLogManager.track, the
     * logged name is the value, not the constant name. For example, RED_DOT_REQUEST_START is
     * logged as "reddot_status_query_start".
     */
    public static class EventName {
        public static final String SDK_INIT_SUCCESS = "sdk_init_success";
        public static final String SDK_INIT_FAIL = "sdk_init_failed";
        public static final String SDK_PARAMS_SET = "sdk_params_set";
        public static final String RED_DOT_MONITOR = "reddot_monitor";
        public static final String RED_DOT_LONG_LINK_RECEIVE = "reddot_longlink_receive";
        public static final String RED_DOT_STATUS_QUERY = "reddot_status_query";

        public static final String RED_DOT_REFRESH_REQUEST = "reddot_refresh_request";

        public static final String RED_DOT_REQUEST_START = "reddot_status_query_start";
        public static final String TOAST_SHOW = "toast_show";
        public static final String BULLETIN_OPEN_REQUEST = "bulletin_open_request";
        public static final String BULLETIN_OPEN_SUCCESS = "bulletin_open_success";
        public static final String BULLETIN_OPEN_FAIL = "bulletin_open_failed";
        public static final String BULLETIN_PRELOAD_START = "bulletin_preload_start";
        public static final String BULLETIN_PRELOAD_SUCCESS = "bulletin_preload_success";
        public static final String BULLETIN_PRELOAD_FAIL = "bulletin_preload_failed";
        public static final String LINK_CLICK = "link_click";
        public static final String BULLETIN_CLOSE = "bulletin_close";

    }

    /**
     * Keys for the extra map of a tracked event. BulletinEventLogManager.track fills SDK_VERSION,
     * GAME_LANGUAGE, APP_CODE and BULLETIN_TYPE itself, and fills URL too when the caller has not
     * set it.
     */
    public static class EventParamKey {
        public static final String TOAST_MESSAGE = "toast_message";
        public static final String TOAST_LEVEL = "toast_level";
        public static final String RED_DOT_STATUS = "reddot_status";
        public static final String POPUP_STATUS = "popup_status";
        public static final String SYS_ERROR_CODE = "sys_error_code";
        public static final String ERROR_CODE = "error_code";
        public static final String ERROR_MESSAGE = "error_message";
        public static final String LINK_TYPE = "link_type";
        public static final String URL = "url";
        public static final String TARGET_URL = "target_url";
        public static final String PARAMS = "params_str";
        public static final String APP_CODE = "app_code";
        public static final String GAME_LANGUAGE = "game_language";
        public static final String BULLETIN_TYPE = "bulletin_type";
        public static final String WAIT_TIME = "wait_time_ms";
        public static final String SDK_VERSION = "sdk_version";
    }

    /**
     * Codes 0 and 1 tell a red-dot event apart from a scheme-jump event.
     */
    public static class BulletinEventCode {
        public static final int EVENT_RED_DOT = 0;
        public static final int EVENT_SCHEME_JUMP = 1;
    }

    /**
     * Outcome codes for opening a bulletin: closed (0) or failed (1).
     */
    public static class OpenBulletinCode {
        public static final int CLOSE = 0;
        public static final int ERROR = 1;
    }

    /**
     * Failure reasons numbered 0 to 3: bad type, internal error, page error and page timeout.
     */
    public static class OpenBulletinErrorCode {
        public static final int TYPE_ERROR = 0;
        public static final int INTERNAL_ERROR = 1;
        public static final int PAGE_ERROR = 2;
        public static final int PAGE_TIMEOUT = 3;
    }
}
